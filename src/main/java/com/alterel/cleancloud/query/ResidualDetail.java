package com.alterel.cleancloud.query;

/**
 * The words shown for a leftover folder in one language: the app's name, a warning and a
 * description. langMissing says the text is from a fallback language.
 */
public class ResidualDetail {
    public String name;
    public String alert;
    public String desc;
    public boolean langMissing;
}
