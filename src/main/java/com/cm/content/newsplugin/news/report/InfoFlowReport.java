/*
 * Builds and sends a one-off record for the "cm_cn_assistant_info_flow" table from a
 * caller-supplied action code plus the current network kind. The constructor is private, so
 * reportAction is the only way to create and send one.
 */
package com.cm.content.newsplugin.news.report;

import com.special.kinfoc.InfocRecord;
import com.special.news.channel.AppEnvUtils;
import com.special.news.channel.NetworkUtils;

public class InfoFlowReport extends InfocRecord {
    private InfoFlowReport() {
        super("cm_cn_assistant_info_flow");
    }

    public static void reportAction(int action) {
        InfoFlowReport report = new InfoFlowReport();
        report.setImmediate();
        // The int is narrowed to a byte, so codes above 127 wrap, e.g. 200 is stored as -56.
        report.putByte("action", (byte) action);
        report.putByte("network", (byte) getNetworkType());
        report.report();
    }

    /**
     * Maps the network name to a bit-style code: wifi 2, 2g 4, 3g 8, 4g 16; any other name,
     * including the "na" default, gives 0.
     */
    private static int getNetworkType() {
        String network = NetworkUtils.getNetworkName(AppEnvUtils.getAppContext(), "na");
        if (network.equals("wifi")) {
            return 2;
        }
        if (network.equals("2g")) {
            return 4;
        }
        if (network.equals("3g")) {
            return 8;
        }
        if (network.equals("4g")) {
            return 16;
        }
        return 0;
    }
}
