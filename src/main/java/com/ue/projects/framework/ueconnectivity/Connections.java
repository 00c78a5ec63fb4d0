package com.ue.projects.framework.ueconnectivity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ue.projects.framework.ueconnectivity.cache.CacheManager;
import com.ue.projects.framework.ueconnectivity.datatype.ConnectionResponse;
import com.ue.projects.framework.ueconnectivity.interfaces.ConnectionResponseListener;
import com.ue.projects.framework.ueconnectivity.interfaces.ConnectionResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP helpers (HttpURLConnection) and the table of host rewrites applied to every request
 * made through this module (set from the master's replacement domains).
 */
public class Connections {

    /** The body could not be encoded/decoded. */
    public static final int ERROR_ENCODING = 1000;
    /** The server did not answer in time. */
    public static final int ERROR_TIMEOUT = 1001;
    /** Any other failure (no connection, bad URL...). */
    public static final int ERROR_UNKNOWN = 1100;

    private static final int TIMEOUT_MS = 15000;

    /**
     * STANDARD: ask the network; on failure use the stored copy. MODIFICATION_TIME_CHECK: send the
     * stored copy's time as If-Modified-Since and keep the stored copy when the server answers 304.
     */
    public enum CachePolicy {
        STANDARD,
        MODIFICATION_TIME_CHECK
    }

    private static final Map<String, String> sReplacementDomains = new HashMap<>();
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Connections() {
    }

    /** Sets the host rewrite table (old host -> new host); null clears it. */
    public static void setReplacementDomains(Map<String, String> replacementDomains) {
        synchronized (sReplacementDomains) {
            sReplacementDomains.clear();
            if (replacementDomains != null) sReplacementDomains.putAll(replacementDomains);
        }
    }

    /** {@code url} with its host rewritten by the replacement table; unchanged when no entry matches. */
    public static String customizeUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;
        String host = Uri.parse(url).getHost();
        if (host == null) return url;
        String newHost;
        synchronized (sReplacementDomains) {
            newHost = sReplacementDomains.get(host);
        }
        if (TextUtils.isEmpty(newHost)) return url;
        int start = url.indexOf(host);
        return url.substring(0, start) + newHost + url.substring(start + host.length());
    }

    /**
     * Synchronous GET (call it off the main thread). Returns the body, or the cached copy when the
     * network fails or answers 304, or null.
     *
     * @param customize apply {@link #customizeUrl(String)} to the URL
     */
    public static String getJSONFromURLConnection(Context context, String url, CacheManager.CacheType cacheType,
                                                  CachePolicy cachePolicy, boolean customize) {
        if (TextUtils.isEmpty(url)) return null;
        String finalUrl = customize ? customizeUrl(url) : url;
        HttpURLConnection connection = null;
        try {
            connection = open(finalUrl, null);
            long stored = CacheManager.getTimestamp(context, url, cacheType);
            if (cachePolicy == CachePolicy.MODIFICATION_TIME_CHECK && stored > 0) {
                connection.setIfModifiedSince(stored);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                CacheManager.touch(context, url, cacheType);
                return CacheManager.get(context, url, cacheType);
            }
            if (code >= 200 && code < 300) {
                String body = read(connection.getInputStream());
                CacheManager.put(context, url, cacheType, body);
                return body;
            }
            return CacheManager.get(context, url, cacheType);
        } catch (IOException e) {
            return CacheManager.get(context, url, cacheType);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Asynchronous request; the listener is called on the main thread with the body (2xx) or an
     * error code (the HTTP status, or ERROR_*).
     *
     * @param post    POST {@code params} as a form; otherwise GET with {@code params} in the query
     * @param headers extra request headers (may be null)
     */
    public static void getAsyncDataResponse(final String url, final boolean post, final Map<String, Object> params,
                                            final Map<String, String> headers, final ConnectionResult listener) {
        sExecutor.execute(() -> {
            final Answer answer = request(url, post, params, headers);
            if (listener == null) return;
            sMainHandler.post(() -> {
                if (answer.error == 0) listener.onConnectionSuccess(answer.body);
                else listener.onConnectionError(answer.error);
            });
        });
    }

    /** As {@link #getAsyncDataResponse}, reporting the answer's code (and body) instead of the body. */
    public static void getResponseCodeFromUrl(final String url, final boolean post, final Map<String, Object> params,
                                              final Map<String, String> headers, final ConnectionResponseListener listener) {
        sExecutor.execute(() -> {
            final Answer answer = request(url, post, params, headers);
            if (listener == null) return;
            sMainHandler.post(() -> {
                if (answer.error == 0) listener.onConnectionSuccess(new ConnectionResponse(answer.code, answer.body));
                else listener.onConnectionError(answer.error);
            });
        });
    }

    private static final class Answer {
        int code;
        int error;
        String body;
    }

    private static Answer request(String url, boolean post, Map<String, Object> params, Map<String, String> headers) {
        Answer answer = new Answer();
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            String finalUrl = customizeUrl(url);
            if (!post && !TextUtils.isEmpty(query)) {
                finalUrl += (finalUrl.contains("?") ? "&" : "?") + query;
            }
            connection = open(finalUrl, headers);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            answer.code = connection.getResponseCode();
            if (answer.code >= 200 && answer.code < 300) {
                answer.body = read(connection.getInputStream());
            } else {
                answer.error = answer.code;
            }
        } catch (UnsupportedEncodingException e) {
            answer.error = ERROR_ENCODING;
        } catch (SocketTimeoutException e) {
            answer.error = ERROR_TIMEOUT;
        } catch (Exception e) {
            answer.error = ERROR_UNKNOWN;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return answer;
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static String encode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) buffer.write(chunk, 0, read);
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
