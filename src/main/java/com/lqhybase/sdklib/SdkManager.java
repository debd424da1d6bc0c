/*
 * One static slot shared by Sdk, PlatformUtil and the tests; SetSdk replaces it outright, and null
 * clears it.
 */
package com.lqhybase.sdklib;

/** Holds the current sdk, the one Sdk.initContext made. */
public class SdkManager {

    private static BaseSdk sdk;

    public static BaseSdk GetSdk() {
        return sdk;
    }

    public static void SetSdk(BaseSdk sdk) {
        SdkManager.sdk = sdk;
    }
}
