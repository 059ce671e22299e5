/*
 * Initialises AndroidNetworking once at process start, so the requests in LoginActivity can use
 * it.
 */
package com.seltano.mobileid;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;

public class MobileIdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
    }
}
