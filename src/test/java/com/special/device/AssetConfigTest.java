package com.special.device;

import static org.junit.Assert.assertEquals;

import com.special.common.break_animation.ActivityLauncher;
import com.special.common.version.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetConfigTest {

    /** The channel, build id and library version come from the INI asset "cfg" by section and key. */
    @Test
    public void theChannelAndBuildAreReadFromTheCfgAsset() {
        assertEquals("201001", ActivityLauncher.getChannelId());
        assertEquals(201001, ActivityLauncher.getCount());
        assertEquals("10000005", AppStorage.getBuildId());
        assertEquals("xfwifi", AppStorage.getChannelName());
        // a key with an empty value, and a key that is not there
        assertEquals("", ActivityLauncher.getMsVersion());
        assertEquals(null, AssetConfig.getInstance().getValue("channel", "none"));
    }
}
