/*
 * Runs the startup request on a background thread. HttpConnection.HttpConnection fills the two
 * static fields below, which other code reads once the task has run; the pre and post hooks only
 * call AsyncTask's defaults.
 */
package kr.co.selrifen.hybrid.util;

import android.content.Context;
import android.os.AsyncTask;

import kr.co.selrifen.hybrid.MainActivity;

public class DataAsyncTask extends AsyncTask<Void, String, Void> { 
	
    /**
     * Static and null until a request answered with HTTP 200 has been parsed.
     */
    public static DataInfo data;
    public static UpdateInfo update_data;

    private Context mContext = null;

    public DataAsyncTask(Context context) {
        mContext = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
    	// The app version goes in the query string; the return value is ignored because results
    	// arrive through the static fields.
    	HttpConnection.HttpConnection("https://m.lecture-portal.example/app/HybridAppMain.do?app_version="+ MainActivity.app_version);
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
