/*
 * STAND-IN for the ByteDance AppLog SDK (com.bytedance.applog), which no package registry serves.
 * It holds only the members that com.melredor.sdk.solnomex.ManweiSDK calls, with the signatures
 * those calls need. It sends nothing: AppLog keeps what it is told and writes it to
 * android.util.Log under the tag "AppLog", so a run shows the init, user id and the register and
 * purchase events. Put the real SDK in place of this stubs/ source root for a release build.
 */
package com.bytedance.applog;

public final class GameReportHelper {

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.log("event register method=" + method + " success=" + isSuccess
                + " user=" + AppLog.userUniqueId);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
            int contentNumber, String paymentChannel, String currency, boolean isSuccess,
            int currencyAmount) {
        AppLog.log("event purchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount + " user=" + AppLog.userUniqueId);
    }
}
