/*
 * Sends the app's HTTP requests and turns the replies into JSON or strings. Every url first passes
 * through serverUrl, so one system property can point all traffic, translate and geocode included,
 * at another server. Form posts share postForm, which opens a new client for each call and reads
 * the whole body as UTF-8. The public methods differ only in how they parse the reply and in what
 * they return on failure.
 */
package com.dallario.parser;

import android.content.Context;
import android.util.Log;

import com.dallario.util.ConstantsBido;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the backend: form posts to the webservices2/*.php endpoints, the translate call and
 * the geocode lookup. Every url goes through serverUrl.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";
	private static final String TRANSLATE_URL = "https://api.example/webservices2/translate.php";
	private static JSONParser jsonParser;

	/**
	 * Creates one shared instance on the first call; the instance holds no request state.
	 */
	public static JSONParser getInstanceJSONParser() {
		if (jsonParser == null) {
			jsonParser = new JSONParser();
		}
		return jsonParser;
	}

	/**
	 * When the system property dallario.server is set (e.g. "http://127.0.0.1:8765"), it
	 * replaces the scheme://host[:port] of the url; otherwise the url is returned unchanged.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("dallario.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		// The pattern is anchored at the start and takes letters, "://" and everything up to the
		// first "/", so the path and query stay: a url ending in /webservices2/translate.php keeps
		// that path on the new server. A url with no scheme does not match and comes back
		// unchanged.
		return url.replaceFirst("^[a-zA-Z]+://[^/]*", server);
	}

	/**
	 * Posts the form to the url and returns the reply's JSONObject, or null when the request
	 * fails or the reply is not JSON.
	 */
	public JSONObject getUserJSONObject(String url, List<NameValuePair> params) {
		try {
			// Network errors and a reply that is not a JSON object both end in the catch, so
			// callers must handle null.
			return new JSONObject(postForm(url, params));
		} catch (Exception e) {
			Log.e(TAG, "getUserJSONObject " + url + ": " + e.toString());
			return null;
		}
	}

	public JSONObject uploadUserContactList(String url, List<NameValuePair> params) {
		// Same post and parsing as getUserJSONObject, including null on failure.
		return getUserJSONObject(url, params);
	}

	/**
	 * Posts the GCM token and returns the reply as it is, or "" when the request fails.
	 */
	public String setGCMRegIdtoServer(String url, List<NameValuePair> params) {
		try {
			// The reply is not parsed, so a server error body still comes back as a string; only
			// exceptions give "".
			return postForm(url, params);
		} catch (Exception e) {
			Log.e(TAG, "setGCMRegIdtoServer: " + e.toString());
			return "";
		}
	}

	/**
	 * Posts text (already URL-encoded by the caller), from and to to the translate endpoint
	 * and returns the reply's "translated" field, or null when the reply has none.
	 */
	public String translate(String encodedWord, String from, String to, Context context) throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverUrl(TRANSLATE_URL));
		// The body is built by hand: from and to are sent without encoding, so they must hold only
		// characters allowed in a form value.
		StringEntity se = new StringEntity("text=" + encodedWord + "&from=" + from + "&to=" + to);
		se.setContentType("application/x-www-form-urlencoded");
		httppost.setEntity(se);
		// Network errors propagate as IOException; only a reply without "translated" gives null.
		HttpResponse response = httpclient.execute(httppost);
		String reply = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (ConstantsBido.APPLICATION_DEBUG)
			Log.v(TAG, "translate: " + reply);
		try {
			return new JSONObject(reply).getString("translated");
		} catch (JSONException e) {
			Log.e(TAG, "translate: " + e.toString());
			return null;
		}
	}

	/**
	 * Asks the geocoder for the address of lat,lng and returns results[0].formatted_address,
	 * or "" when the reply has none.
	 */
	public String readPhysicalAddressFromUrl(String url, String lat, String lng) throws IOException {
		// The coordinates are joined into the query as given, so lat "12.9" and lng "77.6" give
		// latlng=12.9,77.6; the url must not already carry a query.
		URL geocodeUrl = new URL(serverUrl(url) + "?latlng=" + lat + "," + lng + "&sensor=true");
		InputStream in = geocodeUrl.openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line breaks, which the JSON parse does not need.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		try {
			JSONArray results = new JSONObject(sb.toString()).getJSONArray("results");
			// An empty results array makes getJSONObject(0) throw JSONException, so that case also
			// ends in "".
			return results.getJSONObject(0).getString("formatted_address");
		} catch (JSONException e) {
			Log.e(TAG, "readPhysicalAddressFromUrl: " + e.toString());
			return "";
		}
	}

	private String postForm(String url, List<NameValuePair> params) throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverUrl(url));
		// Parameters are form-encoded as UTF-8, so non-ASCII names and languages survive.
		httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = httpclient.execute(httppost);
		String reply = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (ConstantsBido.APPLICATION_DEBUG)
			Log.v(TAG, url + " reply: " + reply);
		return reply;
	}
}
