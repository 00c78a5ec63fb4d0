package com.ue.projects.framework.uegraphs.linear;

/** A label on the x axis of a UEGraphView, at a point index. */
public class UEGraphTick {

    private final float mPosition;
    private final String mTitle;

    public UEGraphTick(float position, String title) {
        this.mPosition = position;
        this.mTitle = title != null ? title : "";
    }

    public float getmPosition() {
        return mPosition;
    }

    public String getmTitle() {
        return mTitle;
    }
}
