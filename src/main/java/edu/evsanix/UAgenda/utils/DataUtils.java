package edu.evsanix.UAgenda.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds form bodies and opens the POST connections used to send them.
 */
public class DataUtils {

    /**
     * Joins the parameters as a URL-encoded form body; a null value is sent empty.
     */
    public static String createQuery(HashMap<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return query.toString();
    }

    /**
     * Opens a connection to the URL and POSTs the form body on it.
     */
    public static HttpURLConnection getConnection(String url, String postInfo) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(postInfo.getBytes("UTF-8"));
        }
        return conn;
    }
}
