package com.ue.projects.framework.uecoreeditorial.interfaces;

/** Result of a text request made through {@link ConnectionsDataInterface}. */
public interface ConnectionsInterface {
    void onSuccess(String json);

    void onError(String message);
}
