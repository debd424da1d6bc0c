/*
 * Application entry that initializes the channel SDK singleton after the base application's
 * onCreate.
 */
package com.quadavo.mxxy.outcenternative;

import com.jhchannel.SHSdkApplication;
import com.shjuhe.sdk.ChannelSdk;

public class GameApplication extends SHSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ChannelSdk.getInstance().init(this);
    }
}
