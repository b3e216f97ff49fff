/*
 * Lazily created singleton that forwards login, logout, switch-login, payment, exit and
 * custom-data events to the data-report plugin built by MLPluginFactory. init must run first.
 * Until it sets reporting, or when the factory returns null, every forward does nothing and
 * isSupport returns false. UMLUser asks isSupport with the matching method name before each
 * forward.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLConstants;
import com.melredor.sdk.MLDataReporting;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLUserExtraData;

public class MLDataReport {

    public MLDataReporting reporting;
    /**
     * Created on the first getInstance call, without locking.
     */
    public static MLDataReport instance;

    public static MLDataReport getInstance() {
        if (instance == null) {
            instance = new MLDataReport();
        }
        return instance;
    }

    /**
     * 提交自定义信息.
     *
     * @param data 自定义信息, 自定义信息应该是一个字典信息的 JSON 字符串, 如 {"name":"aa","score":13,"strength":2}
     */
    public void customExtraData(String data) {
        if (reporting == null)
            return;

        this.reporting.customExtraData(data);
    }

    /**
     * Returns false when no plugin is loaded, which stops UMLUser from forwarding any event.
     */
    public boolean isSupport(String functionName) {

        if (reporting == null)
            return false;

        return this.reporting.isSupportMethod(functionName);
    }

    public void pay(MLPayParams params) {

        if (reporting == null)
            return;

        this.reporting.pay(params);
    }

    public void submitExtraData(MLUserExtraData data) {

        if (reporting == null)
            return;

        this.reporting.submitExtraData(data);
    }

    /**
     * exit 游戏退出的时调用.
     */
    public void exit() {
        if (reporting == null)
            return;

        this.reporting.exit();
    }

    /*
    * 向数据上报插件提交登录事件
    * */
    public void login() {
        if (null == reporting) {
            return;
        }

        this.reporting.login();
    }

    public void loginResponse(String aResponse) {
        if (null == reporting) {
            return;
        }

        this.reporting.loginResponse(aResponse);
    }

    public void logout() {
        if (null == reporting) {
            return;
        }

        this.reporting.logout();
    }

    public void switchLogin() {
        if (null == reporting) {
            return;
        }

        this.reporting.switchLogin();
    }

    /**
     * Replaces any earlier plugin. A null result turns every later forward into a no-op.
     */
    public void init() {
        this.reporting = (MLDataReporting) MLPluginFactory.getInstance()
                .initPlugin(MLConstants.PLUGIN_TYPE_DATAREPORT);
    }
}
