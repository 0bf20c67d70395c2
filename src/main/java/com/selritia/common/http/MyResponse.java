/*
 * Synchronous counterpart of MyCallback that does all response processing inside its constructor.
 * It reads the code and body; on 200 it runs the body handlers in priority order, and on other
 * codes it calls the code handler. Exceptions are logged and swallowed, so the caller learns of a
 * failure only through the code and body. Its static handler list and code handler are separate
 * from MyCallback's, so a handler registered with one class does not run for the other. Typed
 * getters lazily parse the body into one cached MyJsonObject.
 */
package com.selritia.common.http;

import com.selritia.common.json.MyJsonObject;
import com.selritia.common.okhttp.Response;
import com.selritia.common.utils.LogUtil;
import com.selritia.common.utils.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyResponse<T> {

    private static IResponseCodeHandler responseCodeHandler;
    /**
     * A lower priority runs first, as in MyCallback: priorities 2 and 7 give -5, so 2 runs before
     * 7.
     */
    private static final Comparator<IResponseBodyHandler> ORDERING = new Comparator<IResponseBodyHandler>() {
        @Override
        public int compare(IResponseBodyHandler leftResponseBodyHandler, IResponseBodyHandler rightResponseBodyHandler) {
            return leftResponseBodyHandler.getPriority() - rightResponseBodyHandler.getPriority();
        }
    };
    /**
     * Shared by every MyResponse; each 200 response sorts its own copy.
     */
    private static List<IResponseBodyHandler> bodyHandlers = new ArrayList<IResponseBodyHandler>();
    private int responseCode = 0;
    /**
     * Keeps this initial value when the response is null or reading its body fails.
     */
    private String body = "";
    private Response response;
    private MyJsonObject jsonObject;
    private Class<T> classT;
    /**
     * Set only by the three-argument constructor; otherwise getMyRequest returns null.
     */
    private MyRequest myRequest;

    /**
     * Null is ignored; adding the same handler twice makes it run twice per response.
     */
    public static void addReponseBodyHandler(IResponseBodyHandler bodyHandler) {
        if (bodyHandler != null) {
            bodyHandlers.add(bodyHandler);
        }
    }


    /**
     * Replaces any earlier handler; null stops reporting of non-200 codes.
     */
    public static void setReponseCodeHandler(IResponseCodeHandler codeHandler) {
        responseCodeHandler = codeHandler;
    }


    /**
     * Constructing the object triggers the handlers at once, so each response should be wrapped
     * only once.
     */
    public MyResponse(Response response, Class<T> classT) {
        this.classT = classT;
        this.response = response;

        this.getResponseString(response);
    }


    public MyResponse(Response response, Class<T> classT, MyRequest myRequest) {
        this.classT = classT;
        this.response = response;
        this.myRequest = myRequest;

        this.getResponseString(response);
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


    public MyRequest getMyRequest() {
        return myRequest;
    }


    /**
     * Parses the whole body again on every call; nothing is cached.
     */
    public T getResponseObj() {
        if (this.classT != null) {
            return JsonUtil.parseObject(this.body, this.classT);
        }
        return null;
    }


    public <TItem> TItem getItem(String key, Class<TItem> classT) {
        // The first getter call parses the body, and every later getter reuses that parse.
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


    public <TItem> List<TItem> getItemList(String key, Class<TItem> classT) {
        if (this.jsonObject == null) {
            this.jsonObject = new MyJsonObject(this.body);
        }
        return this.jsonObject.toList(key, classT);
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


    private void getResponseString(Response response) {
        // A null response leaves the code at 0 and the body at its initial value.
        if (response != null) {
            try {
                this.responseCode = response.code();
                // If this throws, responseCode is already set but body keeps its earlier value.
                this.body = response.body().string();
                // Only exactly 200 runs the body handlers; any other code, for example 404, goes
                // to the code handler.
                if (this.responseCode == 200) {
                    if (!StringUtil.isEmpty(this.body)) {
                        if (bodyHandlers.size() > 0) {
                            // Sorting a copy on each response leaves the shared list of
                            // handlers untouched.
                            List<IResponseBodyHandler> sortedHandlers = new ArrayList<IResponseBodyHandler>(bodyHandlers);
                            Collections.sort(sortedHandlers, ORDERING);
                            for (IResponseBodyHandler bodyHandler : sortedHandlers) {
                                bodyHandler.bodyHandler(this.body, response.request());
                            }
                        }
                    }
                } else {
                    if (responseCodeHandler != null) {
                        responseCodeHandler.codeHandler(this.responseCode);
                    }
                }
            } catch (Exception e) {
                // The exception is not rethrown, and no handler is told of it.
                LogUtil.handleException("MyResponse", e);
            }
        }
    }
}
