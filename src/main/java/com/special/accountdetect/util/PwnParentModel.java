package com.special.accountdetect.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer for one account: the breaches it was found in (empty when none) and when it was
 * asked.
 */
public class PwnParentModel {

    public String account;

    public long queryTime;

    public List<PwnModel> pwnModels = new ArrayList<>();

    public PwnParentModel(String account, long queryTime) {
        this.account = account;
        this.queryTime = queryTime;
    }
}
