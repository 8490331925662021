/*
 * Plain holder pairing a token string with an extra string, both public and mutable.
 */
package com.dorvinex.live.vo;

public class UserIssueReport {

    public String token;
    public String extra;

    public UserIssueReport(String token, String extra) {
        this.token = token;
        this.extra = extra;
    }
}
