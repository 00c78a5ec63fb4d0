package com.ue.projects.framework.ueanalitica.interfaces;

/** Login-state source handed to a tracker (the app declares no callbacks on it). */
public interface UETrackerListener {
}
