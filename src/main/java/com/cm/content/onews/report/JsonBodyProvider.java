/*
 * Supplies one JSON object for DefaultNewsRequest to add to a body array.
 */
package com.cm.content.onews.report;

import org.json.JSONObject;

public interface JsonBodyProvider {
    JSONObject toJson();
}
