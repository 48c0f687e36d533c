/*
 * Decides whether a scanned app may be listed, using two cloud settings read once at construction.
 * One is a list of numeric IDs compared with the CRC32 hash of the app's package name. The other
 * is a list of type codes that select which non-default items are allowed.
 */
package com.special.power.boost;

import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.power.model.ScanItem;
import com.special.utils.checksum.Crc32Utils;

import java.util.ArrayList;
import java.util.List;

public class AppFilter {
    private final List<Long> excludedIds = new ArrayList<>();
    private final List<Integer> appTypes = new ArrayList<>();

    public AppFilter() {
        long id;
        String[] ids = CloudConfig.Settings2.getNotShowList();
        if (ids != null && ids.length > 0) {
            for (String idText : ids) {
                try {
                    id = Long.parseLong(idText);
                    // Zero IDs, duplicates and text that is not a number are all skipped, so the
                    // list holds only distinct non-zero hashes.
                    if (0 != id && !this.excludedIds.contains(Long.valueOf(id))) {
                        this.excludedIds.add(Long.valueOf(id));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cloud-configured type codes mapped to filter types 1..4
        String[] types = CloudConfig.Settings2.getAppTypes();
        if (types != null && types.length > 0) {
            for (String type : types) {
                if (!TextUtils.isEmpty(type)) {
                    if ("s".equalsIgnoreCase(type)) {
                        this.appTypes.add(Integer.valueOf(1));
                    } else if ("sc".equalsIgnoreCase(type)) {
                        this.appTypes.add(Integer.valueOf(2));
                    } else if ("su".equalsIgnoreCase(type)) {
                        this.appTypes.add(Integer.valueOf(3));
                    } else if ("snu".equalsIgnoreCase(type)) {
                        this.appTypes.add(Integer.valueOf(4));
                    }
                }
            }
        }
    }

    public boolean isAppEligible(ScanItem item) {
        // Rejects null items, empty names and this application's own package before any other
        // check.
        if (item == null || TextUtils.isEmpty(item.getName()) || item.getName().equals(BaseApplication.getAppContext().getPackageName())) {
            return false;
        }
        boolean result = true;
        // Items whose count is 2 pass the type check unconditionally. Any other item needs at
        // least one configured type.
        if (item.getCount() != 2) {
            if (this.appTypes == null || this.appTypes.size() <= 0) {
                result = false;
            } else if (!this.appTypes.contains(Integer.valueOf(1)) && !(this.appTypes.contains(Integer.valueOf(2)) && item.isChecked())) {
                result = (item.getValue() & 128) == 128 ? this.appTypes.contains(Integer.valueOf(3)) : this.appTypes.contains(Integer.valueOf(4));
            }
        }
        if (!result || this.excludedIds == null || this.excludedIds.size() <= 0) {
            return result;
        }
        // An item that passes the type check is still rejected when the CRC32 hash of its name
        // appears in the ID list.
        if (this.excludedIds.contains(Long.valueOf(Crc32Utils.hashString(item.getName())))) {
            return false;
        }
        return result;
    }
}
