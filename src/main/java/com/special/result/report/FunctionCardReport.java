/*
 * Builds a result-page function-card record. The constructor sets no fields, and the setters
 * return void, so each must be a separate call.
 */
package com.special.result.report;

import com.special.kinfoc.InfocRecord;

public class FunctionCardReport extends InfocRecord {

    public FunctionCardReport() {
        super("cm_cooler_resultpage_function_card");
    }

    public void setPageId(int pageId) {
        putInt("pageid", pageId);
    }

    public void setAction(int action) {
        putInt("action", action);
    }

    public void setCardId(int cardId) {
        putInt("cardid", cardId);
    }
}
