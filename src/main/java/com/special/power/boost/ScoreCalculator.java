/*
 * Maps the current battery percentage to a random score, and the higher the battery level, the
 * higher the range.
 */
package com.special.power.boost;

import com.special.utils.RandomUtils;

public class ScoreCalculator {
    // The random range depends on which percentage bucket the value falls in
    public static int calculateScore() {
        int percent = PowerSaveConfig.getInstance().getCommonFlag();
        if (percent > 50 && percent <= 100) {
            return RandomUtils.randomInt(20, 30);
        }
        if (percent > 20 && percent <= 50) {
            return RandomUtils.randomInt(10, 20);
        }
        if (percent > 5 && percent <= 20) {
            return RandomUtils.randomInt(3, 10);
        }
        // A negative percentage or one above 100 scores 0. Only 0 to 5 inclusive reaches the final
        // range, for example 3 gives randomInt(1, 3).
        if (percent < 0 || percent > 5) {
            return 0;
        }
        return RandomUtils.randomInt(1, 3);
    }
}
