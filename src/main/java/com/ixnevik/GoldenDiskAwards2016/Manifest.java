/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.ixnevik.GoldenDiskAwards2016;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixnevik.GoldenDiskAwards2016.permission.C2D_MESSAGE";
    }
}
