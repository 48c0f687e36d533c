/*
 * Holds one section's name and raw body text and parses the body lazily into IniEntry objects,
 * each with a key, value and line index, for lookups. Edits rewrite the body string and then
 * reparse, so body is the source of truth and lines and entries are derived from it. appendEntry
 * and updateEntry index into lines, which findEntry fills first through parseEntries. toString
 * produces "[name]" plus the body, which IniFile.save writes out.
 */
package com.alterel.keniu.security.util.ini;

import java.util.ArrayList;
import java.util.List;

class IniSection {

    private String name;
    private String body;
    private String[] lines;
    /**
     * Stays null until the first lookup triggers parseEntries.
     */
    private List entries;
    private final String commentPrefix = "#";
    private final String keyValueSeparator = "=";
    private final String space = " ";
    private final String sectionStart = "[";
    private final String sectionEnd = "]";

    /**
     * Built once from the body given to the constructor; later edits to body do not rebuild it.
     */
    protected IniParser parser;

    public IniSection(String name, String body) {
        this.name = name;
        this.body = body;
        parser = new IniParser(this.body);
    }

    /**
     * Each entry's index is its position in the CRLF split, matching the lines array that
     * updateEntry edits.
     */
    private void parseEntries() {
        lines = body.split("\r\n");
        if (entries == null)
            entries = new ArrayList();
        else
            entries.clear();
        for (int i = 0; i < lines.length; i++) {
            parseLine(lines[i], i);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {

        String result = sectionStart + name + sectionEnd + "\r\n";
        return result + body;
    }

    /**
     * Case-insensitive, and the first match wins; key must be non-null because equalsIgnoreCase is
     * called on it.
     */
    protected IniEntry findEntry(String key) {
        if (entries == null)
            parseEntries();
        for (int i = 0; i < entries.size(); i++) {
            IniEntry entry = (IniEntry) entries.get(i);
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry;
            }
        }
        return null;
    }

    public String getValue(String key, String def) {

        if (entries == null) {
            parseEntries();
        }
        IniEntry entry = findEntry(key);
        if (entry != null)
            return entry.getValue();
        return def;
    }

    public String[] getKeys() {
        if (entries == null)
            parseEntries();
        String[] keys = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++)
            keys[i] = ((IniEntry) entries.get(i)).getKey();
        return keys;
    }

    /**
     * Inserts the new pair after the last line that does not start with '#', so trailing comments
     * stay at the end. For ["a = 1", "#note"], insertPos is 0 and the result is "a = 1", the
     * comment, "k = v", "#note". If every line is a comment, the last line is used.
     */
    private void appendEntry(String key, String value, String comment) {
        StringBuffer bufferBody = new StringBuffer();
        int insertPos = -1;
        for (int i = lines.length - 1; i >= 0; i--) {
            String line = lines[i].trim();
            if (!line.startsWith(commentPrefix)) {

                insertPos = i;
                break;
            }
        }
        if (insertPos == -1)
            insertPos = lines.length - 1;
        if (insertPos != -1) {
            for (int i = 0; i < lines.length; i++) {
                bufferBody.append(lines[i] + "\r\n");
                if (i == insertPos) {
                    if (comment != null)
                        bufferBody.append(commentPrefix + comment + "\r\n");
                    bufferBody.append(key + space + keyValueSeparator + space + value
                            + "\r\n");
                }
            }
        }
        body = bufferBody.toString();
        // Reparsing makes the new key visible with its line index.
        parseEntries();

    }

    /**
     * A null value for a missing key changes nothing; for an existing key it deletes that line.
     */
    public void setValue(String key, String value, String comment) {
        IniEntry entry = findEntry(key);
        if (entry == null) { // new key, append entry
            if (value == null)// no change, current entry is null
                return;
            appendEntry(key, value, comment);
        } else {
            updateEntry(entry, key, value, comment);
        }
    }

    /**
     * A new comment or a deletion first blanks the comment block above the entry, then the body is
     * rebuilt and reparsed.
     */
    private void updateEntry(IniEntry entry, String key, String value,
            String comment) {

        String bodyContent = "";
        int currentIndex = entry.getLineIndex();
        // when a new comment is given or the value is removed, clear the
        // comments starting from currentIndex - 1
        if (comment != null || value == null) {
            clearCommentsBefore(currentIndex);
        }
        bodyContent = rebuildBody(currentIndex, key, value, comment);
        body = bodyContent;
        // Refreshed because rebuildBody drops blank lines, which shifts every later index.
        lines = body.split("\r\n");
        parseEntries();

    }

    /**
     * Blanks the run of '#' lines directly above startIndex; a blank or key line ends the run.
     * rebuildBody then drops the blanked lines.
     */
    private void clearCommentsBefore(int startIndex) {

        int i = startIndex - 1;
        while (i >= 0) {
            if (lines[i].trim().startsWith(commentPrefix)) {
                lines[i] = "";
            } else
                break;
            i--;
        }
    }

    /**
     * Replaces or drops the entry's line and drops all blank lines elsewhere. For ["#old", "a =
     * 1", "", "b = 2"], updating a to 3 with comment "new" gives "#new\r\na = 3\r\nb = 2\r\n".
     */
    private String rebuildBody(int currentIndex, String key, String value,
            String comment) {

        StringBuffer bufferBody = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i == currentIndex) {
                if (value == null) {
                    continue;
                }
                if (comment != null)
                    bufferBody.append("#" + comment + "\r\n");
                bufferBody.append(key + " = " + value + "\r\n");
                continue;
            }
            if (lines[i].trim().length() == 0) // ignore blank line
                continue;
            bufferBody.append(lines[i] + "\r\n");
        }
        return bufferBody.toString();
    }

    private void parseLine(String sectionLine, int index) {

        String str = sectionLine.trim();

        if (str.length() == 0)
            return;
        int pos = str.indexOf(commentPrefix);
        // Only lines that begin with '#' count as comments; in "a = 1 # x" the text "1 # x" stays
        // the value.
        if (pos == 0) {
            return;
        }
        // Everything after the first '=' is the value, so "a = b=c" gives "b=c". "a ="
        // splits to one part and is ignored.
        String[] parts = str.split(keyValueSeparator);
        if (parts.length > 1) {
            String key = parts[0].trim();
            String value = str.substring(str.indexOf(keyValueSeparator) + 1).trim();
            IniEntry entry = new IniEntry(key, value, index);
            entries.add(entry);
        }
    }

}
