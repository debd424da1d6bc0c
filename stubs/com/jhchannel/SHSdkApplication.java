// Stand-in for the channel SDK's Application base class; the real one is not to be had here.
package com.jhchannel;

import android.app.Application;

public class SHSdkApplication extends Application {
}
