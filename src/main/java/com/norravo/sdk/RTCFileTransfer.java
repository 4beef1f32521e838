/*
 * Declares static native entry points that start or cancel a file transfer by id; getFile takes a
 * FileTransferEventCallback whose three methods carry progress, finish and failure data, and the
 * private constructor blocks instantiation.
 */
package com.norravo.sdk;

final class RTCFileTransfer {
    private RTCFileTransfer() {
    }

    public static native void cancelFile(String fileId);

    public static native void getFile(RTCFileTransfer.FileTransferEventCallback callback, String fileId, String url, int contentMd5Len, String md5);

    public interface FileTransferEventCallback {
        void transferFinish(String url, boolean hasShouldReport, String md5, String fileId, long beginTime, long endTime, String errMsg, String bizData);

        void transferProgress(String fileId, int percentage, boolean isStop, String extra);

        void transferFail(String fileId, int code, String errMsg);
    }
}
