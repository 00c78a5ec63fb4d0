/*
 * Shows one reader comment in a thread: its order number, HTML body with tappable #N references to
 * other comments, author, date, avatar and vote counts. The bind works in a fixed sequence. It
 * sets the divider, bottom padding and keyboard-hiding taps, then the text fields and avatar, then
 * the reply, vote and report callbacks on OnComentariosReferenceListener, and calls setVotes last.
 * Because setVotes clears the vote click listeners whenever both counts are present, voting stays
 * tappable only for comments where either count is null.
 */
package com.ue.projects.expansion.holders.noticias.comentarios;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.datatypes.comentarios.CommentsItem;
import com.ue.projects.expansion.datatypes.comentarios.CommentsReferencesItem;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.expansion.views.CircleTransform;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;

import java.util.Locale;

public class ComentariosDetailItemViewHolder extends UEViewHolder {

    /**
     * Same view as itemView, kept so the bind can change its padding and divider.
     */
    private View mItemView;
    private TextView mComentariosOrder;
    private TextView mComentariosBody;
    private TextView mComentariosUserName;
    private TextView mComentariosDate;
    private TextView mComentariosPositivos;
    private TextView mComentariosNegativos;
    private TextView mLetraAvatar;
    private ImageView mAvatarImage;
    private Button mAnswerButton;
    private LinearLayout mValoracionComentarios;
    private ImageView imgPositive;
    private ImageView imgNegative;
    private View mReportButton;


    private ComentariosDetailItemViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;

