package com.ue.projects.framework.ueregistro.conectividad.interfaces;

import org.json.JSONObject;

/**
 * Answer of a JSON request sent through UERegistroManager.getConnectionDataInterface().
 */
public interface ConnectionsResponseJSONInterface {

    void onSuccess(JSONObject response);

    void onError(String error);
}
