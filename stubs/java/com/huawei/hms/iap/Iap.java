// Stand-in for Huawei HMS/HMF (not served by any registry here): only the members this app calls.
// There is no Huawei store here: every request fails with an IapApiException, so nothing is ever
// purchased and no product is offered.
package com.huawei.hms.iap;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

public final class Iap {
    /** Status code used by this stand-in for "Huawei IAP not available". */
    public static final int STATUS_UNAVAILABLE = -1;

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new UnavailableClient();
    }

    private static final class UnavailableClient implements IapClient {
        private static <T> Task<T> unavailable() {
            return Task.failed(new IapApiException(
                    new Status(STATUS_UNAVAILABLE, "Huawei IAP is not available in this build")));
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            return unavailable();
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return unavailable();
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return unavailable();
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            return unavailable();
        }
    }
}
