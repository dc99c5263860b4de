/*
 * Server endpoints, all built with the same VERSION path segment.
 */
package com.valtalio.focusmgdalib;

public class  ValtalioConstants {
    private static String VERSION = "gda16";
    /**
     * Only this URL includes a query, so getUrl appends with "&" while the other endpoints are
     * given "?" by their callers.
     */
    static final String URL = "https://rewards-api.example/app/"+ VERSION +"/list.php?type=1";
    static final String CAMPAIGN_INSTALL_URL = "https://rewards-api.example/service/"+ VERSION +"/install.php";
    static final String LANDING_URL = "https://rewards-api.example/service/"+ VERSION +"/landing.php";
    static final String MISSION_URL = "https://rewards-api.example/service/"+ VERSION +"/mission.php";
}
