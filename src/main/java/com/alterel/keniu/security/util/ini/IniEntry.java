package com.alterel.keniu.security.util.ini;

/**
 * A key-value entry in INI file section
 */
class IniEntry {
    /**
     * Equality and hash use only the key, compared case-sensitively. IniSection lookups compare
     * keys ignoring case instead.
     */
    private String key;
    private String value;
    /**
     * Index into the section body split on "\r\n" at parse time. It goes stale once the body
     * changes until entries are parsed again.
     */
    private int lineIndex;

    /**
     * construct the entry
     * 
     * @param key
     *            the entry key
     * @param value
     *            the entry value
     * @param lineIndex
     *            the line number where the key is located
     */
    public IniEntry(String key, String value, int lineIndex) {
        this.key = key;
        this.value = value;
        this.lineIndex = lineIndex;
    }

    /**
     * get the Key of this entry
     */
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IniEntry other = (IniEntry) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }

    /**
     * get the line number where the key is located
     */
    public int getLineIndex() {
        return lineIndex;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    /**
     * Get the Value of this entry
     */
    public String getValue() {
        return value;
    }

}
