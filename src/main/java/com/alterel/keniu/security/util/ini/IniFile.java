/*
 * Parses INI text, read from a path or given directly, into an ordered list of sections and lets
 * callers read string or long values, add or change keys, remove sections and write the result
 * back. parseContent cuts the text before each '[' that follows one or more CRLFs and optional
 * whitespace. parseSection treats a chunk starting with '[' as a section and any other chunk as
 * the header. sectionIndex maps each name to its position in sections and must be rebuilt whenever
 * positions shift. Key work is delegated to IniSection, and construction errors are passed to
 * ErrorReporter, leaving the object empty or partly parsed.
 */
package com.alterel.keniu.security.util.ini;

import com.alterel.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

    /**
     * The path that save writes back to.
     */
    private String filePath;
    private String content;
    /**
     * Maps a section name to its Integer position in sections; with duplicate names a later put
     * overwrites an earlier one, so lookups find the last one while both stay in the list.
     */
    private HashMap sectionIndex;
    /**
     * Text before the first section; save writes it first.
     */
    private String header;

    private final String commentPrefix = "#";
    private final String keyValueSeparator = "=";
    private final String space = " ";
    private final String sectionStart = "[";
    private final String sectionEnd = "]";
    private List sections;

    public IniFile(String filePath) {

        sections = new ArrayList();
        try {
            this.filePath = filePath;
            content = TextFileUtil.readText(this.filePath);
            sectionIndex = new HashMap();
            if (content == null || content.length() == 0)
                return;
            parseContent();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * A chunk that does not begin with '[' replaces the header. Otherwise the name runs up to the
     * first ']'.
     */
    private void parseSection(String sectionContent) {
        if (sectionContent.length() == 0)
            return;
        int sectionStartIndex = sectionContent.indexOf(sectionStart);
        if (sectionStartIndex != 0) {
            header = sectionContent;
            return;
        }
        int sectionEndIndex = sectionContent.indexOf(sectionEnd);
        String name = sectionContent.substring(sectionStartIndex + 1,
                sectionEndIndex);

        // Skips the ']' and a two-character line break: for "[db]\r\nk = v", ']' is at 3, so the
        // body starts at 6 and is "k = v".
        int bodyStartIndex = sectionEndIndex + 3;
        String body = bodyStartIndex < sectionContent.length() ? sectionContent
                .substring(bodyStartIndex) : "";
        IniSection section = new IniSection(name, body);
        // Taken before add, so it equals the index the new section will occupy.
        Integer pos = sections.size();
        sectionIndex.put(name, pos);
        sections.add(section);

    }

    /**
     * m.end() is just past the '[', so m.end() - 1 makes each chunk start with '['. For
     * "h\r\n[a]\r\nx=1", the first chunk is "h\r\n", which becomes the header, and the rest is the
     * section. The local sectionStart and sectionEnd hide the bracket fields here.
     */
    private void parseContent() {
        String pattern = "(\r\n)+[\\s]*\\[";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(content);
        int sectionStart = 0;
        int sectionEnd = 0;
        while (m.find()) {
            sectionEnd = m.end() - 1;
            String sectionContent = content.substring(sectionStart, sectionEnd);
            parseSection(sectionContent);
            sectionStart = sectionEnd;

        }
        // The last chunk, or the whole text when no section marker was found.
        String sectionContent = content.substring(sectionEnd);
        parseSection(sectionContent);
    }

    public IniFile(String filePath, String content) {
        sections = new ArrayList();
        try {
            this.filePath = filePath;
            this.content = content;
            sectionIndex = new HashMap();
            if (this.content == null || this.content.length() == 0)
                return;
            parseContent();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Returns def when the section is missing; key matching inside the section ignores case.
     */
    public String getString(String sectionName, String key, String def) {

        IniSection section = findSection(sectionName);
        if (section == null)
            return def;
        return section.getValue(key, def);
    }

    /**
     * The header and then each section are trimmed; each section is followed by a blank line, in
     * list order.
     */
    public void save() {
        StringBuffer sb = new StringBuffer();
        if (header != null)
            sb.append(header.trim() + "\r\n");
        for (int i = 0; i < sections.size(); i++) {
            sb.append(sections.get(i).toString().trim() + "\r\n\r\n");
        }
        TextFileUtil.writeText(filePath, sb.toString());
    }

    /**
     * The value is trimmed before parsing, so " 42 " gives 42. Non-numeric text or a number
     * outside the long range falls back to def.
     */
    public long getLong(String sectionName, String key, long def) {
        IniSection section = findSection(sectionName);
        if (section == null)
            return def;
        String result = section.getValue(key, null);
        if (result == null)
            return def;
        try {
            return Long.parseLong(result.trim());
        } catch (Exception e) {
            return def;
        }

    }

    /**
     * The name must match exactly, including case, since the lookup uses HashMap.
     */
    protected IniSection findSection(String sectionName) {

        if (sectionIndex.get(sectionName) == null)
            return null;
        int pos = (Integer) sectionIndex.get(sectionName);
        return (IniSection) sections.get(pos);
    }

    public void removeSection(String sectionName) {
        if (sectionName == null || sectionName == "")
            return;
        Integer pos = (Integer) sectionIndex.get(sectionName);
        if (pos == null)
            return;
        // Calling intValue selects List.remove(int); passing the Integer would call remove(Object)
        // and look for an equal element instead.
        sections.remove(pos.intValue());
        // Every section after the removed one moves down by one, so the whole index is rebuilt
        // from the list.
        sectionIndex.clear();
        for (Integer i = 0; i < sections.size(); i++)
            sectionIndex.put(((IniSection) sections.get(i)).getName(), i);

    }

    public String[] getSectionNames() {
        String[] result = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++)
            result[i] = ((IniSection) sections.get(i)).getName();
        return result;
    }

    public String[] getKeys(String sectionName) {
        IniSection section = findSection(sectionName);
        if (section == null)
            return new String[0];
        return section.getKeys();
    }

    /**
     * A missing section is created only for a non-empty value, with a comment line and then "key =
     * value". For an existing section, IniSection.setValue adds, updates or, when value is null,
     * deletes the key.
     */
    public void setValue(String section, String key, String value,
            String comment) {

        IniSection iniSection = findSection(section);
        if (iniSection == null) {
            if (value == null || value.length() == 0)
                return;
            StringBuffer bufferBody = new StringBuffer();
            bufferBody.append(commentPrefix + comment + "\r\n");
            bufferBody.append(key + space + keyValueSeparator + space + value
                    + "\r\n");
            // Add the section
            iniSection = new IniSection(section, bufferBody.toString());
            Integer pos = sections.size();
            sectionIndex.put(section, pos);
            sections.add(iniSection);
        } else {
            iniSection.setValue(key, value, comment);
        }
        System.out.println(iniSection);
    }

    /**
     * Passing a null value removes the key if present; for a missing section or key it does
     * nothing.
     */
    public void setValue(String section, String key) {
        setValue(section, key, null, null);
    }
}
