/*
 * Renders a premium subscription paywall inside a list cell. It builds one card per store SKU that
 * the remote premium configuration marks as a paywall offer and wires each card's button to the
 * Google or Huawei purchase flow. The bind call stores the purchase listener and the registration
 * interface, then rebuilds the offer container from scratch. Store prices are formatted and
 * substituted into the configured card texts. Login, info, cancellation and legal links are
 * attached to the surrounding paywall view, and recycling clears the cards so a reused holder
 * starts empty.
 */
package com.ue.projects.expansion.holders.noticias;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.api.client.Status;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.EXRegistroActivity;
import com.ue.projects.expansion.activities.PurchaseActivity;
import com.ue.projects.expansion.datatypes.inAppPurchases.SkuItem;
import com.ue.projects.expansion.fragments.PurchaseFlowInterface;
import com.ue.projects.expansion.interfaces.RegistroNewsInterface;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.PurchaseManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecoreeditorial.datatype.master.SubscriptionWeb;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEPremiumConfig;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

public class PremiumPaywallViewHolder extends UEViewHolder {

    /**
     * Supplies the SKU list and the billing client. It is read again inside the purchase click
     * handlers, so a later bind changes what an older button uses.
     */
    private PurchaseManager.PurchaseListener mListener;
    /**
     * Read when the login button is clicked, not when it is bound; when null, the holder opens the
     * registration activity itself.
     */
    private RegistroNewsInterface mRegistroNewsInterface;

    /**
     * Can be null if the inflated layout lacks this id; binding then does nothing.
     */
    private final View mPayWallView;
    private final LinearLayout mOfferContainer;

    private PremiumPaywallViewHolder(View itemView) {
        super(itemView);
        mPayWallView = itemView.findViewById(R.id.premium_paywall);
        mOfferContainer = itemView.findViewById(R.id.premium_offers_container);
    }

    @Override
    public void recycleHolder() {
        // Removes the cards from the previous bind so a reused holder never shows stale offers.
        mOfferContainer.removeAllViews();
    }

