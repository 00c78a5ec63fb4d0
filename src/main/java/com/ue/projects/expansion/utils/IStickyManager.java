/*
 * Contract for one sticky ad slot. The caller chooses its UEAdItem directly or from parsed items,
 * binds views through init, loads it, and asks whether it is set, loaded or matches a requested
 * item.
 */
package com.ue.projects.expansion.utils;

import android.view.View;

import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;

import java.util.List;

public interface IStickyManager {
    void setHuecoSticky(UEAdItem ueAdItem);

    void setFixedPosition(List<UEAdItem> parsedAdItems);

    void init(View parentView);

    void loadSticky();

    boolean isStickyInitialized();

    boolean isStickyLoaded();

    boolean isAdUnitSticky(UEAdItem ueAdItemToRequest);
}
