/*
 * Abstract asynchronous HTTP callback that reads the whole response body once and then dispatches
 * on the status code. On HTTP 200 it runs every registered body handler in priority order, then
 * calls the subclass's onSuccess. Any other code goes to the global code handler, and an exception
 * goes to onFailure, which forwards it to the global failure handler. The handlers are static, so
 * registering one affects every callback instance. After onResponse the instance holds the code,
 * the body and the raw response. Its typed getters parse the body lazily into one cached
 * MyJsonObject that all of them share.
 */
package com.selritia.common.http;

import com.selritia.common.json.MyJsonObject;
import com.selritia.common.okhttp.Response;
import com.selritia.common.okhttp.callback.Callback;
import com.selritia.common.utils.LogUtil;
import com.selritia.common.utils.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public abstract class MyCallback<T> extends Callback {
    /**
     * Process-wide handlers shared by every instance; a null value means that event is simply not
     * reported.
     */
    private static ICallbackFailureHandler callbackFailureHandler;
    private static IResponseCodeHandler responseCodeHandler;
    private static final Comparator<IResponseBodyHandler> ORDERING = new Comparator<IResponseBodyHandler>() {
        @Override
        public int compare(IResponseBodyHandler leftResponseBodyHandler, IResponseBodyHandler rightResponseBodyHandler) {
            // A lower priority runs first: with priorities 1 and 5 this returns -4, so the handler
            // with 1 is called before the one with 5.
            return leftResponseBodyHandler.getPriority() - rightResponseBodyHandler.getPriority();
        }
    };
    /**
     * Kept in registration order; onResponse sorts a copy of it for each 200 response.
     */
    private static List<IResponseBodyHandler> bodyHandlers = new ArrayList<IResponseBodyHandler>();
    /**
     * Stays 0 until onResponse reads the status code.
     */
    private int responseCode = 0;
    private String body;
    private Response response;
    /**
     * Built from the body on the first getItem* call and reused by every later one.
     */
    private MyJsonObject jsonObject;
    /**
     * Target type for getResponseObj; when it is null that method returns null.
     */
    private Class<T> classT;


    /**
     * Null is ignored, but the same handler added twice stays in the list twice and so runs twice.
     */
    public static void addReponseBodyHandler(IResponseBodyHandler bodyHandler) {
        if (bodyHandler != null) {
            bodyHandlers.add(bodyHandler);
        }
    }



    /**
     * Replaces any earlier handler; passing null stops reporting of non-200 codes.
     */
    public static void setReponseCodeHandler(IResponseCodeHandler codeHandler) {
        responseCodeHandler = codeHandler;
    }


    /**
     * Replaces any earlier handler; passing null turns off failure reporting.
     */
    public static void setCallbackFailureHandler(ICallbackFailureHandler failureHandler) {
        callbackFailureHandler = failureHandler;
    }


    /**
     * classT may be null when only the getItem* accessors are used.
     */
    public MyCallback(Class<T> classT) {
        this.classT = classT;
    }

    /**
     * Called only for status 200, after all body handlers have run; the callback passes itself so
     * the subclass reads code, body and fields through its getters.
     */
    public abstract void onSuccess(Call call, MyCallback<T> response, int currentRetry);


    @Override
    public void onFailure(Call call, Exception e, int currentRetry) {
        if (callbackFailureHandler != null) {
            callbackFailureHandler.onFailure(call, e, currentRetry);
        }
    }

    @Override
    public void onResponse(Call call, Response response1, int currentRetry) {
        // A null response produces no call at all, neither onSuccess nor onFailure.
        if (response1 != null) {
            try {
                this.responseCode = response1.code();
                // The code and response are stored before the body is read, so they remain
                // available even if reading the body throws.
                this.response = response1;
                this.body = response1.body().string();
                // Only exactly 200 counts as success; for example, 204 goes to the code handler
                // and onSuccess is not called.
                if (this.responseCode == 200) {
                    if (!StringUtil.isEmpty(this.body)) {
                        if (bodyHandlers.size() > 0) {
                            // Sorting a copy on each response leaves the shared list untouched;
                            // handlers with equal priority may keep or swap places.
                            List<IResponseBodyHandler> sortedHandlers = new ArrayList<IResponseBodyHandler>(bodyHandlers);
                            Collections.sort(sortedHandlers, ORDERING);
                            for (IResponseBodyHandler bodyHandler : sortedHandlers) {
                                bodyHandler.bodyHandler(this.body, response1.request());
                            }
                        }
                    }

                    // Runs even when the body is empty or no handlers are registered.
                    this.onSuccess(call, this, currentRetry);
                } else {
                    if (responseCodeHandler != null) {
                        responseCodeHandler.codeHandler(this.responseCode);
                    }
                }
            } catch (Exception e) {
                // This catch also takes exceptions thrown by a body handler or by onSuccess, so
                // onFailure can follow a partly handled success.
                LogUtil.handleException("MyCallback", e);
                this.onFailure(call, e, currentRetry);
            }
        }
    }


    public int getResponseCode() {
        return this.responseCode;
    }


    public String getResponseBody() {
        return this.body;
    }


    public Response getResponse() {
        return response;
    }


    public T getResponseObj() {
        // Parses the full body again on every call; the result is not cached.
        if (this.classT != null) {
            return JsonUtil.parseObject(this.body, this.classT);
        }
        return null;
    }


    public <TItem> TItem getItem(String key, Class<TItem> classT) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toObject(key, classT);
    }


    public Boolean getItemBoolean(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toBoolean(key);
    }


    public Integer getItemInteger(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toInteger(key);
    }


    public Short getItemShort(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toShort(key);
    }


    public Float getItemFloat(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toFloat(key);
    }


    public Double getItemDouble(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toDouble(key);
    }


    public byte[] getItemBytes(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toBytes(key);
    }


    public Byte getItemByte(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toByte(key);
    }


    public BigDecimal getItemBigDecimal(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toBigDecimal(key);
    }


    public BigInteger getItemBigInteger(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toBigInteger(key);
    }

    public Date getItemDate(String key) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toDate(key);
    }


    /**
     * A dotted path such as "a.b.c" is resolved through nested objects by MyJsonObjectUtil.
     */
    public <TItem> TItem getItemByPath(String keyPath, Class<TItem> classT) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return MyJsonObjectUtil.getItemByPath(this.jsonObject, keyPath, classT);
    }


    public <TItem> List<TItem> getItemListByPath(String keyPath, Class<TItem> classT) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return MyJsonObjectUtil.getItemListByPath(this.jsonObject, keyPath, classT);
    }


    public <TItem> List<TItem> getItemList(String key, Class<TItem> classT) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toList(key, classT);
    }

}
