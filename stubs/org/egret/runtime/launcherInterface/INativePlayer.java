// Stand-in for the Egret runtime's player interface: only the page-to-native callback type.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
