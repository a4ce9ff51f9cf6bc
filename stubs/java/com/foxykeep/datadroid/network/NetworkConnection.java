// Stand-in for DataDroid's NetworkConnection: one HTTP request through HttpURLConnection.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class NetworkConnection {

    /**
     * Holds only the body here, while DataDroid's ConnectionResult also carries the response
     * headers.
     */
    public static final class ConnectionResult {
        public final String body;

        ConnectionResult(String body) {
            this.body = body;
        }
    }

    private final String mUrl;
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private String mPostText;
    private boolean mGzip;

    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public void setHeaderList(HashMap<String, String> headerList) {
        mHeaders = headerList;
    }

    public void setPostText(String postText) {
        mPostText = postText;
    }

    public void setGzipEnabled(boolean gzip) {
        mGzip = gzip;
    }

    public ConnectionResult execute() throws ConnectionException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (mPostText != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mPostText.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                conn.disconnect();
                throw new ConnectionException("HTTP " + status, status);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                stream.transferTo(body);
            }
            return new ConnectionResult(body.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
