/*
 * Mutable holder that pairs an activity and a FrameLayout with an integer ad type and a data
 * string, so they travel together as one value.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class MLAdData {
    /**
     * Type codes 1 to 3 for adType; the constructor and setAdType store any int without checking
     * it against these.
     */
    public static final int TYPE_ONE = 0x01;
    public static final int TYPE_TWO = 0x02;
    public static final int TYPE_THREE = 0x03;
    public FrameLayout frameLayout;
    public Activity activity;
    public String data;
    public int adType;

    public MLAdData(Activity activity, FrameLayout frameLayout, int type, String data) {
        this.frameLayout = frameLayout;
        this.activity = activity;
        this.data = data;
        this.adType = type;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Returns the single stored data string whatever key is passed; the key does not select a
     * field.
     */
    public String getData(String key) {
        return data;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }
}
