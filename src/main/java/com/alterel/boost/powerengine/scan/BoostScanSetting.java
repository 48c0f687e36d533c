/*
 * Holds scan options: a task type, a fast-scan flag and an integer-keyed settings map.
 */
package com.alterel.boost.powerengine.scan;

import common.collection.SettingsMap;

import java.util.Map;

public class BoostScanSetting {
   public int taskType = 0;
   public boolean isFastScan = false;
   public Map<Integer, Object> mSettings = new SettingsMap<Integer, Object>();
}
