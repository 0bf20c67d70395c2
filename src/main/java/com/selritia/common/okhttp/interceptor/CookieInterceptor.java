/*
 * Detects an expired login cookie on each response, either by a configured HTTP status code or,
 * when none is set, by passing the decoded body to ICookieService.checkCookies. On expiry it
 * clears the shared MyCookieJar store and asks the service to refresh cookies, with retries
 * bounded by the static counters in LoginController. It then closes the first response and sends
 * the original request again.
 */
package com.selritia.common.okhttp.interceptor;

import com.selritia.common.http.ICookieService;
import com.selritia.common.http.LoginController;
import com.selritia.common.http.MyCookieJar;
import com.selritia.common.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Cookie时效性拦截器
 */
public class CookieInterceptor implements Interceptor {

    //无效的cookies处理接口
    private ICookieService cookieService;

    /**
     * A value of -1 means no status code was given, which makes intercept check the response body
     * instead.
     */
    private int validCookieResponeCode = -1;

    /**
     * @param cookieService 无效的cookies处理接口
     */
    public CookieInterceptor(ICookieService cookieService) {
        this.cookieService = cookieService;
    }

    /**
     * @param cookieService        无效的cookies处理接口
     * @param validCookieResponeCode 判定失效的 ResponseCode
     */
    public CookieInterceptor(ICookieService cookieService, int validCookieResponeCode) {
        this.cookieService = cookieService;
        this.validCookieResponeCode = validCookieResponeCode;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request mRequest = chain.request();
        Response mResponse = chain.proceed(chain.request());
        boolean isRefreshSuccess = false;

        if (validCookieResponeCode != -1) {
            if (mResponse.code() == validCookieResponeCode) {
                LogUtil.d("cookies 拦截：cookies失效\r\n");
                MyCookieJar.clearCookies();
                // Each expiry still gets the first refreshCookies call, but the loop adds retries
                // only while the shared counter is below the maximum, and the counter is only ever
                // incremented here. With count 0 and max 3, the first expiry can call
                // refreshCookies four times: once, then as the count goes to 1, 2 and 3.
                if (cookieService != null && LoginController.retryAutoLoginCount <= LoginController.retryAutoLoginMaxCount) {
                    isRefreshSuccess = cookieService.refreshCookies();
                    while (!isRefreshSuccess && LoginController.retryAutoLoginCount < LoginController.retryAutoLoginMaxCount) {
                        LoginController.retryAutoLoginCount++;
                        isRefreshSuccess = cookieService.refreshCookies();
                    }
                    // The original request is replayed whether or not the refresh succeeded;
                    // closing first releases the first response's body and connection.
                    mResponse.close();
                    mResponse = chain.proceed(mRequest);
                }
            }
        } else {
            ResponseBody responseBody = mResponse.body();
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer; reading a clone below leaves those
            // bytes for the caller to consume.
            source.request(Long.MAX_VALUE);

            Buffer buffer = source.buffer();
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // The charset from the Content-Type header wins, and UTF-8 is used when the header
                // names none.
                charset = contentType.charset(Charset.forName("UTF-8"));
            }

            String bodyString = buffer.clone().readString(charset);
            if (bodyString != null && cookieService != null && !cookieService.checkCookies(bodyString)) {
                LogUtil.d("cookies 拦截：cookies失效\r\n");
                MyCookieJar.clearCookies();
                if (LoginController.retryAutoLoginCount <= LoginController.retryAutoLoginMaxCount) {
                    isRefreshSuccess = cookieService.refreshCookies();
                    while (!isRefreshSuccess && LoginController.retryAutoLoginCount < LoginController.retryAutoLoginMaxCount) {
                        LoginController.retryAutoLoginCount++;
                        isRefreshSuccess = cookieService.refreshCookies();
                    }
                    mResponse.close();
                    mResponse = chain.proceed(mRequest);
                }
            }
        }

        return mResponse;
    }
}
