/*
 * Declares a per-URL cookie check and a cookie refresh, both returning booleans.
 */
package com.selritia.common.http;

public interface ICookieService {

    boolean checkCookies(String url);

    boolean refreshCookies();
}
