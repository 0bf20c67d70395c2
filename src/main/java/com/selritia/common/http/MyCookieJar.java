/*
 * Cookie jar that keeps one process-wide cookie list in static memory. The first non-empty list
 * received is kept until clearCookies is called. With persistence enabled those cookies are also
 * written to a PersistentCookieStore under one fixed key. loadForRequest falls back to that store
 * when memory holds nothing. Requests only receive the cookies that match their url.
 */
package com.selritia.common.http;

import android.content.Context;

import com.selritia.common.okhttp.util.PersistentCookieStore;
import com.selritia.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class MyCookieJar implements CookieJar {
    /**
     * Single fixed key under which every saved cookie is stored, whatever host sent it.
     */
    private static final String COOKIES_URL = "http://mycookies/cookie";

    private static PersistentCookieStore myCookieStore = null;
    private static List<Cookie> myCookies = null;
    private boolean persistentCookieFlag = false;


    /**
     * After clearing, the next non-empty cookie list from any response becomes the saved set.
     */
    public static void clearCookies() {
        myCookies = null;

        if (myCookieStore != null) {
            myCookieStore.removeAll();
        }
    }


    public MyCookieJar(Context context, Boolean persistentCookieFlag) {
        // The Boolean is unboxed here, so it must not be null.
        this.persistentCookieFlag = persistentCookieFlag;
        if (persistentCookieFlag && context != null) {
            // The store is static, so constructing another persistent jar replaces the store seen
            // by every instance.
            myCookieStore = new PersistentCookieStore(context);
        }
    }


    public MyCookieJar() {
        this(null, false);
    }

    /**
     * Keeps the first non-empty cookie list received and, when enabled, persists it.
     *
     * @param url           the response url
     * @param cookieStrings the cookies returned by the response
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookieStrings) {

        LogUtil.d("saveFromResponse url: ", url.url().toString() + "\r\n");
        LogUtil.d("saveFromResponse Cookie: ", cookieToString(cookieStrings) + "\r\n");

        // While a list is held, cookies from later responses are ignored, even when they come from
        // other hosts.
        if (myCookies == null && cookieStrings != null && cookieStrings.size() > 0) {
            myCookies = cookieStrings;

            if (persistentCookieFlag && myCookieStore != null) {
                for (Cookie item : cookieStrings) {
                    myCookieStore.add(COOKIES_URL, item);
                }
            }
        }
    }


    /**
     * Returns the in-memory cookies, else the persisted ones, keeping only those that
     * match the request url; else an empty list.
     *
     * @param url the request url
     * @return the cookies to send
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        LogUtil.d("loadForRequest url: ", url.url().toString() + "\r\n");
        LogUtil.d("loadForRequest Cookie: ", cookieToString(myCookies) + "\r\n");
        // Memory takes precedence; the persisted cookies are consulted only when the memory list
        // is null.
        if (myCookies != null) {
            return matchingCookies(myCookies, url);
        }

        if (persistentCookieFlag && myCookieStore != null) {
            return matchingCookies(myCookieStore.get(COOKIES_URL), url);
        }

        return new ArrayList<Cookie>();
    }


    private static List<Cookie> matchingCookies(List<Cookie> cookies, HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // okhttp's Cookie.matches checks the cookie's domain and path against the url, and
                // refuses secure cookies for non-https urls.
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }


    // Used for logging only, so cookie values are left out.
    private static String cookieToString(List<Cookie> cookies) {
        String cookieString = "";
        if (cookies == null) {
            cookieString = "";
        } else if (cookies.size() > 0) {
            int size = cookies.size();
            StringBuilder cookieHeader = new StringBuilder();
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    cookieHeader.append("; ");
                }

                Cookie cookie = cookies.get(i);
                // Only names are joined, for example "a; b", so that values never reach the log.
                cookieHeader.append(cookie.name());
            }

            cookieString = cookieHeader.toString();
        }

        return cookieString;
    }

}
