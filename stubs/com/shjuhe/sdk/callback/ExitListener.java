// Stand-in for the channel SDK's exit-screen callback.
package com.shjuhe.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