        mComentariosOrder = itemView.findViewById(R.id.comentarios_detail_cell_order);
        mComentariosBody = itemView.findViewById(R.id.comentarios_detail_cell_body);
        mComentariosUserName = itemView.findViewById(R.id.comentarios_detail_cell_username);
        mComentariosDate = itemView.findViewById(R.id.comentarios_detail_cell_date);
        mComentariosPositivos = itemView.findViewById(R.id.comentarios_detail_positivos);
        mComentariosNegativos = itemView.findViewById(R.id.comentarios_detail_negativos);
        mLetraAvatar = itemView.findViewById(R.id.comentarios_detail_letra_text);
        mAvatarImage = itemView.findViewById(R.id.comentarios_detail_cell_avatar);
        mAnswerButton = itemView.findViewById(R.id.comentarios_detail_cell_answer);
        mValoracionComentarios = itemView.findViewById(R.id.comentarios_valoracion);
        imgPositive = itemView.findViewById(R.id.imgPositive);
        imgNegative = itemView.findViewById(R.id.imgNegative);
        mReportButton = itemView.findViewById(R.id.imgReport);

    }

    public static RecyclerView.ViewHolder onCreateViewHolderComentariosDetailItem(ViewGroup viewGroup) {
        ComentariosDetailItemViewHolder vh = new ComentariosDetailItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comentarios_detail_comentarios_cell, viewGroup, false));
        return vh;
    }

    public void onBindViewHolderComentariosDetailCMSItems(final CommentsItem comment, final OnComentariosReferenceListener mChangeCommentListener, boolean lastItem) {

        if(mItemView!=null) {
            // Both branches set the divider and bottom padding, so a recycled row loses last-item
            // styling. The last row gets 40dp of bottom space and no divider.
            if(lastItem) {
                mItemView.findViewById(R.id.divider_view).setVisibility(View.GONE);
                mItemView.setPadding(mItemView.getPaddingLeft(), mItemView.getPaddingTop(), mItemView.getPaddingRight(), Utils.dpToPx(getContext(), 40));
            } else {
                mItemView.setPadding(mItemView.getPaddingLeft(), mItemView.getPaddingTop(), mItemView.getPaddingRight(), 0);
                mItemView.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
            }

            // Hides the soft keyboard when the row or body is tapped, but only when the context is
            // an Activity. When nothing has focus, a new View is used so getWindowToken isn't
            // called on null.
            View.OnClickListener keyboardHide = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getContext() instanceof Activity) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View v = ((Activity)getContext()).getCurrentFocus();
                        if (v == null) {
                            v = new View(getContext());
                        }
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            };

            mItemView.setOnClickListener(keyboardHide);
            mComentariosBody.setOnClickListener(keyboardHide);

        }

        if (mComentariosOrder != null) {
            // For example, order 12 gives "#12". The reply button later reads this text back.
            mComentariosOrder.setText(String.format(Locale.getDefault(), "#%d", comment.getOrder()));
        }

        setBodyText(comment, mChangeCommentListener);

        if (mComentariosUserName != null) {
            mComentariosUserName.setText(comment.getUser());
        }

        if (mComentariosDate != null) {
            // Joins date and time as "date | time horas".
            mComentariosDate.setText(String.format(Locale.getDefault(),"%s | %s horas", comment.getDate(), comment.getTime()));
        }

        if (mAvatarImage != null) {
            // Cancels any pending load for this view, so a late result for a previously bound
            // comment can't land in it. Both avatar views then start hidden.
            Picasso.get().cancelRequest(mAvatarImage);
            mAvatarImage.setImageDrawable(null);
            mAvatarImage.setVisibility(View.INVISIBLE);
            mLetraAvatar.setVisibility(View.INVISIBLE);
            // SVG avatars are not loaded. A letter avatar is drawn instead, using the upper-cased
            // first character of the user name on a circle drawable; "maria" shows "M".
            if(comment.getAvatar().endsWith(".svg")) {
                mLetraAvatar.setVisibility(View.VISIBLE);
                mAvatarImage.setVisibility(View.VISIBLE);

                String letter = comment.getUser().substring(0,1).toUpperCase();
                mLetraAvatar.setText(letter);

                mAvatarImage.setImageResource(R.drawable.expansion_avatar_letter_circle);
            } else if(!TextUtils.isEmpty(comment.getAvatar())){
                // A non-empty, non-SVG URL is loaded as a circle at 500px width, with height 0 so
                // Picasso keeps the aspect ratio. On failure a fallback circle is shown. An empty
                // URL leaves both views hidden.
                Picasso.get().load(comment.getAvatar()).transform(new CircleTransform()).resize(500, 0 ).into(mAvatarImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        mAvatarImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        mAvatarImage.setVisibility(View.VISIBLE);
                        mAvatarImage.setImageResource(R.drawable.ue_avatar_letter_circle);
                    }
                });
            }
        }

        if (mAnswerButton != null) {
            // The reply text is built from the displayed views. User "ana" with order 7 gives
            // "@ana #7".
            mAnswerButton.setOnClickListener(view -> mChangeCommentListener.onResponseClick(
                "@" + mComentariosUserName.getText().toString() + " " + mComentariosOrder.getText().toString()
            ));
        }

        if (imgPositive != null) {
            // These vote listeners survive only if setVotes takes its null-count branch.
            imgPositive.setOnClickListener(view -> mChangeCommentListener.onVote(comment.getId(), true));
        }

        if (imgNegative != null) {
            imgNegative.setOnClickListener(view -> mChangeCommentListener.onVote(comment.getId(), false));
        }

        if (mReportButton != null) {
            mReportButton.setOnClickListener(view -> mChangeCommentListener.onReport(comment.getId()));
        }

        setVotes(comment, mComentariosPositivos, mComentariosNegativos);
    }

    /**
     * Turns each reference's "#order" tag in the body into a link that opens the reference body
     * through onShowReferenceDialog. Only the first standalone occurrence of each tag is linked.
     * References whose tag isn't found stay plain.
     */
    private  void setBodyText(final CommentsItem item, final OnComentariosReferenceListener listener) {
        if (mComentariosBody != null) {
            Spanned body = Html.fromHtml(item.getBody(), Html.FROM_HTML_MODE_COMPACT);
            SpannableString ss = new SpannableString(body);

            for (int i = 0; i < item.getReferences().size(); i++) {
                final CommentsReferencesItem referencesItem = item.getReferences().get(i);
                String tag = "#" + referencesItem.getOrder();
                int start = ss.toString().indexOf(tag);
                // Skips matches followed by a digit, so reference 1 doesn't link inside "#12". In
                // "see #12 and #1", "#1" first matches at index 4 ('2' follows), then at 12. That
                // is the end of the text, so the loop stops and the span is [12,14). The length
                // check keeps charAt in range.
                while (start >= 0 && start + tag.length() < ss.length() && Character.isDigit(ss.charAt(start + tag.length()))) {
                    start = ss.toString().indexOf(tag, start + 1);
                }
                int end = start + ("#" + referencesItem.getOrder()).length();

                // Clamps end to the text length before the span is set.
                if(end > ss.toString().length()) {
                    end = ss.toString().length();
                }

                // Only link references that actually appear in the body
                if (start >= 0 && start < end) {

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if(listener != null) {
                                listener.onShowReferenceDialog(referencesItem.getBody());
                            }
                        }
                    };
                    ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            mComentariosBody.setMovementMethod(LinkMovementMethod.getInstance());
            mComentariosBody.setText(ss);
        }

    }

    /**
     * Starts both icons inactive so a recycled row doesn't keep another comment's state. When
     * either count is null, both counts are hidden and the click listeners are left in place.
     */
    private void setVotes(CommentsItem comment, TextView votos_positivos_text, TextView votos_negativos_text) {
        imgPositive.setImageResource(R.drawable.like);
        imgNegative.setImageResource(R.drawable.unlike);

        if (comment.getPositiveVotes() == null || comment.getNegativeVotes() == null) {
            votos_positivos_text.setVisibility(View.INVISIBLE);
            votos_negativos_text.setVisibility(View.INVISIBLE);
        } else {
            votos_positivos_text.setText(comment.getPositiveVotes());
            votos_negativos_text.setText(comment.getNegativeVotes());
            votos_positivos_text.setVisibility(View.VISIBLE);
            votos_negativos_text.setVisibility(View.VISIBLE);

            // With counts present, exactly one icon is switched to active: like when
            // isPositiveVoted is true, otherwise unlike.
            if(comment.isPositiveVoted()) {
                imgPositive.setImageResource(R.drawable.like_active);
            } else {
                imgNegative.setImageResource(R.drawable.unlike_active);

            }

            // Clears the vote listeners set during this bind, so a comment with counts can't be
            // voted again from this row.
            if(imgPositive!=null){
                imgPositive.setOnClickListener(null);
            }

            if(imgNegative!=null) {
                imgNegative.setOnClickListener(null);
            }
            // Padding values are in pixels, so the 8 is not scaled for density.
            mValoracionComentarios.setPadding(0,0,8,0);
        }
    }

    @Override
    public boolean hasToPreload() {
        return false;
    }

    /**
     * Nothing is released here. Any pending avatar load is cancelled at the next bind instead.
     */
    @Override
    public void recycleHolder() {
    }

    /**
     * Callbacks the host implements. This holder triggers reference dialogs, votes, reports and
     * replies. It does not call onScrollTop.
     */
    public interface OnComentariosReferenceListener {
        void onShowReferenceDialog(String reference);
        void onVote(String commentId, boolean positiveVote);
        void onReport(String commentId);
        void onResponseClick(String response);
        void onScrollTop();
    }

}
