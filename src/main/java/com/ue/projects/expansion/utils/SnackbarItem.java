/*
 * Mutable pair of strings. SnackbarManager shows the title as the snackbar text and copies the
 * params to the clipboard when that text is tapped.
 */
package com.ue.projects.expansion.utils;

public class SnackbarItem {
    private String mTitle;
    private String mParams;

    public SnackbarItem(String title, String params) {
        this.mTitle = title;
        this.mParams = params;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
    }
}
