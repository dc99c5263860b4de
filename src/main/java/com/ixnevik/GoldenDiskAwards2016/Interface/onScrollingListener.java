package com.ixnevik.GoldenDiskAwards2016.Interface;

/**
 * Reports how far a list scrolled, horizontally and then vertically.
 */
public interface onScrollingListener {
    void setOnScrollingListener(int dx, int dy);
}
