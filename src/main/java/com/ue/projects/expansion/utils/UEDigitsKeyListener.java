/*
 * Key listener that limits a text field to digits, optionally with one comma as the decimal
 * separator. getAcceptedChars gives DigitsKeyListener's filter its character set. In decimal mode,
 * filter adds a second pass that removes any comma that would make the text hold more than one.
 * getInstance caches one plain and one decimal instance, while the String overload builds a new
 * listener with a custom character set.
 */
package com.ue.projects.expansion.utils;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Display a numeric only soft keyboard.
 */
public class UEDigitsKeyListener extends DigitsKeyListener {

    private static final char[] CHARACTERS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    private static final char[] CHARACTERS_DECIMAL = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ','
    };

    /**
     * Index 0 holds the plain listener and index 1 the decimal one, each created on first request.
     */
    private static UEDigitsKeyListener[] sInstance = new UEDigitsKeyListener[2];

    private boolean mDecimal;
    private char[] mAccepted;

    private static final int DECIMAL = 1;

    public UEDigitsKeyListener() {
        this(false);
    }

    public UEDigitsKeyListener(boolean decimal) {
        super();
        mDecimal = decimal;
        mAccepted = decimal ? CHARACTERS_DECIMAL : CHARACTERS;
    }

    @Override
    protected char[] getAcceptedChars() {
        return mAccepted;
    }

    /**
     * @return a DigitsKeyListener that accepts the digits 0 through 9.
     */
    public static UEDigitsKeyListener getInstance() {
        return getInstance(false);
    }

    /**
     * @return a DigitsKeyListener that accepts the digits 0 through 9,
     * plus ',' as decimal separator if <code>decimal</code> is true.
     */
    public static UEDigitsKeyListener getInstance(boolean decimal) {
        int kind = decimal ? 1 : 0 ;

        if (sInstance[kind] != null)
            return sInstance[kind];

        sInstance[kind] = new UEDigitsKeyListener(decimal);
        return sInstance[kind];
    }

    /**
     * The listener built here is not decimal, so only the base filter runs even if accepted
     * contains ','. It is not cached.
     */
    public static UEDigitsKeyListener getInstance(String accepted) {
        UEDigitsKeyListener dim = new UEDigitsKeyListener();

        dim.mAccepted = new char[accepted.length()];
        accepted.getChars(0, accepted.length(), dim.mAccepted, 0);

        return dim;
    }

    /**
     * The decimal flag asks the keyboard for decimal number entry.
     */
    public int getInputType() {
        if (mDecimal) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else {
            return InputType.TYPE_CLASS_NUMBER;
        }
    }

    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The base filter drops characters outside getAcceptedChars and returns null when the
        // input is unchanged. If it changed anything, the rest works on its output.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        if (!mDecimal)
            return out;

        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        // A deletion, or input the base filter emptied, has no characters to check.
        if (end - start == 0) {
            return source;
        }

        // Looks for a comma in dest outside the replaced range dstart to dend. Text being replaced
        // does not count, so replacing the old comma allows a new one.
        int decimal = -1;
        int dlen = dest.length();

        /*
         * Find out if the existing text has a ',' character.
         */

        for (int i = 0; i < dstart; i++) {
            char c = dest.charAt(i);

            if (isDecimalPointChar(c)) {
                decimal = i;
            }
        }

        for (int i = dend; i < dlen; i++) {
            char c = dest.charAt(i);

            if (isDecimalPointChar(c)) {
                decimal = i;
            }
        }

        SpannableStringBuilder stripped = null;

        /*
         * Walk the source backwards so that deleting extra separators
         * keeps the indices of earlier characters valid.
         */
        for (int i = end - 1; i >= start; i--) {
            char c = source.charAt(i);

            boolean notvalid = false;

            // Because the walk goes backwards, the last comma in the source is kept when dest has
            // none. For example, dest "12" and source ",5," keep index 2, delete index 0, and
            // insert "5,". decimal mixes dest and source indexes, but it is only tested for being
            // non-negative.
            if (isDecimalPointChar(c)) {
                if (decimal >= 0) {
                    notvalid = true;
                } else {
                    decimal = i;
                }
            }

            if (notvalid) {
                // For example, typing ',' into "3,1" returns "" and nothing is inserted.
                if ((end - start) == 1) {
                    // You typed a single invalid character

                    return "";
                }

                if (stripped == null) {
                    stripped = new SpannableStringBuilder(source, start, end);
                }
                // Offsets are relative to start because stripped copies only the source range from
                // start to end.
                stripped.delete(i - start, i + 1 - start);
            }
        }

        // Otherwise the base filter's output is returned; null accepts the source unchanged.
        if (stripped != null) {
            return stripped;
        }

        if (out != null) {
            return out;
        } else {
            return null;
        }
    }

    private static boolean isDecimalPointChar(final char c) {
        return (c == ',');
    }
}
