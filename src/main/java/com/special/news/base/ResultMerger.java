/*
 * Collects items from several results into its own list; mergeFrom honours each result's replace
 * flag, while append always adds at the end.
 */
package com.special.news.base;

public class ResultMerger extends ResultBase {

	public void mergeFrom(BaseRequest request, ResultBase oneResult) {
		if (oneResult != null && oneResult.getItems() != null) {
			if (oneResult.replace) {
				getItems().clear();
				getItems().addAll(oneResult.getItems());
			} else {
				getItems().addAll(oneResult.getItems());
			}
		}
	}

    public void append(ResultBase oneResult) {
        if (oneResult != null && oneResult.getItems() != null) {
            getItems().addAll(oneResult.getItems());
        }
    }

}
