/*
 * Small POST client for form and JSON bodies. post and postJson build the body on the caller's
 * thread and hand it to send, which opens a fresh HttpURLConnection on a shared thread pool,
 * writes the body, reads the reply on a 2xx status and then posts the outcome to the main looper.
 * Each request calls exactly one of the two callback methods. getInstance ignores its context and
 * always returns the one shared instance.
 */
package com.sdk.sq.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * POSTs over HttpURLConnection on a background thread; the callback runs on the main thread.
 * A non-2xx answer or a failed connection goes to onRequestError.
 */
public class HttpUtil {
    private static final HttpUtil INSTANCE = new HttpUtil();
    /**
     * Cached pool: idle threads are reused and new ones are made as needed, with no upper limit on
     * concurrent requests.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static HttpUtil getInstance(Context context) {
        return INSTANCE;
    }

    /** Form POST, url-encoded UTF-8. */
    public void post(String url, Map<String, String> params, HttpRequestCallBack callBack) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Puts '&' before every pair but the first and encodes keys and values; for
                // example a → "1 2" and b → null give "a=1+2&b=", in the map's iteration order.
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        send(url, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8", null, callBack);
    }

    public void postJson(String url, JSONObject json, Map<String, String> headers, HttpRequestCallBack callBack) {
        // The headers map may be null; send then adds only Content-Type.
        send(url, json.toString(), "application/json; charset=UTF-8", headers, callBack);
    }

    private void send(final String url, final String body, final String contentType,
                      final Map<String, String> headers, final HttpRequestCallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each allow 15 seconds; a stalled request then ends in
                    // onRequestError with the timeout's text.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            // Caller headers are set after Content-Type, so a Content-Type entry
                            // here replaces the one above.
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    // The stream is closed before the status is read, which completes the request
                    // body.
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = conn.getResponseCode();
                    // Integer division accepts 200 to 299: 204 counts as success with whatever
                    // body is read, while 301 gives an error such as "HTTP 301 Moved Permanently".
                    if (code / 100 == 2) {
                        result = read(conn.getInputStream());
                        ok = true;
                    } else {
                        result = "HTTP " + code + " " + conn.getResponseMessage();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, malformed URL and timeout included, becomes its exception text,
                    // so the callback gets a message rather than an exception.
                    result = e.toString();
                }
                // Copied into final locals so the main-thread Runnable can capture them.
                final boolean success = ok;
                final String answer = result;
                // A handler on the main looper makes both callbacks run on the main thread
                // whatever thread did the request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callBack.onRequestSuccess(answer);
                        } else {
                            callBack.onRequestError(answer);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (InputStream is = in) {
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        // The body is always decoded as UTF-8, whatever charset the server declared.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
