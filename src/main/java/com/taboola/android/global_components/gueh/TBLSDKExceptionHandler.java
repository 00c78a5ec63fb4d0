/*
 * Decides whether an uncaught throwable came from SDK code and, if so, reports it through the
 * network manager's Kusto and Kibana handlers. isHandling scans the stack frames of the throwable
 * and its whole cause chain. handle picks one action per destination, and handleCrashAction posts
 * each report to a dedicated background looper. The caller then blocks on a latch until every
 * report finishes or five seconds pass. Kusto is always reported, while Kibana is skipped when the
 * crash matches the message and stack trace saved in shared preferences after the last successful
 * Kibana report.
 */
package com.taboola.android.global_components.gueh;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.taboola.android.Taboola;
import com.taboola.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.taboola.android.global_components.network.TBLNetworkManager;
import com.taboola.android.global_components.network.handlers.TBLKibanaHandler;
import com.taboola.android.global_components.network.handlers.TBLKustoHandler;
import com.taboola.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.taboola.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.taboola.android.utils.TBLLogger;
import com.taboola.android.utils.TBLSharedPrefUtil;
import com.taboola.android.utils.network.TBLKibanaUtils;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TBLSDKExceptionHandler extends TBLExceptionHandler {

    private static final String TAG = TBLSDKExceptionHandler.class.getSimpleName();

    private static final String TABOOLA_SDK_PKG = "com.taboola.android";
    private static final String TABOOLA_SDK_PLUS_PKG = "com.taboola.android.plus";
    private static final String TABOOLA_SDK_VERTICAL_PKG = "com.taboola.android.vertical";
    /**
     * Upper bound on how long the calling thread waits in handleCrashAction; reports still pending
     * after it are not waited for.
     */
    private static final int REPORT_TIMEOUT = 5; // seconds

    /**
     * Bound to the looper of a thread started in the constructor; both send methods post their
     * network work here so it runs off the thread that waits on the latch.
     */
    private final Handler mHandler;
    private final TBLKustoHandler mTBLKustoHandler;
    private final TBLKibanaHandler mTBLKibanaHandler;
    private Context mContext;
    private TBLNetworkManager mTBLNetworkManager;

    /**
     * Source-only int constants naming what to do for each destination; every value passed to
     * handleCrashAction accounts for exactly one latch count.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTIONS {
        int KUSTO = 0;
        int KIBANA = 1;
        int NOTHING = -1;
    }

    public TBLSDKExceptionHandler(Context context, TBLNetworkManager networkManager) {
        mContext = context;
        mTBLNetworkManager = networkManager;
        Looper looper = createReportLooper();
        mHandler = new Handler(looper);
        // Both handlers are fetched once, so the network manager must already provide them when
        // this constructor runs.
        mTBLKustoHandler = mTBLNetworkManager.getKustoHandler();
        mTBLKibanaHandler = mTBLNetworkManager.getKibanaHandler();
    }

    private Looper createReportLooper() {
        HandlerThread catcherHandler = new HandlerThread("SDKExceptionHandler");
        catcherHandler.start();

        return catcherHandler.getLooper();
    }

    /*---------------------------------------------------------Handler of the crashes---------------------------------------------------------*/
    @Override
    public boolean isHandling(Throwable throwable) {
        // The top-level frames go into a growable list because the frames of each cause are
        // appended after them.
        ArrayList<StackTraceElement> stackTraceElements = new ArrayList<StackTraceElement>(Arrays.asList(throwable.getStackTrace()));
        // Walks the cause chain to its end, so an SDK frame inside any nested cause also counts.
        while(throwable.getCause()!=null){
            stackTraceElements.addAll(Arrays.asList(throwable.getCause().getStackTrace()));
            throwable = throwable.getCause();
        }
        return searchElementsForPackageName(stackTraceElements);
    }

    private boolean searchElementsForPackageName(ArrayList<StackTraceElement> stackTraceElements) {
        for (StackTraceElement element : stackTraceElements) {
            String className = element.getClassName();
            if (!TextUtils.isEmpty(className)) {
                // Substring match: a class such as com.taboola.android.TBLClassicUnit returns
                // true, while com.taboola.android.plus.X or com.taboola.android.vertical.Y is
                // skipped and the scan goes on; frames with empty class names are ignored.
                if (className.contains(TABOOLA_SDK_PKG) && !(className.contains(TABOOLA_SDK_PLUS_PKG) || className.contains(TABOOLA_SDK_VERTICAL_PKG))) {
                    return true;
                }
            }
        }
        // No qualifying frame, including an empty trace, yields false.
        return false;
    }

    @Override
    public void handle(Throwable throwable) {
        String msg = throwable.getLocalizedMessage();
        TBLLogger.e(TAG, "Exception message: " + msg);
        // Always passes two actions, KUSTO and then KIBANA or NOTHING, so the latch in
        // handleCrashAction starts at two.
        handleCrashAction(throwable, shouldSendCrashReportToKusto(), shouldSendCrashReportToKibana(throwable));
    }

    /**
     * This function gets throwable, and several actions to execute.
     * It waits for all action to finish their work or waits 5 seconds in case latch it can't be release.
     */
    private void handleCrashAction(Throwable throwable, @ACTIONS int... actions) {
        // An empty varargs array returns at once, without creating a latch or waiting.
        if (actions.length == 0) {
            return;
        }

        // One count per action; NOTHING and unknown values count down immediately, while each send
        // counts down only from its response or error callback.
        final CountDownLatch latch = new CountDownLatch(actions.length);
        for (int action : actions) {
            switch (action) {
                case ACTIONS.NOTHING:
                    latch.countDown();
                    break;
                case ACTIONS.KIBANA:
                    sendExceptionToKibana(throwable, latch);
                    break;

                case ACTIONS.KUSTO:
                    sendExceptionToKusto(throwable, latch);
                    break;

                default:
                    latch.countDown();
                    break;
            }
        }

        try {
            // The boolean result is ignored, so a timeout and a completed set of reports look the
            // same to the caller; an interruption is only logged before the method returns.
            latch.await(REPORT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            TBLLogger.e(TAG, "handleCrashAction thread interrupted while waiting for report.");
        }
    }

    private
    @ACTIONS int shouldSendCrashReportToKibana(Throwable throwable) {
        int action = ACTIONS.KIBANA;
        // Reads the pair written by the Kibana success callback; traces are compared as
        // Arrays.toString of the top-level frames. Example: a crash with message m and trace T is
        // sent the first time and saved as (m, T) on success; a second identical crash yields
        // NOTHING, so only Kusto receives it.
        Pair<String, String> lastCrashDetected = TBLSharedPrefUtil.getLastCrashDetected(mContext);
        String lastMessage = lastCrashDetected.first;
        String lastStacktrace = lastCrashDetected.second;
        if (TextUtils.equals(lastMessage, throwable.getMessage()) && TextUtils.equals(lastStacktrace, Arrays.toString(throwable.getStackTrace()))) {
            action = ACTIONS.NOTHING;
        }
        return action;
    }

    private void sendExceptionToKibana(final Throwable throwable, final CountDownLatch countDownLatch) {
        TBLLogger.e(TAG, "Sending exception to Kibana. Message: " + throwable.getLocalizedMessage());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The report is built inside the runnable, on the report thread, not on the thread
                // that called handle.
                TBLGlobalExceptionTBLKibanaReport errReport = buildGlobalExceptionReport(throwable);
                mTBLKibanaHandler.sendGUEHExceptionToKibana(errReport, new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        TBLLogger.d(TAG, "sendExceptionToKibana | Exception reported, response: " + response);
                        // Recorded only in onResponse and not in onError, so a crash whose Kibana
                        // report failed is sent again the next time it occurs.
                        TBLSharedPrefUtil.setLastCrashDetected(mContext, throwable.getMessage(), Arrays.toString(throwable.getStackTrace()));
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(HttpError error) {
                        TBLLogger.e(TAG, "sendExceptionToKibana | Exception not reported, error: " + error);
                        countDownLatch.countDown();
                    }

                });
            }
        });
    }

    private TBLGlobalExceptionTBLKibanaReport buildGlobalExceptionReport(Throwable throwable) {
        String packageName = mContext.getPackageName();
        String sdkVersion = "3.4.0";
        String msg = throwable.getLocalizedMessage();
        String timestamp = TBLKibanaUtils.getISO8601currentTime();
        TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        // A null advertising id info object falls back to an empty id rather than stopping the
        // report.
        String advertisingId = advertisingIdInfo != null ? advertisingIdInfo.getAdvertisingId() : "";
        // Only the top-level throwable's frames go into the report; the cause frames that
        // isHandling scanned are left out.
        String stacktrace = Arrays.toString(throwable.getStackTrace());
        return new TBLGlobalExceptionTBLKibanaReport(packageName, msg, sdkVersion, timestamp, advertisingId, stacktrace);
    }

    private void sendExceptionToKusto(Throwable throwable, final CountDownLatch latch) {
        TBLLogger.e(TAG, "Sending exception to Kusto.  Message: " + throwable.getLocalizedMessage());
        // Unlike the Kibana path, the report is created on the calling thread before posting, and
        // no shared-preference record is written afterwards.
        final TBLGlobalExceptionTBLKustoReport exceptionReport = new TBLGlobalExceptionTBLKustoReport(throwable);

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mTBLKustoHandler.sendEventToKusto(exceptionReport, new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        TBLLogger.d(TAG, "sendExceptionToKusto | Exception reported, response: " + response);
                        latch.countDown();
                    }

                    @Override
                    public void onError(HttpError error) {
                        TBLLogger.e(TAG, "sendExceptionToKusto | Exception not reported, error: " + error);
                        latch.countDown();
                    }
                });
            }
        });
    }

    private
    @ACTIONS int shouldSendCrashReportToKusto() {
        // Kusto has no duplicate check, so every handled crash gets a Kusto report.
        return ACTIONS.KUSTO;
    }

}
