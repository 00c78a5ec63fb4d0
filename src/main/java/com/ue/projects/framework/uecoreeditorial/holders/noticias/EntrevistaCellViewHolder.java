/*
 * Shows one interview question and its answer: each bind empties the container found once in the
 * constructor and adds a single row from getItemLayout. The question and answer are set through
 * customSetText. Base font sizes come from a detached sample row read in the constructor, and the
 * shared size modifier is added to them on every bind while hasToResizeTextSize returns true.
 * recycleHolder clears the row when the holder is recycled.
 */
package com.ue.projects.framework.uecoreeditorial.holders.noticias;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntrevistaPreguntaRespuesta;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

/**
 * A question and its answer in an interview: one row of {@link #getItemLayout()} in
 * {@link #mEntrevistaContainer}.
 */
public class EntrevistaCellViewHolder extends UEViewHolder {

    protected LinearLayout mEntrevistaContainer;
    protected float initialItemQuestionFontSize;
    protected float initialItemAnswerFontSize;

    public EntrevistaCellViewHolder(View itemView) {
        super(itemView);
        // Looked up once; if the layout has no such id this stays null and every bind returns
        // without drawing.
        mEntrevistaContainer = DetailCellViews.container(itemView, R.id.ue_detail_entrevista_container);
        // A detached sample, used only to read the base text sizes of the question and answer
        // views.
        View sample = LayoutInflater.from(itemView.getContext()).inflate(getItemLayout(), null);
        initialItemQuestionFontSize = DetailCellViews.textSize((TextView) sample.findViewById(R.id.noticia_detail_entrevista_cell_item_question_text));
        initialItemAnswerFontSize = DetailCellViews.textSize((TextView) sample.findViewById(R.id.noticia_detail_entrevista_cell_item_answer_text));
    }

    public static int getTextSizeMod() {
        return DetailCellViews.getTextSizeMod();
    }

    protected boolean hasToResizeTextSize() {
        return true;
    }

    /** Layout of one question/answer: TextViews noticia_detail_entrevista_cell_item_question_text/_answer_text. */
    protected int getItemLayout() {
        return R.layout.ue_cell_entrevista_item;
    }

    public void onBindViewHolderEntrevistaCell(int position, CMSCell cell) {
        if (mEntrevistaContainer == null || !(cell instanceof ElementEntrevistaPreguntaRespuesta)) {
            return;
        }
        ElementEntrevistaPreguntaRespuesta element = (ElementEntrevistaPreguntaRespuesta) cell;
        // Only one row is ever present: clearing before adding keeps a rebound holder from
        // stacking the previous question under the new one.
        mEntrevistaContainer.removeAllViews();
        View row = LayoutInflater.from(mEntrevistaContainer.getContext()).inflate(getItemLayout(), mEntrevistaContainer, false);
        bind((TextView) row.findViewById(R.id.noticia_detail_entrevista_cell_item_question_text), element.getQuestion(), initialItemQuestionFontSize);
        bind((TextView) row.findViewById(R.id.noticia_detail_entrevista_cell_item_answer_text), element.getAnswer(), initialItemAnswerFontSize);
        mEntrevistaContainer.addView(row);
    }

    private void bind(TextView textView, String html, float initialSize) {
        if (textView == null) {
            return;
        }
        // Unlike the support boxes, an empty question or answer is still set and its view is not
        // hidden.
        Utils.customSetText(getContext(), html, textView);
        if (hasToResizeTextSize()) {
            // The size is base plus modifier, e.g. 14 px and a 2 px modifier give 16 px, whatever
            // size the view had before.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSize + Utils.spToPx(getContext(), getTextSizeMod()));
        }
    }

    @Override
    public void recycleHolder() {
        // Null-checked because the constructor's lookup may have found no container.
        if (mEntrevistaContainer != null) {
            mEntrevistaContainer.removeAllViews();
        }
    }
}
