package edu.evsanix.UAgenda.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Builds form bodies, opens the POST connections used to send them, and reads bodies back.
 */
public class DataUtils {

    /**
     * Joins the parameters as a URL-encoded form body; a null value is sent empty.
     */
    public static String createQuery(HashMap<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Parameter order is the HashMap's iteration order, which is not defined.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // The separator goes before every pair but the first, so an empty map gives "".
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder cannot encode null, so a null value is sent empty: {"q": null} gives
            // "q=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Both key and value are encoded, so "a b" is sent as "a+b".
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
        // Output must be enabled before getOutputStream, or the write fails.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The stream is closed once the body is written; the caller reads the reply.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(postInfo.getBytes("UTF-8"));
        }
        return conn;
    }

    /**
     * Reads the reply's body, from the error stream when the status is not 200, with its lines
     * joined without separators; a reply with no body gives "".
     */
    public static String readResponse(HttpURLConnection conn) throws IOException {
        // Any status other than 200, even 201 or 204, is read from the error stream, which can be
        // null.
        InputStream stream = conn.getResponseCode() == HttpURLConnection.HTTP_OK
                ? conn.getInputStream() : conn.getErrorStream();
        if (stream == null) {
            return "";
        }
        StringBuilder body = new StringBuilder();
        // Bytes are decoded with the platform's default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so "a\nb" comes back as "ab".
                body.append(line);
            }
        }
        return body.toString();
    }

    /**
     * Reads the whole body at the URL as one string; an empty body gives "".
     */
    public static String readBody(String url) throws IOException {
        // The "\\A" delimiter makes next() return the whole stream as one token.
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            // An empty stream has no token, and next() would throw NoSuchElementException; hasNext
            // guards it.
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
