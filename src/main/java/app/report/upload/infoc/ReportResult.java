package app.report.upload.infoc;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report server's reply, a JSON object such as {"code":1}; code 1 means the data was taken.
 */
public class ReportResult {
    public int code;

    /**
     * Returns null when the text is empty or not a JSON object.
     */
    public static ReportResult parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response.trim());
            ReportResult result = new ReportResult();
            result.code = json.optInt("code", -1);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
