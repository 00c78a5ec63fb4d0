package com.ue.projects.expansion.interfaces;

/**
 * Interfaz que define el comportamiento que se espera de una clase para
 * recibir el resultado de la carga de una imagen
 */
public interface ImageListener {

    /**
     * Reports only how an image load ended. Neither callback receives the image.
     */
    void onSuccess();

    void onError();

}
