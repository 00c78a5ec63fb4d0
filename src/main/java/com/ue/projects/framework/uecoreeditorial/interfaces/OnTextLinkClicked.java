package com.ue.projects.framework.uecoreeditorial.interfaces;

/** A link inside a text set by Utils.customSetText was clicked. */
public interface OnTextLinkClicked {
    void onClicked(String url);
}
