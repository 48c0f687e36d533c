package com.cmcm.ad.adhandlelogic.impls;

/**
 * The download tip as shown from the :worker process; the manifest puts it in that process, so it reads the ad
 * and callback that process set on AdDialogActivity.
 */
public class AdDownloadTipActivityInWork extends AdDialogActivity {
}
