package com.ue.projects.framework.uegraphs.listeners;

/** Told which area (province id) of a UEMapGraphView was tapped. */
public interface OnClickAreaListener {
    void onClickArea(String areaId);
}
