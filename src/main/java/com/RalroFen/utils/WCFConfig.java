/*
 * Builds backend service URLs from the gps.backend.url system property, or a default when it is
 * unset. Each endpoint path follows a slash, so getLoginUrl gives the base plus
 * "/AuthenticationService.svc/rest/Authenticate".
 */
package com.RalroFen.utils;

public class WCFConfig {
    private WCFConfig() {
    }

    public static String getUrl() {
        return System.getProperty("gps.backend.url", "http://gps-backend.example");
    }
    public static String getRootUrl() {
        return getUrl() + "/";
    }

    public static String getLoginUrl() {
        return getRootUrl() + "AuthenticationService.svc/rest/Authenticate";
    }

    public static String getAllCarsUrl() {
        return getRootUrl() + "DeviceQueryService.svc/rest/Get";
    }

    public static String getLastPosUrl() {
        return getRootUrl() + "PositionQueryService.svc/rest/GetLast";
    }

    public static String getTrackUrl() {
        return getRootUrl() + "PositionQueryService.svc/rest/GetTrack";
    }


}
