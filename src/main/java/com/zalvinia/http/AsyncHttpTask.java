package com.zalvinia.http;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs its handler's request in the background and hands the body to onResponse. Any failure
 * gives an empty body, so onResponse always comes.
 */
public class AsyncHttpTask extends AsyncTask<String, Void, String> {

	private HttpHandler httpHandler;

	public AsyncHttpTask(HttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(httpHandler.getHttpRequestMethod());
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		httpHandler.onResponse(result);
	}
}
