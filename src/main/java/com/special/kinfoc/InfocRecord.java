/*
 * Base for one analytics row. Subclasses fill a ContentValues through the typed put methods, and
 * report() sends it under the table name through InfocManager. Construction runs setupDefaults
 * with logging disabled, so default fields are filled quietly. report runs onPreReport, sends,
 * then calls onReset. The values object is not cleared here, so a subclass that needs a fresh row
 * must clear it in onReset.
 */
package com.special.kinfoc;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cm.base.infoc.InfocManager;
import com.special.utils.SystemProperties2;

public abstract class InfocRecord {

    private boolean enabled = true;
    private boolean immediate = false;
    String tableName = null;
    protected ContentValues values;

    public static boolean debugLogging = false;

    public InfocRecord(String tableName) {
        this.values = new ContentValues();
        this.tableName = tableName;
        // initialize runs from this constructor, so an overriding setupDefaults executes before
        // the subclass's own field initializers and constructor body.
        initialize();
    }

    protected void setImmediate() {
        immediate = true;
    }

    protected void putBoolean(String field, boolean value) {
        // Booleans are stored as ints, true as 1 and false as 0.
        putInt(field, value ? 1 : 0);
    }

    protected void putInt(String field, int value) {
        values.put(field, value);
    }

    protected void putShort(String field, short value) {
        values.put(field, value);
    }

    protected void putByte(String field, byte value) {
        values.put(field, value);
    }

    protected void putString(String field, String value) {
        // A null string is skipped and leaves any earlier value for the field in place.
        if (value == null) {
            return;
        }

        if (!TextUtils.isEmpty(value)) {
            // Every "&" becomes "_", e.g. "a&b" is stored as "a_b".
            value = value.replace("&", "_");
        }
        values.put(field, value);
    }

    protected void putLong(String field, long value) {
        values.put(field, value);
    }

    protected void log(String msg) {
        if (debugLogging && enabled) {
            // Table names longer than 22 characters become a 21-character tag, and a 22-character
            // name is kept whole. The message itself still shows the full name.
            String tag = tableName == null ? "report" : (tableName.length() > 22 ? tableName.substring(0, 21) : tableName);
            msg = String.format("[%s] --> %s", tableName, msg);
            Log.d(tag, msg);
        }
    }

    protected void onPreReport() {
    }

    public final void report() {
        try {
            // A throwing onPreReport does not stop the report; the row is sent with whatever
            // values it already holds.
            onPreReport();
        } catch (Exception e) {
            e.printStackTrace();
            log("onPreReport() 出现异常, 请检查 : " + e.getLocalizedMessage());
        }

        log("table:" + tableName + " data:" + values);
        InfocManager.report(tableName, values, immediate);
        onReset();
        log("RESET");
    }

    public void setupDefaults() {
    }

    protected void initialize() {
        enabled = false;
        disable();
        setupDefaults();
        enable();
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }

    protected void onReset() {
    }

    protected void disable() {
        enabled = false;
    }

    protected void enable() {
        enabled = true;
    }

    public static String getPropertyOrDefault(String propertyName, String value) {
        String systemProp = SystemProperties2.getProperty(propertyName);
        if (TextUtils.isEmpty(systemProp)) {
            systemProp = Build.MODEL;
        }
        // An empty property falls back to Build.MODEL, and the given default is used only if that
        // is empty too. An empty "ro.product.brand" with model "X1" therefore yields "X1".
        return TextUtils.isEmpty(systemProp) ? value : systemProp;
    }

    public static String getBrand() {
        String systemProp = getPropertyOrDefault("ro.product.brand", "");
        return systemProp.replace("&", "_");
    }
}
