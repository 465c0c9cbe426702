/*
 * Fetches a URL's whole body through DataUtils.readBody and parses it as a JSON object or array,
 * logging failures and returning null instead of throwing. read is the shared step: a failed read
 * gives null, and both getters pass that straight through without parsing.
 */
package edu.evsanix.UAgenda;

import android.util.Log;

import edu.evsanix.UAgenda.utils.DataUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a URL's body and parses it as JSON; each getter returns null when the read or the parse
 * fails.
 */
public class JSONParser {
    private static final String TAG = "JSONParser";

    public JSONObject getJSONObject(String url) {
        try {
            String body = read(url);
            // An empty body comes back as "" rather than null, so it reaches the parser and fails
            // there as a JSONException, which again gives null.
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            Log.e(TAG, "Not a JSON object: " + url, e);
            return null;
        }
    }

    public JSONArray getJSONArray(String url) {
        try {
            String body = read(url);
            return body == null ? null : new JSONArray(body);
        } catch (JSONException e) {
            Log.e(TAG, "Not a JSON array: " + url, e);
            return null;
        }
    }

    private String read(String url) {
        try {
            return DataUtils.readBody(url);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read " + url, e);
            return null;
        }
    }
}
