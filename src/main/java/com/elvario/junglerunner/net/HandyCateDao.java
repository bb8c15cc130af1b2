package com.elvario.junglerunner.net;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HandyCateDao {

	/**
	 * The server's address is the one NetService.init read from this context's settings.
	 */
	public HandyCateDao(Context context) {
	}

	/**
	 * Posts the bundle's fields, form-encoded, to the push server that NetService.init read, and
	 * returns the answer's body. Failing to reach the server, or any status but 200, is a
	 * NetworkException.
	 */
	public String getServerData(Bundle bundle) throws NetworkException {
		StringBuilder form = new StringBuilder();
		try {
			for (String key : bundle.keySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(bundle.getString(key)), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(NetService.serverUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
}
