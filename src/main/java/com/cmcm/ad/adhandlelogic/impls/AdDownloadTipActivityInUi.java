package com.cmcm.ad.adhandlelogic.impls;

/**
 * The download tip as shown from the main (UI) process; the manifest puts it in that process, so it reads the ad
 * and callback that process set on AdDialogActivity.
 */
public class AdDownloadTipActivityInUi extends AdDialogActivity {
}
