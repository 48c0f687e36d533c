/*
 * Holds a list of package entries in memory and answers which ones apply to a package name. load
 * swaps in a whole new list and marks the cache loaded, even when given null. get walks every
 * entry and asks Entry.matches, which tests exact equality first and otherwise treats the entry's
 * pkg as a regular expression compiled on first need. Both load and get take the cache's lock, so
 * lazy compiles made through get are serialized with each other and with reloads.
 */
package com.alterel.cleancloud.core.residual;

import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The high-frequency data's package patterns (repkgquery) held in memory: for a package name,
 * the entries whose pattern is that name or a regular expression matching it.
 */
class PkgCache {

    static class Entry {
        int pkgId;
        String pkg;
        String[] dirs;
        private Pattern pattern;
        private boolean compiled;

        boolean matches(String name) {
            if (pkg == null || name == null) {
                return false;
            }
            if (pkg.equals(name)) {
                return true;
            }
            // compiled is set before the attempt, so a pattern that fails to compile is tried once
            // and from then on matches nothing.
            if (!compiled) {
                compiled = true;
                try {
                    pattern = Pattern.compile(pkg);
                } catch (PatternSyntaxException e) {
                    pattern = null;
                }
            }
            return pattern != null && pattern.matcher(name).matches();
        }
    }

    private volatile boolean loaded;
    private final LinkedList<Entry> entries = new LinkedList<Entry>();

    boolean isLoaded() {
        return loaded;
    }

    synchronized void load(Collection list) {
        entries.clear();
        if (list != null) {
            for (Object o : list) {
                entries.add((Entry) o);
            }
        }
        loaded = true;
    }

    /** the matching entries, or null when none */
    synchronized LinkedList get(String pkgName) {
        LinkedList<Entry> found = null;
        for (Entry entry : entries) {
            if (entry.matches(pkgName)) {
                if (found == null) {
                    found = new LinkedList<Entry>();
                }
                found.add(entry);
            }
        }
        return found;
    }
}
