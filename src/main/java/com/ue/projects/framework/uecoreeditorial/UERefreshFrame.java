package com.ue.projects.framework.uecoreeditorial;

import android.os.Bundle;

/** A container of fragments that reloads them with optional arguments. */
public interface UERefreshFrame {
    void refreshData(Bundle data);

    void refreshDataChildren(Bundle data);
}
