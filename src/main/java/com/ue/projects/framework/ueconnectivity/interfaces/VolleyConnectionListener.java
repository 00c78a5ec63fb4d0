package com.ue.projects.framework.ueconnectivity.interfaces;

import com.android.volley.VolleyError;

/** Result of a {@link com.ue.projects.framework.ueconnectivity.VolleyConnection} text request. */
public interface VolleyConnectionListener {
    void onSuccess(String response);

    void onError(VolleyError error);
}
