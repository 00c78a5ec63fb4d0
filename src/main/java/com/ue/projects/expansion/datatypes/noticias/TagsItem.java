/*
 * Carries a list of tags as a single CMS cell and declares the callback that receives a tapped
 * tag's view plus the content's id, title, URL and model type name.
 */
package com.ue.projects.expansion.datatypes.noticias;

import android.view.View;

import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Tag;

import java.util.List;

public class TagsItem extends CMSCell {

    private List<Tag> tagsItems;

    public TagsItem(List<Tag> tagsItems) {
        super();
        this.tagsItems = tagsItems;
    }

    public List<Tag> getTagsItems() {
        return tagsItems;
    }

    public void setTagsItems(List<Tag> tagsItems) {
        this.tagsItems = tagsItems;
    }

    public interface OnTagsListener {
        void onTagsClickListener(View view, String contentID, String contentTitle, String contentURL, String modelTypeName);
    }
}
