package com.special.wifi.antivirus.common;

import android.os.AsyncTask;

/**
 * Base of the background scans: the platform AsyncTask (execute, cancel, publishProgress and the
 * on* hooks).
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
