package com.ue.projects.framework.uecoreeditorial.interfaces;

/** Network access of the framework (UECoreManager.getConnectionsDataInterface()). */
public interface ConnectionsDataInterface {
    /** GETs {@code url} as text; {@code cache} lets the answer come from / go to the HTTP cache. */
    void getStringRequest(String url, boolean cache, ConnectionsInterface listener);
}
