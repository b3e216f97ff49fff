/*
 * STAND-IN for the ByteDance AppLog SDK (com.bytedance.applog), which no package registry serves.
 * It holds only the members that com.melredor.sdk.solnomex.ManweiSDK calls, with the signatures
 * those calls need. It sends nothing: AppLog keeps what it is told and writes it to
 * android.util.Log under the tag "AppLog", so a run shows the init, user id and the register and
 * purchase events. Put the real SDK in place of this stubs/ source root for a release build.
 */
package com.bytedance.applog;

public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    /** The device OAID as handed to the observer. */
    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
