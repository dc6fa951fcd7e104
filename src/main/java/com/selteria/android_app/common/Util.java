/*
 * Builds POST bodies for the app's server calls and reads back the JSON reply. makeRequest and
 * makeRequestWithPhoto both pass the caller's pairs through withAuthToken first. Each then encodes
 * the pairs in its own format and hands the bytes and the matching content type to post, which
 * opens the connection, sends the body and parses the reply. getRating and submitRating are
 * fixed-field wrappers over makeRequest. The two date helpers stand apart from the network path:
 * parseSystemDate reads the server's timestamps and formatShortDate renders them for display.
 */
package com.selteria.android_app.common;

import android.content.Context;

import com.selteria.android_app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Talks to the server at R.string.api_url. Every request runs on the calling thread and returns
 * the reply as a JSONObject: an empty one when anything fails, never null.
 */
public class Util {

	private Util(){};

	/**
	 * Joins the pairs as name=value separated by '&', URL-encoding both parts in UTF-8, so the
	 * pair ("a b", "x&y") becomes a+b=x%26y. Any exception from encoding, connecting or parsing
	 * ends here as an empty JSONObject.
	 */
	public static JSONObject makeRequest(Context context, String action, List<NameValuePair> nameValuePairs)
	{
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : withAuthToken(nameValuePairs))
			{
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(valueOf(pair), "UTF-8"));
			}
			return post(context, action, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * The same request as multipart form data, with the file at filePath in a part named "photo"
	 * (no file part when the path is empty).
	 */
	public static JSONObject makeRequestWithPhoto(Context context, String action, List<NameValuePair> nameValuePairs, String filePath)
	{
		try {
			// The boundary changes with the clock so it is unlikely to appear in the data. The
			// same string is used in every part delimiter and in the Content-Type header, so both
			// must come from this one variable.
			String boundary = "----selteria" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePair pair : withAuthToken(nameValuePairs))
			{
				// Each field becomes its own part, and its name and value are written as raw UTF-8
				// text.
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n" + valueOf(pair) + "\r\n").getBytes("UTF-8"));
			}
			if (filePath != null && filePath.length() > 0)
			{
				File file = new File(filePath);
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory. A missing or unreadable file throws here,
				// before post is reached, so nothing is sent and the caller gets an empty
				// JSONObject.
				body.write(Files.readAllBytes(file.toPath()));
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends with two extra dashes, and it is written even when there
			// are no fields and no file.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return post(context, action, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * A null id is sent as the text "null", because String.valueOf takes its Object overload for
	 * an Integer.
	 */
	public static JSONObject getRating(Context context, String type, Integer id)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", type));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
		return makeRequest(context, "get_rating", nameValuePairs);
	}

	public static JSONObject submitRating(Context context, String type, Integer id, int userId, int rating)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", type));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
		nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("rating", String.valueOf(rating)));
		return makeRequest(context, "submit_rating", nameValuePairs);
	}

	/**
	 * Parses the server's "yyyy-MM-dd HH:mm:ss"; null when the text does not parse.
	 */
	public static Date parseSystemDate(String date)
	{
		// Parsing is lenient and reads only a prefix of the text, in the default time zone. So
		// "2024-13-01 00:00:00" rolls over to January 2025, and trailing characters are ignored.
		// Null input throws inside the try and also gives null.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "MM/dd/yyyy"; "" for no date, such as parseSystemDate gives for text that does not parse.
	 */
	public static String formatShortDate(Date date)
	{
		// Formats in the device's default time zone, so 2 November 2024 gives "11/02/2024".
		return (date == null) ? "" : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
	}

	/**
	 * The caller's pairs plus the session token, unless the caller sent a token of its own.
	 */
	private static List<NameValuePair> withAuthToken(List<NameValuePair> nameValuePairs)
	{
		// Works on a copy so the caller's list is left unchanged, and duplicate names are kept as
		// given.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(nameValuePairs);
		for (NameValuePair pair : pairs)
		{
			// A caller-supplied auth_token wins whatever its value, which lets a request act for
			// another session.
			if (pair.getName().equals("auth_token")) {
				return pairs;
			}
		}
		// Data.authToken may be null, for example before sign-in; valueOf then sends it as an
		// empty value.
		pairs.add(new BasicNameValuePair("auth_token", Data.authToken));
		return pairs;
	}

	private static String valueOf(NameValuePair pair)
	{
		return (pair.getValue() == null) ? "" : pair.getValue();
	}

	private static JSONObject post(Context context, String action, String contentType, byte[] body) throws Exception
	{
		// The action is appended to the configured URL with no separator, so the base string
		// itself must end where the action name begins.
		HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + action).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// getInputStream throws for an HTTP error status such as 404 or 500, so those replies
			// also reach the callers' catch and become an empty object.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// A reply that is not a JSON object, including an empty body, makes this constructor
			// throw.
			return new JSONObject(reply.toString("UTF-8"));
		} finally {
			// Runs whether the exchange succeeded or threw, so the connection is always released.
			connection.disconnect();
		}
	}
}
