/*
 * Builds and binds news rows for section lists. The static factory picks a header or a regular
 * layout from the view type and a stored design preference, and records the view type in a static
 * field shared by every instance. Binding fills the title through the base holder, then the
 * signature line and the font sizes, which are scaled by a stored user offset. The section-binding
 * override sets the premium or signwall badge and the category label. An optional favourites
 * listener, supplied through the five-argument onBind, drives the bookmark icon and its Snackbar.
 */
package com.ue.projects.expansion.holders.portadillas;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.PortadillaListFragment;
import com.ue.projects.expansion.interfaces.OnFavInteractionListener;
import com.ue.projects.expansion.utils.ExtensionKt;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.FirmaItem;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.NoticiaViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;

public class NoticiaItemViewHolder extends NoticiaViewHolder {

    /**
     * True only for rows built from the large header layout; changeFontSize reads it to choose the
     * larger title size.
     */
    private final boolean mHeader;

    /**
     * Static, so each onCreate call overwrites it for all holders, and changeFontSize in every
     * instance reads the value from the most recent creation.
     */
    private static int mViewType;
    private final TextView mAuthorText;
    private final ImageView mIconPremium;
    /**
     * Set only when the layout has a bookmark icon; while it is null, taps on the icon do nothing.
     */
    private OnFavInteractionListener favListener;

    public NoticiaItemViewHolder(View v) {
        this(v, false);
    }

    public NoticiaItemViewHolder(View v, boolean mHeader) {
        super(v);
        mAuthorText = v.findViewById(R.id.ue_cms_list_item_subtitle);
        mIconPremium = v.findViewById(R.id.premium_image_view);
        this.mHeader = mHeader;
    }

