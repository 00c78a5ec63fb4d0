package com.ue.projects.framework.ueregistro.model;

/**
 * A registration field the user still has to fill in (see UtilParser.parserCamposRegistro).
 * The value typed or chosen by the user is kept in valor and sent by RegistroActivity.
 */
public class CampoRegistro {

    private final String codCampo;
    private final String etiqueta;
    private final boolean obligatorio;
    private String error;
    private String[] valoresPosibles;
    private String valor;

    public CampoRegistro(String codCampo, String etiqueta, String error, boolean obligatorio) {
        this.codCampo = codCampo;
        this.etiqueta = etiqueta;
        this.error = error;
        this.obligatorio = obligatorio;
    }

    public String getCodCampo() {
        return codCampo;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }

    public String[] getValoresPosibles() {
        return valoresPosibles;
    }

    public void setValoresPosibles(String[] valoresPosibles) {
        this.valoresPosibles = valoresPosibles;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
