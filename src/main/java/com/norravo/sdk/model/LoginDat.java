package com.norravo.sdk.model;

/**
 * Login credentials: the app account and secret, and the private-cloud account and code.
 */
public class LoginDat {
    public String authAcnt;
    public String authPswd;
    public String privAcnt;
    public String privAuthCode;
}
