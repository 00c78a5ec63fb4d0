package com.ue.projects.expansion.activities;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ue.projects.expansion.fragments.AlbumDetailFragment;
import com.ue.projects.expansion.fragments.NoticiaDetailFragment;
import com.ue.projects.expansion.fragments.PortadillaListFragment;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSListFragment;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

/**
 * One article opened by its URL or item (links, notifications, saved articles): extras "arg_url_cms_item",
 * "arg_cms_item", "arg_tipo_cms_item" ("noticia" or "album"), "arg_from", or the link of a VIEW intent; or a tag
 * listing ("arg_id_tag", "arg_name_tag").
 */
public class CMSSingleDetailActivity extends CMSDetailActivity implements UECMSListFragment.OnUECMSIndexInteractionListener,
        NoticiaDetailFragment.OnNoticiaDetailListener, AlbumDetailFragment.OnAlbumDetailListener {

    /** The star of the single article or album (no pager in between). */
    @Override
    public void onNoticiaFavClick(CMSItem item, String jsonNew) {
        onCMSItemFavClicked(item, jsonNew);
    }

    @Override
    public void onAlbumFavClick(CMSItem albumItem, String json) {
        onCMSItemFavClicked(albumItem, json);
    }

    @Override
    public void onAlbumImageClick(View clickedImage, MultimediaImage multimediaImagen) {
    }

    /** A row of the tag listing: its articles, opened at the row. */
    @Override
    public void onCMSItemSelected(MenuItem section, CMSList cmsList, int position, View view) {
        open(this, section, cmsList, position);
    }

    @Override
    protected Fragment createContent() {
        String tag = getIntent().getStringExtra("arg_id_tag");
        if (!TextUtils.isEmpty(tag)) {
            String name = getIntent().getStringExtra("arg_name_tag");
            return PortadillaListFragment.newInstance(getIntent().getStringExtra("arg_url_cms_item"), "", true, true, tag, name, null);
        }
        // the detail is served as JSON: a web link (extra, or the data of a VIEW intent) is turned into its JSON variant
        String url = Utils.htmlToJsonNoticia(this, getIntent().getData() != null ? getIntent().getDataString() : getIntent().getStringExtra("arg_url_cms_item"));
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
