/*
 * Builds a fresh InfocRecord for the boost-show event on each call, sets its show_ byte and
 * reports it.
 */
package com.special.wifi.lib.antivirus.scan.report;

import com.special.kinfoc.InfocRecord;

public class BoostShowReport extends InfocRecord {
	
	private BoostShowReport() {
		super("cm_cn_majia_wifi_boost_show");
	}
	
	public static void report(byte show_) {
		BoostShowReport instance = new BoostShowReport();
		instance.putByte("show_", show_);
		instance.report();
	}
}
