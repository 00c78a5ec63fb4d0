package com.ue.projects.framework.ueregistro.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A question of the additional-data step (see UtilParser.parserTipologias). estilo "1" is a
 * single choice, "2" a multiple choice and "3" free text. valor holds the chosen codes, comma
 * separated, or the text.
 */
public class Tipologia {

    private final String codigo;
    private final String texto;
    private final String estilo;
    private final boolean obligatorio;
    private final List<Valor> valores;
    private String error;
    private String valor;

    public Tipologia(String codigo, String texto, String error, String estilo, boolean obligatorio, List<Valor> valores) {
        this.codigo = codigo;
        this.texto = texto;
        this.error = error;
        this.estilo = estilo;
        this.obligatorio = obligatorio;
        this.valores = valores;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getTexto() {
        return texto;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getEstilo() {
        return estilo;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }

    public List<Valor> getValores() {
        return valores;
    }

    /** The texts of the options, in the order of getValores(). */
    public Collection<String> getValoresTexto() {
        List<String> textos = new ArrayList<>();
        for (Valor v : valores) {
            textos.add(v.getTexto());
        }
        return textos;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    /** One option of a tipología: the code sent and the text shown. */
    public static class Valor {
        private final String codigo;
        private final String texto;

        public Valor(String codigo, String texto) {
            this.codigo = codigo;
            this.texto = texto;
        }

        public String getCodigo() {
            return codigo;
        }

        public String getTexto() {
            return texto;
        }
    }
}
