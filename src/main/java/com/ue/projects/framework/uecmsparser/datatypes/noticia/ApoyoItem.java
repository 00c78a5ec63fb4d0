/*
 * Holds one support box of an article, a title and a description, filled from an "apoyos" entry
 * and added to NoticiaItem's apoyos list.
 */
package com.ue.projects.framework.uecmsparser.datatypes.noticia;

public class ApoyoItem {

    private String titulo;
    private String descripcion;

    public ApoyoItem() {
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
