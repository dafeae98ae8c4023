package com.dalnetra.screenshotcapture;

import android.app.Application;
import android.content.Context;

public class myapplication extends Application {
    public static myapplication instance;
    public void onCreate() {
        super.onCreate();
        instance=this;
    }
    public static Context getAppContext(){
        // Valid only after onCreate has set instance. Earlier calls throw NullPointerException.
        return instance.getApplicationContext();
    }
}
