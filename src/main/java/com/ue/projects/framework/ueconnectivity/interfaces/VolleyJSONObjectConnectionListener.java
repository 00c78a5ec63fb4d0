package com.ue.projects.framework.ueconnectivity.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/** Result of a {@link com.ue.projects.framework.ueconnectivity.VolleyConnection} JSON object request. */
public interface VolleyJSONObjectConnectionListener {
    void onSuccess(JSONObject response);

    void onError(VolleyError error);
}
