// Stand-in for the channel SDK's privacy-agreement screen: no agreement is shown, and jumpMain
// follows its onCreate at once.
package com.shjuhe.xieyi;

import android.app.Activity;
import android.os.Bundle;

public abstract class FirstActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpMain();
    }

    public abstract void jumpMain();
}
