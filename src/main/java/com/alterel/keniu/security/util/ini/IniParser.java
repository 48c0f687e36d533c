/*
 * Splits a section body on CRLF and examines each line. For lines containing '#', it records the
 * text after the first '#' in commentLines; lines containing '=' go into both keyValueLines and
 * keyLines. index and extras are created empty and are not filled here. IniSection builds one
 * instance from its body when it is constructed.
 */
package com.alterel.keniu.security.util.ini;

import java.util.ArrayList;
import java.util.HashMap;

class IniParser {
    ArrayList keyLines;
    ArrayList commentLines;
    ArrayList keyValueLines = new ArrayList();;
    protected HashMap index;
    ArrayList extras;
    private final String commentPrefix = "#";

    public IniParser(String sectionContent) {
        index = new HashMap();
        extras = new ArrayList();
        keyLines = new ArrayList();
        commentLines = new ArrayList();
        parse(sectionContent);
    }

    private String[] lines;

    protected void parse(String sectionContent) {
        if (sectionContent == null)
            return;
        lines = sectionContent.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            parseLine(lines[i]);
        }

    }

    protected void parseLine(String sectionLine) {

        String str = sectionLine.trim();
        int cmPos = str.indexOf('#');
        if (cmPos != -1) {
            // Only the part between the first and second '#' is kept: "a=1 # x # y" records "x",
            // and a line with nothing after '#' records "".
            String[] commentLine = str.split(commentPrefix);
            String comment = "";
            if (commentLine.length > 1) {
                comment = commentLine[1].trim();
            }
            this.commentLines.add(comment);
        }
        int kvPos = str.indexOf('=');
        // A line holding both '#' and '=' is recorded in the comment list and in both key lists.
        if (kvPos != -1) {
            String kvLine = str.trim();

            keyValueLines.add(kvLine);
            keyLines.add(kvLine);
        }
    }

}
