package com.cmcm.ad.interfaces;

/**
 * 类型化的参数，可根据不同的类型返回不同的参数
 */
public interface TypedSettings {
    /**
     * 获取广告位类型的整形参数
     *
     * @param adType
     * @param settingName 参数名称
     * @param slotId
     * @param defaultValue
     * @return
     */
    int getIntSetting(int adType, String settingName, String slotId, int defaultValue);

    /**
     * 获取广告位类型的字符串参数
     *
     * @param adType
     * @param settingName
     * @param slotId
     * @param defaultValue
     * @return
     */
    String getStringSetting(int adType, String settingName, String slotId, String defaultValue);

    /**
     * 获取广告类型的开关状态
     *
     * @param adType
     * @param settingName
     * @param slotId
     * @param defaultValue
     * @return
     */
    boolean getBooleanSetting(int adType, String settingName, String slotId, boolean defaultValue);

    /**
     * 获取开关状态
     *
     * @param settingName
     * @param slotId
     * @param defaultValue
     * @return
     */
    boolean getBooleanOption(String settingName, String slotId, boolean defaultValue);
}
