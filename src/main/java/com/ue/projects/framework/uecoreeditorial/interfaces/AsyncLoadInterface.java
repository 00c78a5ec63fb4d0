package com.ue.projects.framework.uecoreeditorial.interfaces;

/** Outcome of an asynchronous load (e.g. an image). */
public interface AsyncLoadInterface {
    void onSuccess();

    void onError();
}
