package com.garvalix.utils;

/**
 * The app's AsyncTask: the same contract as android.os.AsyncTask (doInBackground on a worker
 * thread, onPreExecute and onPostExecute on the main thread, execute and executeOnExecutor).
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}
