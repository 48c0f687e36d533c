package com.special.picturerecovery.result;

/**
 * The header text of a photo bucket: 1001-1003 recent ranges, 2000 + n photos n years old,
 * 4006/5015 the person photos, 4007-4014 the person photos of the pre-scan by age.
 */
public class AgeLabel {

    public static String labelFor(int bucketId) {
        switch (bucketId) {
            case 1001:
                return "一个月内";
            case 1002:
                return "1-6个月前";
            case 1003:
                return "半年前";
            case 4006:
            case 5015:
                return "人物照片";
            case 4007:
                return "约4年前的人物照片";
            case 4008:
                return "约3年前的人物照片";
            case 4009:
                return "约2年前的人物照片";
            case 4010:
                return "约1年前的人物照片";
            case 4011:
                return "4年多前的人物照片";
            case 4012:
                return "3年多前的人物照片";
            case 4013:
                return "2年多前的人物照片";
            case 4014:
                return "1年多前的人物照片";
            default:
                if (bucketId > 2000 && bucketId < 3000) {
                    return (bucketId - 2000) + "年前";
                }
                return "";
        }
    }
}
