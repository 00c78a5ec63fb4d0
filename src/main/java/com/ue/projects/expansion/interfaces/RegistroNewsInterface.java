package com.ue.projects.expansion.interfaces;

/**
 * Interfaz que define el comportamiento
 * que se espera al querer irse a la sección
 * de Registro o "Iniciar Sesion"
 * para realizar alguna acción del sector
 * boletines.
 */
public interface RegistroNewsInterface {

    /**
     * createAccount chooses between creating an account and plain sign-in.
     */
    void goToLogin(boolean createAccount,
                   String emailECR);

}
