/*
 * No-argument callback that ActivityIntro registers with NetworkError through
 * setNextReconnectListener.
 */
package com.ixnevik.GoldenDiskAwards2016.Interface;

public interface onNextDefinitionListener {
    void setReconnectNextListener();
}
