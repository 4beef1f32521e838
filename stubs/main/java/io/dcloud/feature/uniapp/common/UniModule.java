package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app host API (not served by any registry): the base of a native module.
 * The host sets mUniSDKInstance before it calls any method of the module.
 */
public class UniModule {
    public AbsSDKInstance mUniSDKInstance;
}
