package com.elvario.junglerunner.net;

import android.content.Context;

import com.elvario.junglerunner.yyh.R;

public class NetService {

	static String serverUrl;

	/**
	 * Reads the push server's address from the settings (R.string.push_server_url).
	 */
	public static void init(Context context) {
		serverUrl = context.getString(R.string.push_server_url);
	}
}
