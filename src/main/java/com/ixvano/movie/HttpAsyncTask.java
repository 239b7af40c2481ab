package com.ixvano.movie;

import android.os.AsyncTask;
import android.util.Log;

import com.ixvano.yorkdale.fragment.MovieFragment;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloads one theatre listing (the URL given to execute) and hands the body, or null when the
 * request fails or the status is not 200, to MovieFragment.asyncComplete on the UI thread.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

	private MovieFragment mFragment;

	/** Passed back to asyncComplete unchanged. */
	public String type;

	public HttpAsyncTask(MovieFragment fragment) {
		this.mFragment = fragment;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(params[0]));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e("error", "movie listing: HTTP " + response.getStatusLine().getStatusCode());
				return null;
			}
			return body;
		} catch (Exception e) {
			Log.e("error", "movie listing download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mFragment.asyncComplete(result, type);
	}
}
