/*
 * STAND-IN for the ByteDance AppLog SDK (com.bytedance.applog), which no package registry serves.
 * It holds only the members that com.melredor.sdk.solnomex.ManweiSDK calls, with the signatures
 * those calls need. It sends nothing: AppLog keeps what it is told and writes it to
 * android.util.Log under the tag "AppLog", so a run shows the init, user id and the register and
 * purchase events. Put the real SDK in place of this stubs/ source root for a release build.
 */
package com.bytedance.applog;

public class InitConfig {
    final String aid;
    final String channel;
    int uriConfig;
    ILogger logger;
    boolean enablePlay;
    boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "aid=" + aid + " channel=" + channel + " uriConfig=" + uriConfig
                + " enablePlay=" + enablePlay + " autoStart=" + autoStart;
    }
}
