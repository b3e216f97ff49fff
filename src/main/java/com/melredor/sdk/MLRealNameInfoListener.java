package com.melredor.sdk;

public interface MLRealNameInfoListener {
    public void onRealNameResult(boolean isRealName, int age);
}
