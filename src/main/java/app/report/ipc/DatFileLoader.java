/*
 * Reads an event-format text file line by line and builds a map from each line's key, the text
 * before its first colon, to an EventDef whose title holds the whole line. When no stream is
 * given, the constructor opens the kfmt.dat asset instead. It parses the lines and then closes
 * both the reader and the stream. An IOException while opening or reading leaves fmtMap null.
 */
package app.report.ipc;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.report.event.EventDef;
import app.report.util.ConfigMap;
import app.report.util.Logger;

public class DatFileLoader {

    /**
     * Null after any IOException, even if some lines were already parsed, because the catch
     * replaces the partly built map.
     */
    public ConfigMap<String, EventDef> fmtMap;

    public DatFileLoader(Context context, InputStream inputStream) {
        BufferedReader reader = null;
        try {
            if (null == inputStream) {
                inputStream = context.getAssets().open("kfmt.dat");
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            parseFmtLines(reader);
        } catch (IOException e) {
            fmtMap = null;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    public final void parseFmtLines(BufferedReader reader) throws IOException {
        fmtMap = new ConfigMap<>();
        String line;
        while (null != (line = reader.readLine())) {
            // Blank lines and lines without a colon are skipped with a warning, so one bad line
            // does not stop the parse.
            if (TextUtils.isEmpty(line) || !line.contains(":")) {
                // 记录格式错误日志
                Logger.warn("kfmt.dat 文件可能被篡改，请检查");
            } else {
                // Example: for the line "a1:x:y", indexOf finds the first colon at 2, so the key
                // is "a1" and the title keeps all of "a1:x:y".
                int index = line.indexOf(":");
                String eventKey = line.substring(0, index);
                EventDef eventDef = new EventDef();
                eventDef.eventKey = eventKey;
                eventDef.title = line;
                fmtMap.put(eventKey, eventDef);
            }
        }
    }
}
