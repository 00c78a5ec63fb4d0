/*
 * Asks the user once for data-protection consent and records it. A single shared instance holds
 * the link for more information; getInstance sets that link, while get returns the instance
 * unchanged. init reads a timestamp from the "GDPR_PREFERENCES" file and, if none is stored, shows
 * a non-cancelable dialog whose continue button stores the current time and calls the listener.
 * isConsented reads the same key.
 */
package com.ue.projects.expansion.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ue.projects.expansion.R;

import java.util.Calendar;

public class UEGDPRCompliance {

    public final static String USER_PREFS_GDPR_COMPLIANCE_KEY = "UserPrefsGDPRComplianceKey";

    private String urlInfo;

    private UEGDPRCompliance() {
    }

    public static UEGDPRCompliance getInstance(String urlInfo) {
        // Each call overwrites the link on the one shared instance, so the last link set is the
        // one init shows.
        ourInstance.urlInfo = urlInfo;
        return ourInstance;
    }

    public static UEGDPRCompliance get() {
        return ourInstance;
    }

    /**
     * Created when the class loads, so it exists before either accessor runs.
     */
    private static final UEGDPRCompliance ourInstance = new UEGDPRCompliance();

    public interface OnGDPRComplianceListener { void onGDPRConfirm(); }

    public boolean isConsented(Context context) {
        SharedPreferences muvipref = context.getSharedPreferences("GDPR_PREFERENCES", Context.MODE_PRIVATE);
        Long GDPR_preference = muvipref.getLong(USER_PREFS_GDPR_COMPLIANCE_KEY, 0);
        // A stored 0, or no value at all, means no consent; any other value is the time consent
        // was given, in milliseconds.
        return GDPR_preference != 0;
    }

    public void init(final Context context, final OnGDPRComplianceListener listener) {
        final SharedPreferences muvipref = context.getSharedPreferences("GDPR_PREFERENCES", Context.MODE_PRIVATE);
        Long GDPR_preference = muvipref.getLong(USER_PREFS_GDPR_COMPLIANCE_KEY, 0);

        // With consent already stored, init shows nothing and the listener is not called.
        if (GDPR_preference != 0)
            return;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 10, 20, 10);

        TextView infoText = new TextView(context);
        infoText.setTextColor(ContextCompat.getColor(context, R.color.gdpr_info_text));
        infoText.setLinkTextColor(ContextCompat.getColor(context, R.color.gdpr_info_link));
        infoText.setLinksClickable(true);
        // Wraps the more-info text in an anchor pointing at urlInfo; the LinkMovementMethod set
        // below makes that link respond to taps.
        String textLink = context.getString(R.string.gdpr_info)+ " <a href='" + urlInfo + "'>" + context.getString(R.string.gdpr_mas_info) + "</a>";
        infoText.setText(Html.fromHtml(textLink));
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 20, 10);
        linearLayout.addView(infoText, params);

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.gdpr_title))
                .setPositiveButton(R.string.gdpr_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = muvipref.edit();
                        // Storing the current time makes the value non-zero, which is what
                        // isConsented and init check.
                        editor.putLong(USER_PREFS_GDPR_COMPLIANCE_KEY, Calendar.getInstance().getTimeInMillis());
                        editor.apply();
                        listener.onGDPRConfirm();
                    }
                })
                .setView(linearLayout)
                .setCancelable(false)
                .create();

        alertDialog.show();

        // Buttons exist only once the dialog is shown, so the color is applied after show.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(ContextCompat.getColor(context, R.color.expansion_brown));
        }
    }
}
