/*
 * Callback that receives an integer kind code and the View involved.
 */
package com.ixnevik.GoldenDiskAwards2016.Interface;

import android.view.View;

public interface onGeneriClickListener {
    void setGenericClickListener(int Kind, View view);
}
