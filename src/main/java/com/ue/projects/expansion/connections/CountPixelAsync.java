/*
 * Sends a single GET to a fixed impression URL on a background thread, wrapped by Firebase
 * Performance for network monitoring, and discards the response.
 */
package com.ue.projects.expansion.connections;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CountPixelAsync extends AsyncTask<Void, Void, Void> {

    // Requests the impression tracking pixel once
    @Override
    protected Void doInBackground(Void... count) {

        HttpURLConnection conn = null;

        try {
            URL url = new URL("https://impes.tradedoubler.com/imp?type(inv)g(GROUP_ID)a(AFFILIATE_ID)");
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestMethod("GET");
            conn.connect();
            // Reading the response code makes the request complete; the value itself is ignored.
            conn.getResponseCode();
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection whether or not the request failed. conn is still null if
            // opening the connection threw, hence the check.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }
}
