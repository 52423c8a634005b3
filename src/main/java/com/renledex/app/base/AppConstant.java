package com.renledex.app.base;

/**
 * Build constants: the version compared with the server's latest one, and the service addresses.
 */
public class AppConstant {

    public static final String VERSION_CODE = "1.0";

    public static final String SERVER_URL = "http://localhost:8866";
    /**
     * Each base equals SERVER_URL. Pointing one elsewhere moves only the requests built on it.
     */
    public static final String REQUEST_URL = SERVER_URL;
    public static final String LOGIN_REQUEST_URL = SERVER_URL;
    public static final String FINANCE_REQUEST_URL = SERVER_URL;
    public static final String FEEDBACK_REQUEST_URL = SERVER_URL;
}
