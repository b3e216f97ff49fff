/*
 * Contract for data-report plugins, tagged with type 7. It covers the account lifecycle, payment
 * and extra role data, plus a free-form string hook for custom reports.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：数据上报接口
 * </p>
 */

public interface MLDataReporting extends MLPlugin {
    int dataReportType = MLConstants.PLUGIN_TYPE_DATAREPORT;

    /**
     * 数据汇报登录接口调用
     * */
    public void login();
    /**
     * 数据汇报退出接口调用
     * */
    public void exit();
    /**
     * 数据汇报注销接口调用
     * */
    public void logout();
    /**
     * 数据汇报登录响应接口调用
     * */
    public void loginResponse(String loginResult);
    /**
     * 数据汇报切换登录接口调用
     * */
    public void switchLogin();
    /**
     * 数据汇报支付接口调用
     * */
    public void pay(MLPayParams params);
    /**
     * 数据汇报提交额外数据接口调用
     * */
    public void submitExtraData(MLUserExtraData userExtraData);
    /**
     * 数据汇报自定义额外数据上报接口
     * */
    public void customExtraData(String arg);
}
