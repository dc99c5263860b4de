/*
 * Receives progress, failure and install notifications for a clicked ad's download.
 */
package com.baidu.mobads.appoffers.data;

public interface NativeDownloadListener {

    public void onProgress(int percent);

    public void onFailed(String id);

    public void onInstalled();
}
