/*
 * Shows one text block of a news article and can cover it with a premium paywall or a sign-in
 * wall. The seven-argument bind stores the wall flags and the three listeners in fields and then
 * calls the two-argument bind, which reads them. Calling the two-argument bind on its own reuses
 * whatever the last seven-argument bind left in those fields, or false and null on a fresh holder.
 * The text is set through Utils.customSetText when the context is an Activity, and through
 * Html.fromHtml otherwise.
 */
package com.ue.projects.expansion.holders.noticias;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.PurchaseFlowInterface;
import com.ue.projects.expansion.holders.paywall.PremiumPaywallViewHolder;
import com.ue.projects.expansion.interfaces.RegistroNewsInterface;
import com.ue.projects.expansion.purchases.PurchaseListener;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementTexto;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.TextCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class TextCMSItemViewHolder extends TextCellViewHolder {

	/**
	 * Wall flags read by the two-argument bind. When both are true, only the paywall is shown,
	 * because the signwall is checked only in the non-paywall branch.
	 */
	private boolean paywall;
	private boolean signwall;
	/**
	 * Holds the wall view inflated on each bind. If the layout has no such view, the whole wall
	 * block is skipped and only the text is bound.
	 */
	private FrameLayout mPayWallContainer;
	private View mGradientPremium;

	/**
	 * Purchase, registration and purchase-flow callbacks stored only so they can be handed to the
	 * wall holders created during the bind.
	 */
	private PurchaseListener mListener;

	private RegistroNewsInterface mRegistroNewsInterface;
	private PurchaseFlowInterface mPurchaseFlowInterface;

	private TextCMSItemViewHolder(View itemView) {
		super(itemView);
		mGradientPremium = itemView.findViewById(R.id.gradient_premium);
		mPayWallContainer = itemView.findViewById(R.id.text_cell_paywall_container);
	}

	/**
	 * Inflates noticia_detail_text_cell with attachToRoot false, so the RecyclerView attaches the
	 * row itself. aBaseUrl is not read here.
	 */
	public static RecyclerView.ViewHolder onCreateViewHolderTextCell(ViewGroup parent, String aBaseUrl) {
		return new TextCMSItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.noticia_detail_text_cell, parent, false));
	}

	/**
	 * Must run before the two-argument bind so the fields it reads match this item.
	 */
	public void onBindViewHolderTextCell(int position, CMSCell item, boolean aPayWall, boolean aSignwall,
                                         PurchaseListener aPurchaseListener, RegistroNewsInterface aRegistroNewsInterface,
                                         PurchaseFlowInterface aPurchaseFlowInterface) {
		paywall = aPayWall;
		signwall = aSignwall;
		mListener = aPurchaseListener;
		mRegistroNewsInterface = aRegistroNewsInterface;
		mPurchaseFlowInterface = aPurchaseFlowInterface;
		onBindViewHolderTextCell(position, item);
	}

	@Override
	public void onBindViewHolderTextCell(int position, CMSCell item) {

		// ELEMENT ITEMS:
		ElementTexto item_texto = (ElementTexto) item;

        if (mPayWallContainer != null) {
            // Textcell pay-wall logic:
            mPayWallContainer.setVisibility(View.GONE);
            mGradientPremium.setVisibility(View.GONE);
            if (paywall) {
                // Clears the previous child so repeated binds of the same holder don't stack
                // several wall views.
                mPayWallContainer.removeAllViews();
                mPayWallContainer.setVisibility(View.VISIBLE);
                mGradientPremium.setVisibility(View.VISIBLE);
                // A new paywall holder is built on every bind, bound immediately, and its itemView
                // is added to the container.
                PremiumPaywallViewHolder paywallPremium = PremiumPaywallViewHolder.onCreateViewHolder(mPayWallContainer, mListener, mPurchaseFlowInterface, mRegistroNewsInterface);
                paywallPremium.onBindViewHolder();
                mPayWallContainer.addView(paywallPremium.itemView);
            } else {
                if (signwall) {
                    mPayWallContainer.removeAllViews();
                    mPayWallContainer.setVisibility(View.VISIBLE);
                    mGradientPremium.setVisibility(View.VISIBLE);
                    // Signwall path. It mirrors the paywall path but passes only the registration
                    // callback.
                    SignwallViewHolder signwallViewholder = SignwallViewHolder.onCreateViewHolderCell(mPayWallContainer);
                    signwallViewholder.onBindViewHolderSignwallCell(mRegistroNewsInterface);
                    mPayWallContainer.addView(signwallViewholder.itemView);
                }
            }
        }
        // Textcell text:
		if (text != null) {
			// Utils.customSetText gets the context only when it is an Activity. Any other context
			// falls back to plain HTML parsing.
			if (getContext() instanceof Activity) {
				Utils.customSetText(getContext(), item_texto.getTexto(), text);
			} else {
				text.setText(Html.fromHtml(item_texto.getTexto()));
			}
			if (hasToResizeTextSize()) {
				// The size is computed from initialTextFontSize rather than the current size, so
				// rebinding doesn't grow the text. For example, if spToPx returns 6 for the
				// modifier and the initial size is 48px, the text is set to 54px each time.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextFontSize + Utils.spToPx(text.getContext(), getTextSizeMod()));
			}
		}
	}
}
