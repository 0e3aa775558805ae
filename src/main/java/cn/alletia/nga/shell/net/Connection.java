/*
 * Opens the request's URL, allows up to ten seconds to connect and ten to read, and picks the body
 * stream by status. It then lets the request's listener turn the status and body into a Response,
 * releasing the stream and connection whether that succeeds or throws.
 */
package cn.alletia.nga.shell.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.alletia.nga.shell.util.IoUtils;

/**
 * Fetches a request over HTTP and hands the status and body to the request's listener.
 */
public class Connection {
    private static final int TIMEOUT_MS = 10000;

    public Response execute(Fetcher request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        InputStream in = null;
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Codes of 400 and up read the error stream, which can be null when there is no body.
            // For example, a 404 with no body reaches the parser as parseResponse(404, null).
            int code = conn.getResponseCode();
            in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            return request.getListener().parseResponse(code, in == null ? null : IoUtils.readFully(in));
        } finally {
            IoUtils.closeQuietly(in);
            conn.disconnect();
        }
    }
}
