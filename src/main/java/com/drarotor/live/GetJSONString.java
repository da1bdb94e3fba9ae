/*
 * Fetches a URL with a plain HTTP GET and returns the response body as a UTF-8 string, with every
 * failure turned into an empty string.
 */
package com.drarotor.live;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a feed file; called from background threads.
 */
public class GetJSONString {

	// HTTP GET of url; returns the body, or "" on any failure
	public String makeServiceCall(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 gives "", the same value as a network error or an empty
			// body, so callers cannot tell these apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.v("GetJSONString", "" + e);
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
