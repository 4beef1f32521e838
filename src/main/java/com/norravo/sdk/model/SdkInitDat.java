package com.norravo.sdk.model;

import java.util.HashMap;

/**
 * What init hands to the native side. The three switches fill params' "NoCall", "NoQueue" and
 * "NoMediaDatToSvr" entries when these are not given.
 */
public class SdkInitDat {
    // SDK数据存储目录，为空时使用默认目录
    public String sdkDatSavePath;
    public String oemID;
    public boolean noCall;
    public boolean noQueue;
    public boolean noMediaDatToSvr;
    public HashMap<String, String> params = new HashMap<>();
}