    public static PremiumPaywallViewHolder onCreateViewHolderPremiumPaywallCell(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.paywall_item_cell, parent, false);
        return new PremiumPaywallViewHolder(view);
    }

    /**
     * Same as the three-argument bind, but with no purchase-flow callback.
     */
    public void onBindViewHolderPremiumPaywallCell(PurchaseManager.PurchaseListener listener, RegistroNewsInterface registroInterface) {
        onBindViewHolderPremiumPaywallCell(listener, registroInterface, null);
    }

    public void onBindViewHolderPremiumPaywallCell(PurchaseManager.PurchaseListener listener, RegistroNewsInterface registroInterface, final PurchaseFlowInterface purchaseFlowListener) {
        this.mListener = listener;
        this.mRegistroNewsInterface = registroInterface;
        if(mPayWallView != null) {
            // Hidden first, but loadPurchaseInfo makes it visible again straight away, so the
            // paywall always ends up shown when the view exists.
            mPayWallView.setVisibility(View.GONE);
            loadPurchaseInfo(purchaseFlowListener);
        }
    }

    private void loadPurchaseInfo(final PurchaseFlowInterface purchaseFlowListener) {
        mPayWallView.setVisibility(View.VISIBLE);

        // Cleared before rebuilding so that repeated binds do not stack duplicate cards.
        mOfferContainer.removeAllViews();
        if(mListener != null && mListener.getSkuItems() != null) {

            // Each SKU is matched against the web subscription config by code. Only SKUs whose
            // matching entry has the paywall flag produce a card.
            for (SkuItem itemSku : mListener.getSkuItems()) {
                // Defaults to true, but this only matters when a config entry matches, because
                // unmatched SKUs keep is_paywall false and are skipped.
                boolean offer_recommended = true;
                int offer_count = 0;
                String offer_title = null;
                String offer_subtitle = null;
                String offer_price = null;
                String offer_description = null;
                String offer_button = null;
                boolean is_paywall = false;

                // The config is fetched again on every SKU iteration, so offer_count is recounted
                // from zero each time and always equals the number of paywall entries in the whole
                // config.
                UEPremiumConfig premiumConfig = UEMaster.getMaster(getContext()).getmConfig().getPremiumConfig();
                if(premiumConfig != null && premiumConfig.getSubscriptionWeb() != null) {

                    for(SubscriptionWeb item : premiumConfig.getSubscriptionWeb()){
                        if(item.getPaywall() != null && item.getPaywall()) {
                            offer_count++;
                        }
                        // The match on idApp ignores case. If several entries share the same
                        // idApp, the last one in the list wins.
                        if(item.getIdApp() != null && item.getIdApp().equalsIgnoreCase(itemSku.getCode())) {
                            offer_title = item.getTitle();
                            offer_subtitle = item.getSubtitle();
                            offer_price = item.getPrice();
                            offer_description = item.getDescription();
                            offer_button = item.getTitleButton();
                            offer_recommended = (item.getRecommended() != null && item.getRecommended());
                            is_paywall = (item.getPaywall() != null && item.getPaywall());
                        }
                    }
                }

                if(offer_count <= 0) {
                    // Returns from the whole method, not just this iteration, so no cards are
                    // added for any later SKU. The login, info, cancel and legal buttons also stay
                    // without listeners from this bind.
                    return;
                }

                // Screen width shared between the paywall offers, minus a 20px gap
                int display_width_pixels = getContext().getResources().getDisplayMetrics().widthPixels / offer_count - 20;

                if(is_paywall) {
                    View premium_offer_card_view = View.inflate(getContext(), R.layout.premium_offer_card_item, null);

                    if(!TextUtils.isEmpty(offer_title)) {
                        TextView title_txt = premium_offer_card_view.findViewById(R.id.title_txt);
                        title_txt.setText(offer_title);
                    }

                    if(!TextUtils.isEmpty(offer_subtitle)) {
                        TextView subtitle_txt = premium_offer_card_view.findViewById(R.id.subtitle_txt);
                        // Subtitle, price and description come from config as HTML.
                        // LinkMovementMethod makes any links in them clickable.
                        subtitle_txt.setText(Html.fromHtml(offer_subtitle));
                        subtitle_txt.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    if(!TextUtils.isEmpty(offer_price)) {
                        TextView price_txt = premium_offer_card_view.findViewById(R.id.price_txt);
                        price_txt.setText(Html.fromHtml(offer_price));
                    }

                    TextView description_premium_txt = premium_offer_card_view.findViewById(R.id.description_premium_txt);
                    // A yearly SKU on a device with Huawei services shows the edition's original
                    // yearly price struck through, instead of the configured description. If that
                    // key is missing or empty, the layout's default description text stays.
                    if ("P1Y".equals(itemSku.getSubscriptionPeriod()) && Utils.isHmsAvailable(getContext())) {
                        if (UEMaster.getMaster(getContext()).getEdition() != null
                                && UEMaster.getMaster(getContext()).getEdition().getConfiguration() != null
                                && UEMaster.getMaster(getContext()).getEdition().getConfiguration().containsKey("original_price_yearly")) {
                            String offer_original_price_yearly = (String) UEMaster.getMaster(getContext()).getEdition().getConfiguration().get("original_price_yearly");
                            if(!TextUtils.isEmpty(offer_original_price_yearly)) {
                                description_premium_txt.setText(offer_original_price_yearly);
                                //Strike through the text!
                                description_premium_txt.setPaintFlags(description_premium_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        }
                    } else if (!TextUtils.isEmpty(offer_description)) {
                        description_premium_txt.setText(Html.fromHtml(offer_description));
                        description_premium_txt.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    // Must run before loadPurchasePriceInView and the size setup. It only swaps
                    // the background and badge and keeps the padding.
                    updateBg(offer_recommended, premium_offer_card_view);

                    Button offer_button_txt = premium_offer_card_view.findViewById(R.id.btn_purchase);
                    if(!TextUtils.isEmpty(offer_button)) {
                        offer_button_txt.setText(offer_button);
                    }

                    // The title, subtitle and description views are passed so that any "$"
                    // placeholders in them are also filled with store values.
                    loadPurchasePriceInView(itemSku, premium_offer_card_view.findViewById(R.id.price_txt), premium_offer_card_view.findViewById(R.id.title_txt), premium_offer_card_view.findViewById(R.id.subtitle_txt), description_premium_txt);
                    addPurchaseButton(itemSku, offer_button_txt, purchaseFlowListener);

                    LinearLayout.LayoutParams paramsCard = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A fixed width lets the paywall cards share the container width evenly.
                    paramsCard.width = display_width_pixels;

                    mOfferContainer.addView(premium_offer_card_view, paramsCard);

                }

            }

            // These listeners are re-attached on every bind that reaches this point, replacing the
            // previous ones.
            mPayWallView.findViewById(R.id.premium_login).setOnClickListener(v -> {
                com.ue.projects.framework.uecoreeditorial.utils.Utils.preventMultiClick(v);

                if(mRegistroNewsInterface != null) {
                    mRegistroNewsInterface.goToLogin(false);
                } else {
                    Intent intentRegistro = new Intent(getContext(), EXRegistroActivity.class);
                    intentRegistro.putExtra("extra_registro_codigo_portal", "4");
                    ((Activity)getContext()).startActivityForResult(intentRegistro, 36157);
                }
            });

            // Opens the purchase screen as a plain activity start, with no result expected.
            mPayWallView.findViewById(R.id.premium_info).setOnClickListener(v -> {
                com.ue.projects.framework.uecoreeditorial.utils.Utils.preventMultiClick(v);
                Intent intent = new Intent(getContext(), PurchaseActivity.class);
                getContext().startActivity(intent);
            });

            mPayWallView.findViewById(R.id.cancel_action).setOnClickListener(v-> {
                com.ue.projects.framework.uecoreeditorial.utils.Utils.preventMultiClick(v);
                // Links open only when the context is an Activity, because Utils.openOnWeb takes
                // an Activity.
                if(getContext() != null && getContext() instanceof Activity) {
                    Utils.openOnWeb((Activity) getContext(), v, "https://support.news-portal.example");
                }
            });

            mPayWallView.findViewById(R.id.terminos_condiciones).setOnClickListener(v-> {
                com.ue.projects.framework.uecoreeditorial.utils.Utils.preventMultiClick(v);
                if(getContext() != null && getContext() instanceof Activity) {
                    Utils.openOnWeb((Activity) getContext(), v, "https://www.news-portal.example/registro/registro-aviso-legal.html");
                }
            });

        } else {
            // Shown when there is no listener or it has no SKU list. In that case the paywall
            // buttons get no listeners.
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(R.string.service_purchases_not_available);
            //noinspection deprecation
            view.setTextColor(getContext().getResources().getColor(R.color.black));
            mOfferContainer.addView(view);
        }
    }

    /**
     * setBackgroundResource can reset the view's padding to the drawable's own padding. The four
     * values are saved first and restored at the end so the card layout does not shift.
     */
    private void updateBg(boolean offer_recommended, View premiumOfferCardItem) {
        int paddingB = premiumOfferCardItem.getPaddingBottom();
        int paddingT = premiumOfferCardItem.getPaddingTop();
        int paddingR = premiumOfferCardItem.getPaddingRight();
        int paddingL = premiumOfferCardItem.getPaddingLeft();

        if (offer_recommended) {
            // A recommended offer shows the badge view and the main background. Any other offer
            // hides the badge and uses the plain background.
            premiumOfferCardItem.findViewById(R.id.recommended_view).setVisibility(View.VISIBLE);
            premiumOfferCardItem.setBackgroundResource(R.drawable.prices_main_square);
        } else {
            premiumOfferCardItem.findViewById(R.id.recommended_view).setVisibility(View.GONE);
            premiumOfferCardItem.setBackgroundResource(R.drawable.prices_square);
        }
        premiumOfferCardItem.setPadding(paddingL, paddingT, paddingR, paddingB);
    }

    /**
     * The first view is the price view. The varargs views only have placeholders replaced, and
     * they are left untouched when they contain no "$".
     */
    private void loadPurchasePriceInView(SkuItem skuItem, TextView precioTxtView, TextView... views) {
        String period = skuItem.getSubscriptionPeriodStringRes(getContext().getResources());
        Pair<String, String> priceAndCurrency = PurchaseManager.getPriceAndCurrency(skuItem.getPrice());
        // Converts the store price to a comma decimal and drops a ",00" ending. For example,
        // "49.00" becomes "49,00" and then "49", while "49.99" becomes "49,99".
        String priceText = priceAndCurrency.first.replace(".", ",");
        priceText = priceText.replace(",00","");
        String priceIntroductory = skuItem.getIntroductoryPrice();
        // The introductory price, when the store gives one, is formatted the same way. It is still
        // null when absent, and replacePurchaseKeys checks for that.
        if (priceIntroductory != null) {
            skuItem.getIntroductoryCycles();
            priceIntroductory = PurchaseManager.getPriceAndCurrency(priceIntroductory).first
                    .replace(".",",");
            priceIntroductory = priceIntroductory.replace(",00", "");
        }
        String precioTxt = precioTxtView.getText().toString();
        // A configured price text with placeholders is filled in. Without any "$", the text is
        // replaced by a generated string.
        if (precioTxt.contains("$")) {
            precioTxt = replacePurchaseKeys(period, priceText, priceAndCurrency, priceIntroductory, precioTxt);
            precioTxtView.setText(precioTxt);
        } else {
            final String finalPriceIntroductory = priceIntroductory;
            // Prefers the introductory price when it is non-empty. For example, price "49", intro
            // null and period "año" give "49" + currency + "/año".
            String priceTxtPrice = (!TextUtils.isEmpty(finalPriceIntroductory) ? finalPriceIntroductory : priceText).concat(priceAndCurrency.second).concat("/").concat(period);
            precioTxtView.setText(priceTxtPrice);
        }

        for (TextView view : views) {
            String text = view.getText().toString();
            if (text.contains("$")) {
                text = replacePurchaseKeys(period, priceText, priceAndCurrency, priceIntroductory, text);
                view.setText(text);
            }
        }

    }

    /**
     * Placeholders are filled by plain string replacement. Keys whose value is null stay in the
     * text unchanged.
     */
    private String replacePurchaseKeys(String period, String priceText, Pair<String, String> priceAndCurrency, String priceIntroductory, String text) {
        // "$priceIntrod" must be replaced before "$price", because "$price" is its prefix. Done
        // the other way round, "$priceIntrod" would turn into "49Introd".
        if (priceIntroductory != null) {
            text = text.replace("$priceIntrod", priceIntroductory);
        }
        if (priceText != null) {
            text = text.replace("$price", priceText);
        }
        if (priceAndCurrency.second != null) {
            text = text.replace("$currency", priceAndCurrency.second);
        }
        if (period != null) {
            text = text.replace("$period", period);
        }
        return text;
    }

    private void addPurchaseButton(SkuItem skuItem, Button btnPurchase, PurchaseFlowInterface purchaseFlowListener) {
        btnPurchase.setEnabled(true);
        // The listener captures this SKU and purchase-flow callback. It reads mListener only at
        // click time.
        btnPurchase.setOnClickListener(v -> {
            com.ue.projects.framework.uecoreeditorial.utils.Utils.preventMultiClick(v);
            if(getContext() != null && skuItem != null) {
                // Analytics events fire before the listener check, so they are recorded even when
                // no purchase flow can start.
                StatsTracker.trackAddToCart(skuItem);
                StatsTracker.trackStartCheckout(getContext(), skuItem);
                if(mListener == null) return;
                // Google Play services take precedence. The Huawei path is used only when Google
                // services are missing and the context is an Activity.
                if (Utils.isGmsAvailable(getContext())) {
                    if (purchaseFlowListener != null){
                        purchaseFlowListener.onPurchaseFlowStart(skuItem);
                    }
                    if (purchaseFlowListener != null){
                        purchaseFlowListener.onPurchaseFlowStart(skuItem);
                    }
                    // Starts the Google billing flow with the listener's billing client. The
                    // outcome arrives through that billing setup, not through this holder.
                    PurchaseManager.get(getContext()).startPurchaseFlowReplacingOld((Activity) getContext(), mListener.getBilling(), skuItem);
                } else if(getContext() instanceof Activity && Utils.isHmsAvailable(getContext())){
                    if (purchaseFlowListener != null){
                        purchaseFlowListener.onPurchaseFlowStart(skuItem);
                    }

                    // Requests a Huawei IAP payment for the SKU code. Success and failure arrive
                    // in the two callbacks below.
                    PurchaseManager.get(getContext()).gotoPay((Activity)getContext(),
                            2,
                            skuItem.getCode(),
                            result -> {
                                // The resolution screen is launched only for Huawei product SKUs
                                // whose status offers one. Its result returns to the activity with
                                // request code 6431.
                                if (skuItem.getSku() instanceof ProductInfo) {
                                    Status status = result.getStatus();
                                    if (status != null && status.hasResolution()) {
                                        try {
                                            status.startResolutionForResult((Activity) getContext(), 6431);
                                        } catch (IntentSender.SendIntentException exp) {
                                        }
                                    }
                                }
                            },
                            e -> {
                                // Only Huawei IAP exceptions are logged. Other failures are
                                // ignored here.
                                if (e instanceof IapApiException) {
                                    e.printStackTrace();
                                }
                            });
                }
            }
        });
    }

}
