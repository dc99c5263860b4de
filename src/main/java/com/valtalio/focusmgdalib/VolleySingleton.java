/*
 * Holds one process-wide instance, created on the first getInstance call, which builds its Volley
 * RequestQueue from the application context on the first getRequestQueue call.
 */
package com.valtalio.focusmgdalib;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole process, tied to the application context.
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private Context context;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their context
     * argument.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
