package com.ue.projects.framework.uecoreeditorial.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEConfig;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.interfaces.OnTextLinkClicked;
import com.ue.projects.framework.uecoreeditorial.utils.chrometab.CustomTabActivityHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Static helpers of the framework: views, units, links, dates and theme. */
public class Utils {

    private static final long MULTI_CLICK_DELAY_MS = 1000;
    private static final String PREF_SYSTEM_THEME = "system_theme";
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"};

    /** Shows {@code show} and hides (GONE) every view of {@code hide}; null views are skipped. */
    public static void changeVisibility(Context context, View show, View... hide) {
        if (show != null) show.setVisibility(View.VISIBLE);
        if (hide != null) {
            for (View view : hide) {
                if (view != null) view.setVisibility(View.GONE);
            }
        }
    }

    /** Disables the clicked view for a second, so a double tap does not act twice. */
    public static void preventMultiClick(final View view) {
        if (view == null) return;
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), MULTI_CLICK_DELAY_MS);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, int sp) {
        return spToPx(context, (float) sp);
    }

    /** Sets HTML {@code html} on {@code textView}; its links go to the activity when it routes them (an
     *  {@link OnTextLinkClicked}), else they open in the browser. */
    public static void customSetText(Context context, String html, TextView textView) {
        customSetText(context, html, textView, context instanceof OnTextLinkClicked ? (OnTextLinkClicked) context : null);
    }

    /**
     * Sets HTML {@code html} on {@code textView} with clickable links; with a {@code listener} a
     * click on a link goes to it instead of the browser.
     */
    public static void customSetText(Context context, String html, TextView textView, final OnTextLinkClicked listener) {
        if (textView == null) return;
        if (TextUtils.isEmpty(html)) {
            textView.setText("");
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        if (listener != null) {
            for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        listener.onClicked(span.getURL());
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** True when the master lists {@code url} among the links shown in the in-app web view. */
    public static boolean checkUrlOpenInWebInternally(Context context, String url) {
        return matchesAny(url, config(context) != null ? config(context).getOpenInWebInternally() : null);
    }

    /** True when the master lists {@code url} among the links sent to the browser. */
    public static boolean checkUrlOpenInWebExternally(Context context, String url) {
        return matchesAny(url, config(context) != null ? config(context).getOpenInWebExternally() : null);
    }

    /** True when the master lists {@code url} among the links that leave an embedded web section. */
    public static boolean checkLinkEmbeddedWebViewExternally(Context context, String url) {
        return matchesAny(url, config(context) != null ? config(context).getEmbeddedWebViewExternally() : null);
    }

    private static UEConfig config(Context context) {
        return UEMaster.getMaster(context).getmConfig();
    }

    private static boolean matchesAny(String url, List<String> fragments) {
        if (TextUtils.isEmpty(url) || fragments == null) return false;
        for (String fragment : fragments) {
            if (url.contains(fragment)) return true;
        }
        return false;
    }

    /** Opens {@code url} in another app (the browser). */
    public static void openExternally(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // no app can open it
        }
    }

    public static void openOnChromeCustomTab(Activity activity, String url, CustomTabActivityHelper.CustomTabFallback fallback) {
        openOnChromeCustomTab(activity, url, 0, fallback);
    }

    /** Opens {@code url} in a Custom Tab with the toolbar colour {@code colorRes} (see CustomTabActivityHelper). */
    public static void openOnChromeCustomTab(Activity activity, String url, int colorRes, CustomTabActivityHelper.CustomTabFallback fallback) {
        if (TextUtils.isEmpty(url)) return;
        CustomTabActivityHelper.openCustomTab(activity, Uri.parse(UEMaster.fixURLWithReplacementDomains(url)), colorRes, fallback);
    }

    /**
     * "HH:mm" of a CMS date ("yyyy-MM-dd'T'HH:mm:ssZ"); with {@code dayIfNotToday} a date of
     * another day is given as "dd/MM HH:mm". Empty when the date cannot be read.
     */
    public static String getHoraUltimaHora(String publishedAt, boolean dayIfNotToday) {
        Date date = parseDate(publishedAt);
        if (date == null) return "";
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        String pattern = dayIfNotToday && !isToday ? "dd/MM HH:mm" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) return null;
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException ignored) {
                // next format
            }
        }
        return null;
    }

    /**
     * URL of the image to keep for {@code image} (the master's domain replacements applied); ""
     * when it has none. {@code thumbnail} asks for the list-size variant, which is the same URL.
     */
    public static String getPhantomImage(Context context, MultimediaImage image, boolean thumbnail) {
        if (image == null || TextUtils.isEmpty(image.getUrl())) return "";
        return UEMaster.fixURLWithReplacementDomains(image.getUrl());
    }

    /** Theme chosen by the user (pref "system_theme": 0 system, 1 dark, 2 light), -1 if none. */
    public static int getAppTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SYSTEM_THEME, -1);
    }

    /** True when the system is in dark mode. */
    public static boolean getSystemIsDarkTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
