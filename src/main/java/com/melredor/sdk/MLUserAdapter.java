/*
 * Lets a user plugin extend one class and override only the calls it handles; every other MLUser
 * call reaches an empty body and does nothing.
 */
package com.melredor.sdk;

/**
 * MLUser with empty bodies; a user plugin overrides what it supports.
 */
public abstract class MLUserAdapter implements MLUser {

    /**
     * Answers false for every name, so no method is reported as supported, even one a subclass
     * implements, unless the subclass overrides this too.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String extInfo) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void submitExtraData(MLUserExtraData extraData) {
    }

    @Override
    public void customExtraData(String data) {
    }

    @Override
    public void customAdExtraData(MLAdData adData) {
    }

    @Override
    public void loginResponse(String response) {
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public void realNameRegister(MLRealNameInfoListener listener) {
    }

    @Override
    public void showAccountCenter() {
    }
}
