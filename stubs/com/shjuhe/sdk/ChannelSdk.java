// Stand-in for the channel SDK's entry point: keeps the application and main activity it is given.
package com.shjuhe.sdk;

import android.app.Activity;
import android.app.Application;

public class ChannelSdk {

    private static final ChannelSdk instance = new ChannelSdk();

    public Application application;
    public Activity mainActivity;

    public static ChannelSdk getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void initMainActivity(Activity activity) {
        mainActivity = activity;
    }
}
