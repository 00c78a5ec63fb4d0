/*
 * Renders one question-and-answer pair of an interview, optionally with a premium paywall or
 * signwall overlay. The static factory stores in a class-wide flag whether long prefixes
 * ("PREGUNTA. "/"RESPUESTA. ") or short ones ("P. "/"R. ") are used. Every holder bound afterwards
 * therefore follows the flag from the most recent creation. Binding first resets the overlay
 * container, then inflates a fresh item view with prefixed HTML texts and appends it to the entry
 * container.
 */
package com.ue.projects.expansion.holders.noticias;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.PurchaseFlowInterface;
import com.ue.projects.expansion.holders.paywall.PremiumPaywallViewHolder;
import com.ue.projects.expansion.interfaces.RegistroNewsInterface;
import com.ue.projects.expansion.purchases.PurchaseListener;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntrevistaPreguntaRespuesta;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.EntrevistaCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

public class EntrevistaViewHolder extends EntrevistaCellViewHolder {

    /**
     * Gradient shown together with whichever overlay is active.
     */
    private View mGradientPremium;
    private FrameLayout mPayWallContainer;

    /**
     * Static, so it is shared by all instances. It must be set to a non-null value through
     * onCreateViewHolderEntrevistaCell before any bind, because the prefix choice unboxes it.
     */
    private static Boolean isFirst;

    public EntrevistaViewHolder(View itemView) {
        super(itemView);
        this.mGradientPremium = itemView.findViewById(R.id.gradient_premium);
        this.mPayWallContainer = (FrameLayout) itemView.findViewById(R.id.text_cell_paywall_container);
    }

    public static RecyclerView.ViewHolder onCreateViewHolderEntrevistaCell(ViewGroup parent, int viewType, Boolean mFirstInterv) {
        isFirst = mFirstInterv;
        return new EntrevistaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ue_cell_entrevista, parent, false));
    }

    public void onBindViewHolderEntrevistaCell(int position, CMSCell cell, boolean mIsPremiumVisible, boolean mIsSignwallVisible,
                                               PurchaseListener mRNPurchasesLoader,
                                               RegistroNewsInterface registroInterface, PurchaseFlowInterface purchaseListener) {

        final ElementEntrevistaPreguntaRespuesta elementEntrevista = (ElementEntrevistaPreguntaRespuesta) cell;

        // Both overlay views are hidden before deciding which one to show. Premium wins over
        // signwall when both flags are true. mGradientPremium is expected to exist whenever the
        // container does.
        if (mPayWallContainer != null) {
            mPayWallContainer.setVisibility(View.GONE);
            mGradientPremium.setVisibility(View.GONE);
            if (mIsPremiumVisible) {
                // Clears any overlay left by a previous bind of this recycled holder before adding
                // the new one.
                mPayWallContainer.removeAllViews();
                mPayWallContainer.setVisibility(View.VISIBLE);
                mGradientPremium.setVisibility(View.VISIBLE);
                PremiumPaywallViewHolder premiumPaywallViewHolder = PremiumPaywallViewHolder.onCreateViewHolder(
                        mPayWallContainer, mRNPurchasesLoader, purchaseListener, registroInterface);

                premiumPaywallViewHolder.onBindViewHolder();
                mPayWallContainer.addView(premiumPaywallViewHolder.itemView);

            } else if (mIsSignwallVisible) {
                mPayWallContainer.removeAllViews();
                mPayWallContainer.setVisibility(View.VISIBLE);
                mGradientPremium.setVisibility(View.VISIBLE);
                SignwallViewHolder signwallViewHolder = SignwallViewHolder.onCreateViewHolderCell(mPayWallContainer);
                signwallViewHolder.onBindViewHolderSignwallCell(registroInterface);

                mPayWallContainer.addView(signwallViewHolder.itemView);
            }
        }
        if (mEntrevistaContainer != null) {

            final String questionText = elementEntrevista.getQuestion();
            final String answerText = elementEntrevista.getAnswer();

            // Inflated with a null parent, so root layout params from the XML are not applied. A
            // new item view is appended on every bind, and nothing in this method removes earlier
            // ones.
            final View itemView = LayoutInflater.from(mEntrevistaContainer.getContext()).inflate(getItemLayout(), null);
            if (itemView != null) {
                final TextView question = (TextView) itemView.findViewById(R.id.noticia_detail_entrevista_cell_item_question_text);
                if (question != null) {
                    final String prefixQ = isFirst ? "PREGUNTA. " : "P. ";
                    // The prefix is joined to the parsed HTML and stored as SPANNABLE. That makes
                    // the cast to Spannable below valid, so the prefix range can be styled.
                    question.setText(TextUtils.concat(prefixQ, Html.fromHtml(questionText)), TextView.BufferType.SPANNABLE);
                    question.setMovementMethod(LinkMovementMethod.getInstance());
                    if (hasToResizeTextSize()) {
                        question.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialItemQuestionFontSize + Utils.spToPx(question.getContext(), getTextSizeMod()));
                    }

                    final Spannable span = (Spannable) question.getText();
                    // Colors only the prefix characters. For example, "P. " covers indices 0 to 3.
                    span.setSpan(new ForegroundColorSpan(question.getContext().getResources().getColor(R.color.accent_material_light)), 0, prefixQ.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                final TextView answer = (TextView) itemView.findViewById(R.id.noticia_detail_entrevista_cell_item_answer_text);
                if (answer != null) {
                    final String prefixA = isFirst ? "RESPUESTA. " : "R. ";
                    answer.setText(TextUtils.concat(prefixA, Html.fromHtml(answerText)), TextView.BufferType.SPANNABLE);
                    answer.setMovementMethod(LinkMovementMethod.getInstance());
                    if (hasToResizeTextSize()) {
                        answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialItemAnswerFontSize + Utils.spToPx(answer.getContext(), getTextSizeMod()));
                    }

                    final Spannable span = (Spannable) answer.getText();
                    span.setSpan(new ForegroundColorSpan(answer.getContext().getResources().getColor(R.color.accent_material_light)), 0, prefixA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The answer prefix also gets bold style and a font-family span, while the
                    // question prefix is only colored.
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, prefixA.length(), 0);

                    span.setSpan(new TypefaceSpan("heebo_bold"), 0, prefixA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                mEntrevistaContainer.addView(itemView);
            }
        }
    }
}
