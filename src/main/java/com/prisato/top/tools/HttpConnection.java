/*
 * Sends one blocking POST and maps the reply body to ServerSendCommand with Gson. The form body is
 * built before the connection opens; the body is then written, the reply stream parsed, and the
 * connection disconnected in a finally block even when writing, reading or parsing throws.
 */
package com.prisato.top.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.prisato.top.R;
import com.prisato.top.bean.ServerSendCommand;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts params form-encoded to server_url + urlname and reads the JSON reply. A failed
 * connection throws; flag is not used here.
 */
public class HttpConnection {

	public static ServerSendCommand invoke(Context context, String urlname, Map<String, String> params, int flag) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are URL-encoded as UTF-8 and joined with & in the map's iteration
			// order: {json={"a":1}} gives json=%7B%22a%22%3A1%7D, and an empty map sends an empty
			// body.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + urlname).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Enabling output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws IOException for an HTTP status of 400 or more, so such replies
			// come out as exceptions rather than as parsed objects.
			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(in, ServerSendCommand.class);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
