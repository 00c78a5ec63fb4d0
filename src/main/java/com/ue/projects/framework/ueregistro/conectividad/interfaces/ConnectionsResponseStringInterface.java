package com.ue.projects.framework.ueregistro.conectividad.interfaces;

/**
 * Answer of a plain text request sent through UERegistroManager.getConnectionDataInterface().
 */
public interface ConnectionsResponseStringInterface {

    void onSuccess(String response);

    void onError(String error);
}
