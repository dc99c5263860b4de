/*
 * Read-only display fields of one loaded ad, plus actions that report a click with download
 * updates and an impression.
 */
package com.baidu.mobads.appoffers.data;

import android.view.View;

public interface NativeResponse {
    String getAppName();

    String getAppPackage();

    int getAppPoint();

    int getAppSize();

    String getDesc();

    String getIconUrl();

    String getTitle();

    String getUnit();

    void handleClick(View view, NativeDownloadListener nativeDownloadListener);

    void recordImpression(View view);
}
