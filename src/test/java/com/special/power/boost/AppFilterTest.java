/*
 * Tests AppFilter.isAppEligible against the cloud's boost_power section. Each case writes the
 * not-show list and the append types into the MMKV store the cloud update uses, builds a new
 * AppFilter, and asks about ScanItems made from CleanOptions with a chosen type, kind flags and
 * checked state. A new filter is built after every write, so no filter is asked under a config
 * other than the one just stored.
 */
package com.special.power.boost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.cmcm.boostsdk.memory.CleanOptions;
import com.special.base.application.BaseApplication;
import com.special.clean.CleanTestEnv;
import com.special.power.model.ScanItem;
import com.special.utils.checksum.Crc32Utils;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which scanned apps the power saving list shows, by the cloud's lists: user apps unless the
 * not-show list names them (by CRC); system apps only as the append types say ("s" all, "sc"
 * checked ones, "su" updated ones, "snu" the others); never this app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppFilterTest {
    /**
     * The values given to CleanOptions.type for a user app and for a system app.
     */
    private static final int USER = 2;
    private static final int SYSTEM = 4;

    private Application app;

    @Before
    public void setUp() {
        app = CleanTestEnv.setUp();
    }

    /** the boost_power section as the cloud config update stores it */
    private static void cloudSays(String notShow, String types) throws Exception {
        // A null argument leaves its key out of the section, the case where the cloud sends no
        // list.
        JSONObject section = new JSONObject();
        if (notShow != null) {
            section.put("power_main_not_show_list", notShow);
        }
        if (types != null) {
            section.put("power_main_append_app_types", types);
        }
        // Stored as a JSON string in the multi-process store with ID deep_cloud_config, under key
        // mmkey_11_boost_power_.
        MMKV.mmkvWithID("deep_cloud_config", MMKV.MULTI_PROCESS_MODE)
                .encode("mmkey_11_boost_power_", section.toString());
    }

    private static ScanItem item(String pkg, int type, int flags, boolean checked) {
        CleanOptions options = new CleanOptions();
        options.setName(pkg);
        options.type = type;
        // setKind takes ApplicationInfo flags, which is how an updated system app is told apart
        // from a plain one.
        options.setKind(flags);
        options.setChecked(checked);
        return new ScanItem(options);
    }

    @Test
    public void userAppsShowUnlessTheNotShowListNamesThem() throws Exception {
        // Entries are split on ';'. The CRC of com.example.maps comes first, followed by "oops"
        // and "0", which match no app and must not stop the list from being read.
        cloudSays(Crc32Utils.hashString("com.example.maps") + ";oops;0", null);
        AppFilter filter = new AppFilter();

        assertTrue(filter.isAppEligible(item("com.example.music", USER, 0, false)));
        assertFalse(filter.isAppEligible(item("com.example.maps", USER, 0, false)));
        // The app's own package is refused even though it is a user app not on the list.
        assertFalse(filter.isAppEligible(item(app.getPackageName(), USER, 0, false)));
        // without append types no system app shows
        assertFalse(filter.isAppEligible(item("com.example.dialer", SYSTEM, ApplicationInfo.FLAG_SYSTEM, true)));
    }

    @Test
    public void systemAppsShowAsTheAppendTypesSay() throws Exception {
        int updated = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        // Upper-case "SU" still selects only updated system apps, so types are matched without
        // regard to case.
        cloudSays(null, "SU");
        AppFilter updatedOnly = new AppFilter();
        assertTrue(updatedOnly.isAppEligible(item("com.example.gallery", SYSTEM, updated, false)));
        assertFalse(updatedOnly.isAppEligible(item("com.example.dialer", SYSTEM, ApplicationInfo.FLAG_SYSTEM, false)));

        // "snu" selects system apps that are not updated, and the unknown "x" after it is ignored.
        cloudSays(null, "snu;x");
        AppFilter notUpdated = new AppFilter();
        assertFalse(notUpdated.isAppEligible(item("com.example.gallery", SYSTEM, updated, false)));
        assertTrue(notUpdated.isAppEligible(item("com.example.dialer", SYSTEM, ApplicationInfo.FLAG_SYSTEM, false)));

        // "sc" lets a system app through only when it is checked.
        cloudSays(null, "sc");
        AppFilter checked = new AppFilter();
        assertTrue(checked.isAppEligible(item("com.example.dialer", SYSTEM, ApplicationInfo.FLAG_SYSTEM, true)));
        assertFalse(checked.isAppEligible(item("com.example.clock", SYSTEM, ApplicationInfo.FLAG_SYSTEM, false)));

        // "s" admits every system app, but the not-show list still removes clock. A CRC with no
        // separator is read as a one-entry list.
        cloudSays(Crc32Utils.hashString("com.example.clock") + "", "s");
        AppFilter all = new AppFilter();
        assertTrue(all.isAppEligible(item("com.example.dialer", SYSTEM, ApplicationInfo.FLAG_SYSTEM, false)));
        assertFalse(all.isAppEligible(item("com.example.clock", SYSTEM, ApplicationInfo.FLAG_SYSTEM, false)));
    }
}