    public static NoticiaItemViewHolder onCreate(ViewGroup parent, int viewType) {
        mViewType = viewType;
        if (viewType == PortadillaListFragment.TYPE_HEADER_NOTICIA) {
            // With the stored "apariencia_diseno" flag on, a header item uses the regular layout
            // and mHeader stays false, so it renders like any other row.
            boolean horizontalRedesign = PersistentData.Companion.getBool(parent.getContext(), "apariencia_diseno", false);
            if (horizontalRedesign) {
                return new NoticiaItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_noticia_item, parent, false));
            }
            return new NoticiaItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_header_noticia_item, parent, false), true);
        } else {
            return new NoticiaItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.portadilla_noticia_item, parent, false));
        }
    }

    /**
     * Entry point for rows that show a bookmark. It sets the filled or outline icon from isFav,
     * keeps the listener for later taps, and then binds as usual with no outline provider.
     */
    public void onBind(final int position, CMSItem selectedItem, boolean isFav, final UECMSListInteractionListener listener, OnFavInteractionListener favListener) {
        if (favIcon != null) {
            favIcon.setVisibility(View.VISIBLE);
            favIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), isFav ? R.drawable.bookmark_simple_black : R.drawable.bookmark_simple));
            this.favListener = favListener;
        }
        onBind(position, selectedItem, null, listener);
    }

    @Override
    public void onBind(final int position, CMSItem selectedItem, ViewOutlineProvider viewOutlineProvider, final UECMSListInteractionListener listener) {
        // A null item returns before any view is touched, so the row keeps whatever it showed from
        // its previous binding.
        if (selectedItem == null) {
            return;
        }
        super.onBind(position, selectedItem, viewOutlineProvider, listener);
        if (mAuthorText != null) {
            // INVISIBLE rather than GONE keeps the line's space, so rows with and without a
            // signature share the same layout height.
            mAuthorText.setVisibility(View.INVISIBLE);
            if (selectedItem.getFirmas() != null && selectedItem.getFirmas().size() > 0) {
                // Only the first signature is shown, even when an item has several.
                FirmaItem firmaItem = selectedItem.getFirmas().get(0);
                if (firmaItem.getName() != null && !TextUtils.isEmpty(firmaItem.getName())) {
                    mAuthorText.setVisibility(View.VISIBLE);
                    // The name is uppercased before HTML parsing; with name "a" and location "b"
                    // the line reads "A | b".
                    mAuthorText.setText(HtmlCompat.fromHtml(firmaItem.getName().toUpperCase(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    if (!TextUtils.isEmpty(firmaItem.getLocation())) {
                        mAuthorText.append(" | " + HtmlCompat.fromHtml(firmaItem.getLocation(), 0));
                    }
                } else if (!TextUtils.isEmpty(firmaItem.getLocation())) {
                    mAuthorText.setVisibility(View.VISIBLE);
                    mAuthorText.setText(HtmlCompat.fromHtml(firmaItem.getLocation(), 0));
                }
            }
        }
        // Runs after the text is set so every bind reapplies the current stored font offset.
        changeFontSize();
    }

    @Override
    public void onBindSection(CMSItem selectedItem) {
        super.onBindSection(selectedItem);
        boolean isPremium = selectedItem.isPremium();
        boolean isSignwallType = isSignwallType(selectedItem);
        if (mIconPremium != null) {
            // Reset first, because a recycled holder may still show the badge from an earlier
            // item.
            mIconPremium.setVisibility(View.GONE);
        }
        if (mIconPremium != null && (isPremium || isSignwallType)) {
            mIconPremium.setVisibility(View.VISIBLE);
            // Premium wins when both apply, so a premium item with signwall access gets the
            // premium icon.
            int resource = isPremium ? R.drawable.ic_icon_premium : R.drawable.ic_silver_signwall;
            mIconPremium.setImageResource(resource);
        }
        if (section != null) {
            //get the text cintillo
            String category = selectedItem.getCintillo();
            // Fallback order: cintillo, then antetitulo (only for NoticiaItem), then the section
            // name; the first non-empty value is used.
            if (TextUtils.isEmpty(category)) {
                //if cintillo is empty get the antetitulo text
                if (selectedItem instanceof NoticiaItem) {
                    category = ((NoticiaItem) selectedItem).getAntetitulo();
                }
                if (TextUtils.isEmpty(category)) {
                    category = selectedItem.getSectionName();
                }
            }
            // The label is hidden when all three sources are empty, and is otherwise uppercased
            // and parsed as HTML.
            if (!TextUtils.isEmpty(category)) {
                section.setVisibility(View.VISIBLE);
                section.setText(HtmlCompat.fromHtml(category.toUpperCase(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                section.setVisibility(View.GONE);
            }
        }
    }

    private boolean isSignwallType(CMSItem page) {
        // Requires both the exact access type "signwall" and signwall being enabled in the master
        // configuration for this context.
        return TextUtils.equals(page.getAccessType(), "signwall") && UEMaster.isSignwallEnabled(getContext());
    }

    private void changeFontSize() {
        // The stored value is an offset in sp added to fixed base sizes; with an offset of 2, a
        // header title is 28sp, other titles 19sp and the signature 13sp.
        float sharedPreferenceTextSize = PersistentData.Companion.getInt(this.getContext(), "shared_font_size");
        boolean horizontalRedesign = PersistentData.Companion.getBool(this.getContext(), "apariencia_diseno", false);
        // When the shared view type is not -1, the instance's mHeader flag decides. Otherwise the
        // shared view type itself is compared with the header constant.
        if (mViewType != -1) {
            if (mHeader && !horizontalRedesign) {
                //Set Larger - Title
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26 + sharedPreferenceTextSize);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17 + sharedPreferenceTextSize);
            }
        } else {
            if (mViewType == PortadillaListFragment.TYPE_HEADER_NOTICIA && !horizontalRedesign) {
                //Set Larger - Title
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26 + sharedPreferenceTextSize);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17 + sharedPreferenceTextSize);
            }
        }
        // The signature line follows the same offset from its own base of 11sp.
        if (mAuthorText != null) {
            mAuthorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 + sharedPreferenceTextSize);
        }
    }

    @Override
    protected void onFavIconClicked(CMSItem selectedItem) {
        if (favListener != null) {
            // The listener toggles the item and returns its new state; the Snackbar message and
            // the icon both follow that returned value.
            boolean isFav = favListener.onCMSItemFavClicked(selectedItem);
            Snackbar snackbar = Snackbar.make(favIcon, isFav ? R.string.news_single_saved_add : R.string.news_single_saved_delete, Snackbar.LENGTH_LONG);
            ExtensionKt.customEXStyle(snackbar, false);
            snackbar.show();
            favIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), isFav ? R.drawable.bookmark_simple_black : R.drawable.bookmark_simple));
        }
    }

    /**
     * These overrides supply this app's drawables for the album, graphic and video markers that
     * the base holder draws.
     */
    @Override
    public int getAlbumIconResource() {
        return R.drawable.ic_albumes;
    }

    @Override
    public int getGraphicIconResource() {
        return R.drawable.ic_graphic;
    }

    @Override
    public int getPlayIconResource() {
        return R.drawable.ic_icon_video_xl;
    }

}
