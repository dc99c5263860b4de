/*
 * Declares one no-argument callback, setReconnectListener, for implementers to supply.
 */
package com.ixnevik.GoldenDiskAwards2016.Interface;

public interface onDefinitionListener {
    void setReconnectListener();
}
