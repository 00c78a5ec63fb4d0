package com.ue.projects.framework.videos.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Kaltura URLs. The CDN base comes from the master (Edition.getUrlVideoCms, set by the app with
 * setUrlVideoCdn); the user's country (setCountryCode) is passed on as "country".
 * <pre>
 * video:     {cdn}/playManifest/entryId/{id}/format/applehttp/protocol/https/a.m3u8[?country=CC]
 * thumbnail: {cdn}/thumbnail/entry_id/{id}/width/{w}/height/{h}/version/{date}
 * </pre>
 * Without a CDN base or an id both give "".
 */
public class UtilsKaltura {

    private static String urlVideoCdn;
    private static String countryCode;

    private UtilsKaltura() {
    }

    public static void setUrlVideoCdn(String url) {
        urlVideoCdn = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setCountryCode(String code) {
        countryCode = code;
    }

    public static String generateVideoURLKaltura(String id) {
        if (TextUtils.isEmpty(urlVideoCdn) || TextUtils.isEmpty(id)) {
            return "";
        }
        String url = urlVideoCdn + "/playManifest/entryId/" + id + "/format/applehttp/protocol/https/a.m3u8";
        if (!TextUtils.isEmpty(countryCode)) {
            url += "?country=" + countryCode;
        }
        return url;
    }

    public static String generateImagenURLPXKaltura(String id, int width, int height, String date) {
        if (TextUtils.isEmpty(urlVideoCdn) || TextUtils.isEmpty(id)) {
            return "";
        }
        String url = urlVideoCdn + "/thumbnail/entry_id/" + id + "/width/" + width + "/height/" + height;
        if (!TextUtils.isEmpty(date)) {
            url += "/version/" + date;
        }
        return url;
    }

    /** True when the URL's path ends in a file extension (e.g. ".mp4", ".m3u8"). */
    public static boolean hasExtension(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(new URL(urlString).getPath());
            return !TextUtils.isEmpty(extension);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
