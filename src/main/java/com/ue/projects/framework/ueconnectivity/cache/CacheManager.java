package com.ue.projects.framework.ueconnectivity.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File cache for the bodies fetched by {@link com.ue.projects.framework.ueconnectivity.Connections}.
 * One file per URL (named by the URL's hash); the file's modification time is the time the body was
 * stored. PERSISTENT keeps the files in the app's files dir, TEMPORARY in its cache dir (the system
 * may clear it), NONE stores nothing.
 */
public class CacheManager {

    public enum CacheType {
        NONE,
        TEMPORARY,
        PERSISTENT
    }

    private CacheManager() {
    }

    private static File getFile(Context context, String url, CacheType type) {
        if (context == null || url == null || type == null || type == CacheType.NONE) return null;
        File base = type == CacheType.PERSISTENT ? context.getFilesDir() : context.getCacheDir();
        File dir = new File(base, "ue_connections_cache");
        if (!dir.exists() && !dir.mkdirs()) return null;
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /** The stored body for {@code url}, or null. */
    public static String get(Context context, String url, CacheType type) {
        File file = getFile(context, url, type);
        if (file == null || !file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** When the body for {@code url} was stored (ms), or 0 when there is none. */
    public static long getTimestamp(Context context, String url, CacheType type) {
        File file = getFile(context, url, type);
        return file != null && file.exists() ? file.lastModified() : 0L;
    }

    /** Stores {@code body} for {@code url}; does nothing for NONE. */
    public static void put(Context context, String url, CacheType type, String body) {
        File file = getFile(context, url, type);
        if (file == null || body == null) return;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            file.delete();
        }
    }

    /** Marks the stored body as checked now (after a "not modified" answer). */
    public static void touch(Context context, String url, CacheType type) {
        File file = getFile(context, url, type);
        if (file != null && file.exists()) file.setLastModified(System.currentTimeMillis());
    }

    static String readStream(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
