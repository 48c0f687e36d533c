package com.alterel.boost.powerengine.process.ctrlrule;

import java.util.BitSet;

/**
 * Reads and shows the set of system broadcasts a control covers (one bit each).
 */
public class CtrlRuleSysActionBitParser {

    /**
     * The bits of a list like "0;3;12".
     */
    public static BitSet parse(String bits) {
        BitSet set = new BitSet();
        if (bits == null) {
            return set;
        }
        for (String part : bits.split(";")) {
            try {
                int bit = Integer.parseInt(part.trim());
                if (bit >= 0) {
                    set.set(bit);
                }
            } catch (NumberFormatException e) {
                // not a bit
            }
        }
        return set;
    }

    public static String toBitString(BitSet bits) {
        if (bits == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(i);
        }
        return sb.toString();
    }
}
