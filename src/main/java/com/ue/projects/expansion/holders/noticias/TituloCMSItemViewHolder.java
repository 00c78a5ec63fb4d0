/*
 * Binds the headline cell of a news article: the title and section band from the ElementTitulo
 * cell, and, in the three-argument bind, the pre-title plus a premium or signwall badge taken from
 * a NoticiaItem. The three-argument bind first calls the two-argument one, so title and section
 * are set in both paths. Items that are not NoticiaItem get only title and section.
 * hasToResizeTextSize returns false here, so every resize branch in this class is skipped unless a
 * subclass overrides it.
 */
package com.ue.projects.expansion.holders.noticias;

import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecoreeditorial.celltype.ElementTitulo;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.holders.TituloViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class TituloCMSItemViewHolder extends TituloViewHolder {

	private TextView mTextAntetitulo;
	private View mTitleBase;
	private View mTitleContainer;
	/**
	 * Badge shown next to the title. It is made visible here but not hidden again when an item has
	 * no badge.
	 */
	private ImageView mPremiumIcon;

	private TituloCMSItemViewHolder(View itemView) {
		super(itemView);
		mTextAntetitulo = itemView.findViewById(R.id.antetitulo_tv);
		mTitleBase = itemView.findViewById(R.id.noticia_title_base);
		mTitleContainer = itemView.findViewById(R.id.noticia_title_container);
        mPremiumIcon = itemView.findViewById(R.id.premium_image_view);
	}
	
	/**
	 * Keeps title, section and pre-title at their layout sizes, so getTextSizeMod has no effect on
	 * this cell.
	 */
	@Override
	protected boolean hasToResizeTextSize() {
		return false;		
	}

    public static TituloViewHolder onCreateViewHolderTitle(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.noticia_detail_title_cell, parent, false);
        return new TituloCMSItemViewHolder(v);
    }

	public void onBindViewHolderTitle(int position, CMSCell item, CMSItem aCmsItem) {
		onBindViewHolderTitle(position, item);
		// The instanceof check also rejects a null item, so the extra fields are skipped rather
		// than failing.
		if (aCmsItem instanceof  NoticiaItem) {
			String antetitulo = ((NoticiaItem) aCmsItem).getAntetitulo();

			if (mTextAntetitulo != null) {
				// A null or empty pre-title clears the view, so a recycled row doesn't keep the
				// previous article's text.
				if (antetitulo != null && !TextUtils.isEmpty(antetitulo)) {
					// Prefixes a bullet and two spaces. For example, "Mercados" is shown as "•
					// Mercados".
					mTextAntetitulo.setText("\u2022  "+antetitulo);
					if (hasToResizeTextSize()) {
						this.mTextAntetitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mTextAntetitulo.getTextSize() + Utils.spToPx(mTextAntetitulo.getContext(), getTextSizeMod()));
					}
				} else {
					mTextAntetitulo.setText("");
				}
			}

			if (mPremiumIcon != null) {
				// Premium takes precedence. The signwall badge is considered only for items that
				// are not premium.
				if (aCmsItem.isPremium()) {
					mPremiumIcon.setVisibility(View.VISIBLE);
					mPremiumIcon.setImageResource(R.drawable.ic_icon_premium);
				} else {
					if (isSignwallType(aCmsItem) != false) {
						mPremiumIcon.setVisibility(View.VISIBLE);
						mPremiumIcon.setImageResource(R.drawable.ic_silver_signwall);
					}
				}
			}
		}

	}

	@Override
	public void onBindViewHolderTitle(int position, CMSCell item) {

		// ELEMENT ITEMS:
		ElementTitulo item_titulo = (ElementTitulo) item;
		
		// Titlecell text:
		if (mTitleText != null) {
			// The title may contain HTML markup, so it is parsed rather than set as plain text.
			mTitleText.setText(Html.fromHtml(item_titulo.getTitulo()));
			if (hasToResizeTextSize()) {
				this.mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTitleTextFontSize + Utils.spToPx(mTitleText.getContext(), getTextSizeMod()));
			}
		}
		
		if (mSectionText != null) {
			// An empty band hides the section view. A non-empty one is upper-cased before HTML
			// parsing and shown.
			if (!TextUtils.isEmpty(item_titulo.getCintillo())) {
				mSectionText.setText(Html.fromHtml(item_titulo.getCintillo().toUpperCase()));
				if (hasToResizeTextSize()) {
					this.mSectionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSectionTextFontSize + Utils.spToPx(mSectionText.getContext(), getTextSizeMod()));
				}
				mSectionText.setVisibility(View.VISIBLE);
			} else {
				mSectionText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the access type is exactly "signwall" and UEMaster reports the signwall
	 * enabled for this context. TextUtils.equals tolerates a null access type.
	 */
	private boolean isSignwallType(CMSItem aCmsItem) {
		return TextUtils.equals(aCmsItem.getAccessType(), "signwall") && UEMaster.isSignwallEnabled(getContext());
	}

}
