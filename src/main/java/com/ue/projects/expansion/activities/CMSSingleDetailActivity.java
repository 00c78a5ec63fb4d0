package com.ue.projects.expansion.activities;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ue.projects.expansion.fragments.AlbumDetailFragment;
import com.ue.projects.expansion.fragments.NoticiaDetailFragment;
import com.ue.projects.expansion.fragments.PortadillaListFragment;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;

/**
 * One article opened by its URL or item (links, notifications, saved articles): extras "arg_url_cms_item",
 * "arg_cms_item", "arg_tipo_cms_item" ("noticia" or "album"), "arg_from"; or a tag listing ("arg_id_tag",
 * "arg_name_tag").
 */
public class CMSSingleDetailActivity extends CMSDetailActivity {

    @Override
    protected Fragment createContent() {
        String tag = getIntent().getStringExtra("arg_id_tag");
        if (!TextUtils.isEmpty(tag)) {
            String name = getIntent().getStringExtra("arg_name_tag");
            return PortadillaListFragment.newInstance(getIntent().getStringExtra("arg_url_cms_item"), "", true, true, tag, name, null);
        }
        String url = getIntent().getStringExtra("arg_url_cms_item");
        String from = getIntent().getStringExtra("arg_from");
        Object item = getIntent().getExtras() != null ? getIntent().getExtras().get("arg_cms_item") : null;
        if (item instanceof AlbumItem || "album".equals(getIntent().getStringExtra("arg_tipo_cms_item"))) {
            return item instanceof AlbumItem
                    ? AlbumDetailFragment.newInstance((AlbumItem) item, null, null, true, null, from)
                    : AlbumDetailFragment.newInstance(url);
        }
        return item instanceof NoticiaItem
                ? NoticiaDetailFragment.newInstance((NoticiaItem) item, null, null, true, null, from)
                : NoticiaDetailFragment.newInstance(url);
    }
}
