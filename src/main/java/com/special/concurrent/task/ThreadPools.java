package com.special.concurrent.task;

import android.os.AsyncTask;

/**
 * An async task: doInBackground runs on the executor it is started on, the result comes back on
 * the main thread.
 */
public abstract class ThreadPools<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
