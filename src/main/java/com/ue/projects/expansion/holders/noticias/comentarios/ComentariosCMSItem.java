/*
 * Cell type marking the comments entry of an article, carrying the click callback contract its
 * view holder uses.
 */
package com.ue.projects.expansion.holders.noticias.comentarios;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;

public class ComentariosCMSItem extends CMSCell {

    public interface OnComentariosItemListener {
        void onComentariosItemClickListener();
    }

}
