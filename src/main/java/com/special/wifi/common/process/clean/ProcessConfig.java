/*
 * Loads a masked key/value filter file once, in the singleton's constructor, and serves integer
 * settings from its "flexible" and "process" sections. The file path comes from a translated key.
 * If the path is empty or the file can't be read, the store stays empty and every lookup returns
 * 0.
 */
package com.special.wifi.common.process.clean;

import android.text.TextUtils;

import com.special.common.config.ConfigStore;
import com.special.wifi.common.device.Translator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessConfig {
    private static ProcessConfig instance = null;
    private ConfigStore configReader = new ConfigStore();

    private ProcessConfig() {
        loadFilter();
    }

    public static synchronized ProcessConfig getInstance() {
        if (instance == null)
            instance = new ProcessConfig();
        return instance;
    }

    public int getFlexibleValue(String key) {
        synchronized (configReader) {
            String organizedValue = configReader.getString("flexible", key);
            return parseIntSafe(organizedValue);
        }
    }

    public int getProcessValue(String key) {
        synchronized (configReader) {
            String organizedValue = configReader.getString("process", key);
            return parseIntSafe(organizedValue);
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text: "12" gives 12, "abc" gives 0.
     */
    private int parseIntSafe(String value) {
        int res = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                res = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }



    private String getFilterPath() {
        Translator translator = Translator.getInstance();
        return translator.translate("clearprocess.filter");
    }

    private void loadFilter() {
        String path = getFilterPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileInputStream file = null;
        ByteArrayInputStream data = null;
        try {
            file = new FileInputStream(new File(path));
            // the file starts with a 4-byte header, the rest is XOR-masked
            int size = file.available() - 4;
            if (size > 0) {
                byte[] payload = new byte[size];
                file.skip(4);
                // A short read leaves the store empty, and the finally block still closes the
                // stream.
                if (file.read(payload) != size) {
                    return;
                }

                int j = 0;
                while (j < size) {
                    // Each byte is unmasked with the same fixed key, and the cast keeps the low 8
                    // bits of the int result.
                    payload[j] = (byte) (payload[j] ^ 140);
                    j++;
                }
                data = new ByteArrayInputStream(payload);
                // The unmasked bytes are parsed by the store as UTF-8 text.
                configReader.load(new InputStreamReader(data, "utf-8"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                }
            }
            if (data != null) {
                try {
                    data.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
