package com.ixnevik.GoldenDiskAwards2016.Interface;

/**
 * Reports the new and previous vertical scroll positions, in that order.
 */
public interface onScrollingListener {
    void setOnScrollingListener(int scrollY, int oldscrollY);
}
