package com.cmcm.ad;

/**
 * Placement ids of the ad formats that screens outside the ad module request.
 */
public class AdPlacements {

    public static class RewardVideo {
        /** The reward video slot, the same one the privacy check's video ad uses. */
        public static String getPlacementId() {
            return ErrorCodes.KeywordCodes.resolveIntCode();
        }
    }
}
