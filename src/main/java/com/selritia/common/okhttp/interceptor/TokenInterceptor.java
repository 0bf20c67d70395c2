/*
 * Detects an invalid token in each response, either by a configured status code or, when none is
 * set, by passing the decoded body to ITokenService.checkToken. On failure it blanks the shared
 * LoginController.token and asks the service for a new token, with retries limited by static
 * counters in LoginController. If a non-empty token comes back, it is stored globally and the
 * original request is resent with it in the TOKEN_HEAD_KEY header. Otherwise the failed response
 * is returned unchanged.
 */
package com.selritia.common.okhttp.interceptor;

import com.selritia.common.http.ITokenService;
import com.selritia.common.http.LoginController;
import com.selritia.common.utils.LogUtil;
import com.selritia.common.utils.StringUtil;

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
 * token 验证拦截器
 */
public class TokenInterceptor implements Interceptor {

    //无效的token处理接口
    private ITokenService tokenService;

    /**
     * A value of -1 makes intercept check the body through checkToken instead of matching a status
     * code.
     */
    private int validTokenResponeCode = -1;

    /**
     * @param tokenService 无效的token处理接口
     */
    public TokenInterceptor(ITokenService tokenService) {
        this.tokenService = tokenService;
    }

    /**
     * @param tokenService        无效的token处理接口
     * @param validTokenResponeCode 判定失效的 ResponseCode
     */
    public TokenInterceptor(ITokenService tokenService, int validTokenResponeCode) {
        this.tokenService = tokenService;
        this.validTokenResponeCode = validTokenResponeCode;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request mRequest = chain.request();
        Response mResponse = chain.proceed(chain.request());

        if (validTokenResponeCode != -1) {
            if (mResponse.code() == validTokenResponeCode) {
                LogUtil.d("token 失效：url " + mRequest.url() + "\r\n");
                LoginController.token = "";

                if (tokenService != null && LoginController.retryGetTokenCount <= LoginController.retryGetTokenMaxCount) {
                    // The first attempt passes null, while retries in the loop pass the failing
                    // request.
                    String newToken = tokenService.getToken(null);
                    LogUtil.d("token newToken obtained: " + !StringUtil.isEmpty(newToken) + "\r\n");
                    // The counter is shared and only incremented here, so once it reaches the
                    // maximum, later failures get the single first call but no retries. With count
                    // 0 and max 2, the first failure allows at most three getToken calls.
                    while (StringUtil.isEmpty(newToken) && LoginController.retryGetTokenCount < LoginController.retryGetTokenMaxCount) {
                        LoginController.retryGetTokenCount++;
                        newToken = tokenService.getToken(mRequest);
                    }

                    if (!StringUtil.isEmpty(newToken)) {
                        LoginController.token = newToken;
                        // header() replaces any existing value for this name instead of adding a
                        // second header.
                        Request newRequest = mRequest.newBuilder()
                                .header(LoginController.TOKEN_HEAD_KEY, newToken)
                                .build();
                        // The first response is closed before proceeding again so its body and
                        // connection are released.
                        mResponse.close();
                        mResponse = chain.proceed(newRequest);
                    }
                }
            }
        } else {
            ResponseBody responseBody = mResponse.body();
            BufferedSource source = responseBody.source();
            // Buffers the entire body; the clone read below leaves the bytes available to whoever
            // consumes the response.
            source.request(Long.MAX_VALUE);

            Buffer buffer = source.buffer();
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // The Content-Type charset takes precedence, with UTF-8 as the fallback.
                charset = contentType.charset(Charset.forName("UTF-8"));
            }

            String bodyString = buffer.clone().readString(charset);

            if (bodyString != null && tokenService != null && !tokenService.checkToken(bodyString)) {
                LogUtil.d("token 失效：url " + mRequest.url() + "\r\n");
                LogUtil.d("token 失效：bodyString " + bodyString + "\r\n");
                LoginController.token = "";

                // Unlike the status code branch, tokenService is already known non-null here
                // because the check above required it.
                if (LoginController.retryGetTokenCount <= LoginController.retryGetTokenMaxCount) {
                    String newToken = tokenService.getToken(null);
                    LogUtil.d("token newToken obtained: " + !StringUtil.isEmpty(newToken) + "\r\n");
                    while (StringUtil.isEmpty(newToken) && LoginController.retryGetTokenCount < LoginController.retryGetTokenMaxCount) {
                        LoginController.retryGetTokenCount++;
                        newToken = tokenService.getToken(mRequest);

                    }

                    // If every attempt returned an empty token, the global token stays blank and
                    // the rejected response is returned.
                    if (!StringUtil.isEmpty(newToken)) {
                        LoginController.token = newToken;
                        Request newRequest = mRequest.newBuilder()
                                .header(LoginController.TOKEN_HEAD_KEY, newToken)
                                .build();
                        mResponse.close();
                        mResponse = chain.proceed(newRequest);
                    }
                }
            }
        }

        return mResponse;
    }
}
