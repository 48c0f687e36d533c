package com.alterel.boost.powerengine.process.clond;

import com.alterel.boost.powerengine.deps.IProcessHelper;

import java.util.List;

/**
 * Helpers of the cloud pass.
 */
public class ProcCloudUtil {
    /** scene bits of the status code the cloud is sent */
    public static final long SCENE_MUSIC = 1L << 16;
    public static final long SCENE_SCREEN_OFF = 1L << 17;
    public static final long SCENE_CHARGING = 1L << 18;
    public static final long SCENE_OTHER = 1L << 19;

    /**
     * The status code bits of the scenes the phone is in now (the host's scene names "screen_off",
     * "charging", and music playing).
     */
    public static long getCurrentScenes(IProcessHelper helper, boolean musicActive) {
        long code = musicActive ? SCENE_MUSIC : 0L;
        List<String> scenes = helper == null ? null : helper.getCurrentScenes();
        if (scenes != null) {
            for (String scene : scenes) {
                if ("screen_off".equals(scene)) {
                    code |= SCENE_SCREEN_OFF;
                } else if ("charging".equals(scene)) {
                    code |= SCENE_CHARGING;
                } else if (scene != null && !scene.isEmpty()) {
                    code |= SCENE_OTHER;
                }
            }
        }
        return code;
    }
}
