/*
 * Receives the loaded product list, or an error signal instead.
 */
package com.ue.projects.expansion.purchases;

import java.util.List;

public interface ProductsCallback {
    void onInventoryLoaded(List<ISkuItem> items);
    void onError();
}
