/*
 * No-argument callback that ActivityIntro hands to AsyncThread for processing responses.
 */
package com.ixnevik.GoldenDiskAwards2016.Interface;

public interface onAsyncExecuteListener {
    void setOnAsyncExecuteListener();
}
