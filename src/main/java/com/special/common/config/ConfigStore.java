package com.special.common.config;

import com.alterel.keniu.security.util.ini.IniFile;

import java.io.IOException;
import java.io.Reader;

/**
 * An INI text ("[section]" lines followed by "key=value" lines) read from a stream, held in an
 * IniFile.
 */
public class ConfigStore {
    private IniFile iniFile = new IniFile(null, null);

    /**
     * Replaces what was loaded before. Returns false when the stream cannot be read.
     */
    public boolean load(Reader reader) {
        if (reader == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        try {
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        // IniFile splits lines on CRLF only.
        String text = sb.toString().replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
        iniFile = new IniFile(null, text);
        return true;
    }

    public String[] getSectionNames() {
        return iniFile.getSectionNames();
    }

    public String[] getKeys(String section) {
        return iniFile.getKeys(section);
    }

    /**
     * The value, or null when the section or key is absent.
     */
    public String getValue(String section, String key) {
        return iniFile.getString(section, key, null);
    }

    public String getString(String section, String key) {
        return getValue(section, key);
    }
}
