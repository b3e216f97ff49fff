/*
 * Declares the account operations a user plugin offers the SDK: several ways to log in, account
 * switching, logout and exit, role and ad data, gift codes, real-name registration and the account
 * centre.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：用户专用接口
 * </p>
 */
public interface MLUser extends MLPlugin {
    /**
     * Implicitly static final. User plugins are type 1.
     */
    int userType = MLConstants.PLUGIN_TYPE_USER;

    public void login();

    public void loginCustom(String extInfo);

    public void switchLogin();

    public void logout();

    public void exit();

    public void submitExtraData(MLUserExtraData extraData);

    public void customExtraData(String data);

    public void customAdExtraData(MLAdData adData);

    public void loginResponse(String response);

    public void postGiftCode(String giftCode);

    public void realNameRegister(MLRealNameInfoListener listener);

    public void showAccountCenter();
}
