/*
 * Static helpers for comment screens. They build a timestamp from separate date and time numbers,
 * read JSON strings without returning null, convert dp to pixels, and compose a drawable with text
 * centred over a resource image. getCircleDrawableWithText is the only caller of the private
 * text-bitmap builder.
 */
package com.ue.projects.expansion.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ComentariosUtils {

    /**
     * Numbers are formatted without zero padding, and SimpleDateFormat still parses them. For
     * example, 9, 5, 1, 2 and a year give "9:5 1/2/<year>". month is 1-based because it is read by
     * MM. The result is in the default time zone.
     */
    public static long getTimestamp(int hora, int minutos, int day, int month, int year) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());
        String date = String.format(Locale.getDefault(), "%d:%d %d/%d/%d", hora, minutos, day, month, year);
        return dateFormat.parse(date).getTime();
    }

    /**
     * isNull is true both for a missing key and for JSON null, so both give "". Without this
     * check, org.json's optString would return the text "null" for a JSON null value.
     */
    public static String optString(final JSONObject object, final String key) {
        if (object.isNull(key)) return "";
        return object.optString(key);
    }

    /**
     * The default is used whenever the value is empty, including when the key holds an empty
     * string.
     */
    public static String optString(final JSONObject object, final String key, final String defaultValue) {
        final String value = optString(object, key);
        return !value.equals("") ? value : defaultValue;
    }

    /**
     * The cast truncates toward zero. For example, 5 dp at density 2.75 gives 13.75, returned as
     * 13.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Layers are drawn in array order, so the text bitmap is painted on top of the resource
     * drawable.
     */
    public static Drawable getCircleDrawableWithText(Context context, int drawableResource, String text, Typeface typeface, int textColorRes, int textSizeSp) {
        Drawable[] drawArray = {ContextCompat.getDrawable(context, drawableResource),
                getDrawableText(context, text, typeface, textColorRes, textSizeSp)};

        return new LayerDrawable(drawArray);
    }

    /**
     * Draws the text on a square bitmap 48 dp wide, or 100 px if that conversion gives zero or
     * less. A null typeface becomes bold default. The sp size is multiplied by screen density.
     */
    private static Drawable getDrawableText(Context context, String text, Typeface typeface, int textColorRes, int textSizeSp) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int size = Utils.dpToPx(context, 48);
        if (size <= 0) {
            size = 100;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (typeface == null) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }
        paint.setTypeface(typeface);
        // paint defines the text color and size
        paint.setColor(ContextCompat.getColor(context, textColorRes));
        paint.setTextSize((int) (textSizeSp * scale));

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x centres the text bounds horizontally, and y is the baseline that centres them
        // vertically. For example, on a 132 px bitmap with 40x30 bounds, x = 46 and y = 81.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

}
