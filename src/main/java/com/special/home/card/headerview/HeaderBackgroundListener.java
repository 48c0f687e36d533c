/*
 * Callback that receives the drawable resource newly applied as header background.
 */
package com.special.home.card.headerview;

import androidx.annotation.DrawableRes;

public interface HeaderBackgroundListener {

    void onBackgroundChanged(@DrawableRes int res);
}
