/*
 * Builds a small dialog entirely in code: a vertical LinearLayout holding a bold title, a message
 * and an OK button. The two text views are filled after construction through setTextTitle and
 * setText, and the button dismisses the dialog.
 */
package com.ue.projects.framework.uecomponents.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Informative dialog: a title, a message and an accept button that closes it. */
public class UEDialogModal extends Dialog {

    private final TextView titleView;
    private final TextView textView;

    public UEDialogModal(Context context) {
        super(context);
        // Removing the title bar must happen before setContentView below, because a window feature
        // can't be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels, so at density 2.0 the padding is 32 px. The message gets half
        // of that above and below it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);

        textView = new TextView(context);
        textView.setPadding(0, pad / 2, 0, pad / 2);
        content.addView(textView);

        Button accept = new Button(context);
        accept.setText(android.R.string.ok);
        accept.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button is only as wide as its text, so END gravity places it at the trailing edge of
        // the column.
        params.gravity = Gravity.END;
        content.addView(accept, params);

        setContentView(content);
    }

    public void setTextTitle(String title) {
        titleView.setText(title);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
