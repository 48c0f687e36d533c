/*
 * Process-wide holder for scan results and the current scan item, plus a Samsung device check
 * driven by cloud settings.
 */
package com.special.power.boost;

import android.os.Build;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.power.model.ScanItem;
import com.special.utils.BrandUtils;
import com.special.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class PowerManager2 {
    /**
     * The field is volatile, so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile PowerManager2 instance;
    private final List<ScanItem> cachedItems = new ArrayList<>();
    private ScanItem currentItem;
    private final List<ScanItem> items = new ArrayList<>();
    private long lastUpdateTime = 0;
    private boolean loaded = false;
    private int retryCount = 0;
    private boolean ready = false;

    public static boolean isSamsungTtsLimited() {
        boolean judge1;
        boolean judge2;
        boolean result = true;
        String model = Build.MODEL;
        int apilevel = Build.VERSION.SDK_INT;
        // Both lists are comma-separated and can be replaced by cloud values. Model entries match
        // as case-insensitive substrings of Build.MODEL, and SDK entries must equal the API level
        // exactly and must parse as integers.
        String modelList = BoostCloudConfig.getStringSetting("boost_power", "samsung_tts_limit_model", "GT-I9100,GT-I9300,SM-N900,I8190,GT-N8010");
        String sdk = BoostCloudConfig.getStringSetting("boost_power", "samsung_tts_limit_sdk_int", "16");
        if (TextUtils.isEmpty(modelList)) {
            judge1 = false;
        } else {
            judge1 = false;
            for (String limitModel : modelList.split(",")) {
                if (model.toLowerCase().contains(limitModel.toLowerCase())) {
                    judge1 = true;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(sdk)) {
            judge2 = false;
        } else {
            judge2 = false;
            for (String limitSdk : sdk.split(",")) {
                if (apilevel == Integer.parseInt(limitSdk)) {
                    judge2 = true;
                    break;
                }
            }
        }
        // The result is true only when all four conditions hold: the brand is Samsung, the model
        // is listed, the SDK is listed, and com.samsung.SMT is installed as a user app.
        if (!BrandUtils.isSamsung() || !judge1 || !judge2) {
            result = false;
        }
        return result && PackageUtils.getAppType(BaseApplication.getAppContext(), "com.samsung.SMT") == PackageUtils.typeUser;
    }

    public static PowerManager2 getInstance() {
        if (instance == null) {
            synchronized (PowerManager2.class) {
                if (instance == null) {
                    instance = new PowerManager2();
                }
            }
        }
        return instance;
    }

    public void updateItems(List<ScanItem> items) {
        // Swaps the list contents and stamps the update time under the list's own lock, so readers
        // locking the same list never see a half-replaced list. A null argument leaves the list
        // empty.
        synchronized (this.items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.lastUpdateTime = System.currentTimeMillis();
        }
    }

    public void setCurrentItem(ScanItem item) {
        this.currentItem = item;
    }
}
