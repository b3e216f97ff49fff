/*
 * Gives web pages two actions that leave the current activity: open a URL in an external viewer,
 * or open CustomerServiceActivity with a URL and title. Each finishes the held activity right
 * after starting the new one, and does nothing when no activity is held.
 */
package com.melredor.sdk.ball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melredor.CustomerServiceActivity;

public class Webbridge {
    public static Webbridge instance;
    public Activity activity;

    public Webbridge(Activity activity){
        this.activity = activity;
    }

    /**
     * Created once on first call; later calls return that first instance and ignore their activity
     * argument.
     */
    public static Webbridge getInstance(Activity activity) {
        if (instance == null) {
            instance = new Webbridge(activity);
        }
        return instance;
    }


    public void openSystemBrowser(String url, String errorUrl){
        if(activity==null){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        activity.startActivity(intent);
        activity.finish();
    }


    public void showView(String url, String title){
        if(activity==null){
            return;
        }
        Intent intent = new Intent(activity, CustomerServiceActivity.class);
        intent.putExtra("xf_url",url);
        intent.putExtra("xf_title",title);
        activity.startActivity(intent);
        activity.finish();
    }

}
