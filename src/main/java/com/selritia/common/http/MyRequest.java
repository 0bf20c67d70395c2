/*
 * Collects the parts of an HTTP request through chained setters and sends it through HttpUtil as a
 * plain form or query request, a combined-parameter request, a JSON body, a file upload or a
 * download. Static fields hold settings shared by every instance: a fallback encryptor, the
 * default combined parameter name, default headers, post listeners and the multi-file upload
 * switch. Each instance holds its url, tag, string params, object params, headers, file list and
 * JSON body. The send methods read these fields at call time. Combined and JSON sends first merge
 * params and objParams into one map, serialize it with JsonUtil and pass the text through
 * getEncryptData. Sync sends wrap the Response in MyResponse or MyResponseEx. Default headers are
 * copied in the constructor and in clearData, so a later addDefaultHeader does not reach requests
 * that already exist.
 */
package com.selritia.common.http;

import com.selritia.common.json.JSONObjectEx;
import com.selritia.common.okhttp.PostRequestListener;
import com.selritia.common.okhttp.Response;
import com.selritia.common.okhttp.callback.Callback;
import com.selritia.common.okhttp.callback.DownloadFileCallback;
import com.selritia.common.okhttp.progress.ProgressListener;
import com.selritia.common.okhttp.progress.ProgressUIListener;
import com.selritia.common.utils.ConvertUtil;
import com.selritia.common.utils.IOUtil;
import com.selritia.common.utils.LogUtil;
import com.selritia.common.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求
 *
 */
public class MyRequest<Enum extends java.lang.Enum<Enum>> implements Serializable {

    /**
     * Log tag passed to LogUtil when reading an upload file from a path fails.
     */
    private static final String TAG = "MyRequest";

    /**
     * Java serialization of an instance also serializes objParams and jsonBody, so every value
     * stored there must itself be serializable, or writing the object throws.
     */
    private static final long serialVersionUID = 1;

    /**
     * 默认的加密方法
     */
    private static IEncrypt defaultEncryptInstance = null;

    /**
     * 默认的参数名称
     */
    private static String DEFAULT_COMBINE_PARAM_NAME = "request";

    /**
     * 默认请求头
     */
    private static Map<String, String> defaultHeaders = new HashMap<>();

    /**
     * post请求监听器
     */
    private static List<PostRequestListener> postRequestListeners = null;

    /**
     * 设置默认的加密实现
     *
     * @param instance
     */
    public static void setDefaultEncryptInstance(IEncrypt instance) {
        // Shared by all instances. getEncryptData uses it only for a request that has encryption
        // enabled and no encryptor of its own. Null leaves no fallback, so such requests send
        // plain text.
        defaultEncryptInstance = instance;
    }

    /**
     * 设置默认的组合参数名称
     *
     * @param paramName
     */
    public static void setDefaultCombineParamName(String paramName) {
        // A null or empty name is ignored and the previous name stays in force, which is "request"
        // until a valid name is set. Every combined-parameter method uses this name when it is
        // called with an empty name.
        if (!StringUtil.isEmpty(paramName)) {
            DEFAULT_COMBINE_PARAM_NAME = paramName;
        }
    }

    /**
     * 添加默认的附加头
     *
     * @param key
     * @param value
     */
    public static void addDefaultHeader(String key, String value) {
        // An empty key is ignored, so no header with an empty name is ever copied into a request.
        if (StringUtil.isEmpty(key)) {
            return;
        }
        // An existing value for the key is replaced, so each header name holds one value.
        if (defaultHeaders.containsKey(key)) {
            defaultHeaders.remove(key);
        }
        // Only requests constructed afterwards, or reset with clearData afterwards, pick this
        // header up, because the map is copied at those two points.
        defaultHeaders.put(key, value);
    }

    /**
     * 添加post请求监听器
     *
     * @param listener
     */
    public static void addRequestListener(PostRequestListener listener) {
        // Created on first use. Before any listener is added, every post call hands HttpUtil null
        // for the listener list. The same listener added twice is stored twice.
        if (postRequestListeners == null) {
            postRequestListeners = new ArrayList<PostRequestListener>();
        }
        // The list is shared by all instances and is passed to every post, post-JSON and upload
        // call.
        postRequestListeners.add(listener);
    }

    /**
     * 是否启用在一个请求上传多个文件
     */
    private static boolean uploadMutiFileInOneRequest = false;

    /**
     * 设置是否启用在一个请求上传多个文件
     *
     * @param enable
     */
    public static void enableUploadMutiFileInOneRequest(boolean enable) {
        // Read by every multi-file upload method of every instance. When true, all files go in one
        // multipart request. When false, each file is sent in its own request.
        uploadMutiFileInOneRequest = enable;
    }

    /**
     * 取消请求
     *
     * @param tag
     */
    public static void cancelRequest(String tag) {
        // Cancellation is by tag, so every request started with this tag is affected as HttpUtil
        // matches it.
        HttpUtil.cancelRequest(tag);
    }

    /**
     * 取消请求
     *
     * @param tags
     */
    public static void cancelRequests(String... tags) {
        // A null or empty array does nothing. Each tag is cancelled in turn.
        if (tags != null && tags.length > 0) {
            for (String item : tags) {
                HttpUtil.cancelRequest(item);
            }
        }
    }

    /**
     * 取消请求
     *
     * @param request
     */
    public static void cancelRequest(MyRequest request) {
        // A null request is ignored. The request's tag is used, which is null if setTag was never
        // called.
        if (request != null) {
            HttpUtil.cancelRequest(request.getTag());
        }
    }

    /**
     * 默认加密标识
     */
    private boolean encryptFlag = false;

    /**
     * 加密实现
     */
    private IEncrypt encryptInstance = null;

    /**
     * 网址
     */
    private String url;
    /**
     * 参数
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * 附加头
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * 文件列表
     */
    private List<UploadFileItem> fileList = null;

    /**
     * 对象类型的参数
     */
    private Map<String, Object> objParams = new HashMap<>();

    /**
     * 通过json方式提交的实体
     */
    private Object jsonBody = null;

    /**
     * 返回组合后的参数容器
     *
     * @return
     */
    public Map<String, Object> getCombineParamMap() {
        // Builds a new map, so changing the result does not change the request. objParams is
        // copied after params, so on a shared key the object value wins. For example, params
        // {"a":"1"} and objParams {"a":2} give {"a":2}.
        Map<String, Object> combineParams = new HashMap<>();
        combineParams.putAll(params);
        combineParams.putAll(objParams);
        return combineParams;
    }

    /**
     * 请求标识
     */
    private String tag;

    /**
     * 构造方法
     */
    public MyRequest() {
        // Copies the defaults as they are at construction time, so later changes to the static map
        // do not reach this instance.
        if (defaultHeaders.size() > 0) {
            headers.putAll(defaultHeaders);
        }
    }

    /**
     * 构造方法
     *
     * @param url
     */
    public MyRequest(String url) {
        // Chaining to the no-arg constructor ensures the default headers are copied before the url
        // is set.
        this();
        this.url = url;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, String value) {
        // An empty key is ignored. A repeated key overwrites the earlier value. A null value is
        // stored as is. The same key may also exist in objParams, and there the object value wins
        // when the parameters are combined.
        if (!StringUtil.isEmpty(key)) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * 添加对象类型的参数
     *
     * @param key
     * @param value
     * @return
     */
    public MyRequest addObjectParam(String key, Object value) {
        // Same rules as addParam: an empty key is ignored and a repeated key overwrites.
        if (!StringUtil.isEmpty(key)) {
            objParams.put(key, value);
        }
        return this;
    }

    /**
     * 添加对象类型的参数
     *
     * @param key
     * @param value
     * @return
     */
    public MyRequest addObjectParam(String key, JSONObjectEx value) {
        // Stored in the same map as other object values. This overload only picks a more specific
        // parameter type for JSONObjectEx arguments.
        if (!StringUtil.isEmpty(key)) {
            objParams.put(key, value);
        }
        return this;
    }

    /**
     * 添加附加头
     *
     * @param key
     * @param value
     */
    public MyRequest addHeader(String key, String value) {
        // Overrides a copied default header with the same key for this request only. The static
        // defaults are unchanged.
        if (!StringUtil.isEmpty(key)) {
            headers.put(key, value);
        }
        return this;
    }

    /**
     * 添加文件
     *
     * @param fileName  文件名称
     * @param fileData  文件数据
     */
    public MyRequest addFile(String fileName,
                             byte[] fileData) {
        // Files are kept in insertion order. In the upload methods this order decides the
        // generated part names "file0", "file1" and so on.
        if (fileList == null) {
            fileList = new ArrayList<UploadFileItem>();
        }
        fileList.add(new UploadFileItem(fileName, fileData));
        return this;
    }

    /**
     * 添加文件
     *
     * @param fileName         文件名称
     * @param fileData         文件数据
     * @param progressListener 进度监听器
     * @return
     */
    public MyRequest addFile(String fileName,
                             byte[] fileData,
                             ProgressListener progressListener) {
        // Keeps the progress listener inside the stored item.
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(new UploadFileItem(fileName, fileData, progressListener));
        return this;
    }

    /**
     * 添加文件
     *
     * @param fileName     文件名称
     * @param fileFullPath 文件路径
     * @return
     */
    public MyRequest addFile(String fileName,
                             String fileFullPath) {
        // The list is created even if reading fails below, so it can exist while still empty.
        if (fileList == null) {
            fileList = new ArrayList<UploadFileItem>();
        }
        try {
            // Reads the whole file into memory when this method is called, not when the request is
            // sent.
            byte[] fileData = IOUtil.readBytes(new File(fileFullPath));
            fileList.add(new UploadFileItem(fileName, fileData));
        } catch (Exception ex) {
            // On any read failure the error is only logged and no item is added. The caller still
            // gets the request back and is not told that the file is missing.
            LogUtil.handleException(TAG, ex);
        }
        return this;
    }

    /**
     * 添加文件
     *
     * @param fileName         文件名称
     * @param fileFullPath     文件路径
     * @param progressListener 进度监听器
     * @return
     */
    public MyRequest addFile(String fileName,
                             String fileFullPath,
                             ProgressListener progressListener) {
        if (fileList == null) {
            fileList = new ArrayList<UploadFileItem>();
        }
        try {
            byte[] fileData = IOUtil.readBytes(new File(fileFullPath));
            fileList.add(new UploadFileItem(fileName, fileData, progressListener));
        } catch (Exception ex) {
            LogUtil.handleException(TAG, ex);
        }
        return this;
    }

    /**
     * 添加文件
     *
     * @param fileData 文件对象
     */
    public MyRequest addFile(UploadFileItem fileData) {
        // The list is created even when the item is null. A null item itself is skipped.
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        if (fileData != null) {
            fileList.add(fileData);
        }
        return this;
    }
    /**
     * 添加多个文件
     *
     * @param files 文件对象列表
     */
    public MyRequest addFiles(List<UploadFileItem> files) {
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        // A null or empty list changes nothing. Otherwise the items are appended in list order.
        if (files != null && files.size() > 0) {
            for (UploadFileItem file : files) {
                fileList.add(file);
            }
        }
        return this;
    }

    /**
     * 添加多个文件
     *
     * @param files 文件字典(key:文件名称,value:文件数据)
     */
    public MyRequest addFiles(Map<String, byte[]> files) {
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        if (files != null && files.size() > 0) {
            // Each entry becomes an item named by its key. Upload order follows the map's
            // iteration order, which for a HashMap is unspecified.
            for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                fileList.add(new UploadFileItem(entry.getKey(), entry.getValue()));
            }
        }
        return this;
    }

    /**
     * 设置通过json方式提交的实体类对象
     *
     * @param bodyObj
     */
    public MyRequest setJsonBody(Object bodyObj) {
        // Replaces any earlier body. Passing null clears it.
        jsonBody = bodyObj;
        return this;
    }

    /**
     * 设置url
     *
     * @param url
     */
    public MyRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置请求标识
     *
     * @param tag
     */
    public MyRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 启用加密
     *
     * @param enable
     */
    public MyRequest enableEncrypt(boolean enable) {
        // Turning this on has an effect only if an encryptor is available, either this request's
        // own or the static default. Otherwise the payload is still sent as plain text.
        encryptFlag = enable;
        return this;
    }

    /**
     * 设置加密实现
     *
     * @param instance
     */
    public MyRequest setEncryptInstance(IEncrypt instance) {
        // Takes precedence over the static default encryptor, but is used only while encryptFlag
        // is on.
        encryptInstance = instance;
        return this;
    }

    /**
     * 获取请求标识
     *
     * @return
     */
    public String getTag() {
        return tag;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Delegates to the static overload, so it cancels by this request's current tag, or by
        // null if no tag was set.
        this.cancelRequest(this);
    }

    /**
     * 清除数据(不包括加密实现及tag)
     */
    public void clearData() {
        // Resets url, params, objParams, jsonBody, headers and files, then puts the default headers
        // back. The tag and the encryption settings are kept.
        url = "";
        params.clear();
        objParams.clear();
        jsonBody = null;
        headers.clear();
        // With the list reset to null, isFileUpload returns false and the upload methods fall back
        // to plain posts until new files are added.
        fileList = null;
        if (defaultHeaders.size() > 0) {
            headers.putAll(defaultHeaders);
        }
    }

    //#region 非加密方法
    /**
     * 返回是否是上传文件
     */
    public boolean isFileUpload() {
        // False for both a null list and an empty list.
        return fileList != null && fileList.size() > 0;
    }

    /**
     * get请求
     *
     * @return
     */
    public Response get() {
        // Sends only the string params and headers. objParams, jsonBody and files are ignored, and
        // no encryption is applied.
        return HttpUtil.get(tag, url, params, headers);
    }

    /**
     * get请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> get(Class<T> classT) {
        // The raw response, the target class and this request are handed to MyResponse, which does
        // the parsing.
        return new MyResponse<>(this.get(), classT, this);
    }

    /**
     * get请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> getEx(Class<T> classT) {
        // Same as get(Class), but the wrapper also carries this request's Enum type parameter.
        return new MyResponseEx<>(this.get(), classT, this);
    }

    /**
     * post请求
     *
     * @return
     */
    public Response post() {
        // Sends the string params and also hands the shared post listeners to HttpUtil.
        return HttpUtil.post(tag, url, params, headers, postRequestListeners);
    }

    /**
     * post请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> post(Class<T> classT) {
        return new MyResponse<>(this.post(), classT, this);
    }

    /**
     * post请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> postEx(Class<T> classT) {
        return new MyResponseEx<>(this.post(), classT, this);
    }

    /**
     * get异步请求
     *
     * @param callback
     */
    public void getAsync(Callback callback) {
        // The callback receives the outcome. This method returns as soon as HttpUtil has taken the
        // call.
        HttpUtil.getAsync(tag, url, params, headers, callback);
    }

    /**
     * post异步请求
     *
     * @param callback
     */
    public void postAsync(Callback callback) {
        // The asynchronous form of post(), with the same params and listeners.
        HttpUtil.postAsync(tag, url, params, headers, callback, postRequestListeners);
    }
    //#endregion 非加密方法

    //#region 加密方法(在第二个参数以上增加加密功能)
    /**
     * get请求
     *
     * @return
     */
    public Response getByCombineParam() {
        // An empty name makes the next overload use the default combined parameter name.
        return getByCombineParam("");
    }

    /**
     * get请求
     *
     * @param combineParamName
     * @return
     */
    public Response getByCombineParam(String combineParamName) {
        // The server receives exactly one parameter. For example, params {"id":"7"} with the
        // default name gives the single field request = the JSON text of {"id":"7"}, or that text
        // encrypted when encryption is enabled and an encryptor is set. The original params are
        // not sent as separate fields.
        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put(paramName, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())));
        return HttpUtil.get(tag, url, paramsRequest, headers);
    }

    /**
     * get请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> getByCombineParam(Class<T> classT) {
        return getByCombineParam("", classT);
    }

    /**
     * get请求
     *
     * @param combineParamName
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> getByCombineParam(String combineParamName, Class<T> classT) {
        // Sends the combined request and wraps the raw response in MyResponse for the given class.
        return new MyResponse<>(this.getByCombineParam(combineParamName), classT, this);
    }

    /**
     * get请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> getByCombineParamEx(Class<T> classT) {
        // An empty name falls back to the default combined parameter name.
        return getByCombineParamEx("", classT);
    }

    /**
     * get请求
     *
     * @param combineParamName
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> getByCombineParamEx(String combineParamName, Class<T> classT) {
        // Sends the combined request and wraps the raw response in MyResponseEx.
        return new MyResponseEx<>(this.getByCombineParam(combineParamName), classT, this);
    }

    /**
     * post请求
     *
     * @return
     */
    public Response postByCombineParam() {
        // An empty name falls back to the default combined parameter name.
        return postByCombineParam("");
    }

    /**
     * post请求
     *
     * @param combineParamName
     * @return
     */
    public Response postByCombineParam(String combineParamName) {
        // Builds the same single encrypted-or-plain field as the GET form, but posts it together
        // with the shared listeners.
        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put(paramName, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())));
        return HttpUtil.post(tag, url, paramsRequest, headers, postRequestListeners);
    }

    /**
     * post请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> postByCombineParam(Class<T> classT) {
        return postByCombineParam("", classT);
    }

    /**
     * post请求
     *
     * @param combineParamName
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> postByCombineParam(String combineParamName, Class<T> classT) {
        // Sends the combined post and wraps the raw response in MyResponse.
        return new MyResponse<>(this.postByCombineParam(combineParamName), classT, this);
    }

    /**
     * post请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> postByCombineParamEx(Class<T> classT) {
        // An empty name falls back to the default combined parameter name.
        return postByCombineParamEx("", classT);
    }

    /**
     * post请求
     *
     * @param combineParamName
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> postByCombineParamEx(String combineParamName, Class<T> classT) {
        // Sends the combined post and wraps the raw response in MyResponseEx.
        return new MyResponseEx<>(this.postByCombineParam(combineParamName), classT, this);
    }

    /**
     * get异步请求
     */
    public void getByCombineParamAsync(Callback callback) {
        // An empty name falls back to the default combined parameter name.
        getByCombineParamAsync("", callback);
    }

    /**
     * get异步请求
     *
     * @param combineParamName
     * @param callback
     */
    public void getByCombineParamAsync(String combineParamName, Callback callback) {
        // The payload is built and encrypted on the caller's thread, before HttpUtil takes over.
        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put(paramName, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())));
        HttpUtil.getAsync(tag, url, paramsRequest, headers, callback);
    }

    /**
     * post异步请求
     */
    public void postByCombineParamAsync(Callback callback) {
        // An empty name falls back to the default combined parameter name.
        postByCombineParamAsync("", callback);
    }

    /**
     * post异步请求
     *
     * @param combineParamName
     * @param callback
     */
    public void postByCombineParamAsync(String combineParamName, Callback callback) {
        // The payload is built and encrypted on the caller's thread before the asynchronous post
        // starts.
        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put(paramName, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())));
        HttpUtil.postAsync(tag, url, paramsRequest, headers, callback, postRequestListeners);
    }
    //#endregion 加密方法(在第二个参数以上增加加密功能)

    //#region Json请求
    /**
     * Post Json请求
     *
     * @return
     */
    public Response postJson() {
        // Posts the merged params and objParams as one JSON text body, encrypted when enabled,
        // instead of as form fields. jsonBody is not included.
        return HttpUtil.postJson(tag, url, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())), headers, postRequestListeners);
    }

    /**
     * Post Json请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> postJson(Class<T> classT) {
        // Sends the JSON post and wraps the raw response in MyResponse.
        return new MyResponse<>(this.postJson(), classT, this);
    }

    /**
     * Post Json请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> postJsonEx(Class<T> classT) {
        // Sends the JSON post and wraps the raw response in MyResponseEx.
        return new MyResponseEx<>(this.postJson(), classT, this);
    }

    /**
     * Post Json请求
     *
     * @return
     */
    public Response postJsonBody() {
        // Posts only jsonBody, serialized by JsonUtil and passed through getEncryptData. params
        // and objParams are ignored.
        return HttpUtil.postJson(tag, url, this.getEncryptData(JsonUtil.toJSONString(this.jsonBody)), headers, postRequestListeners);
    }

    /**
     * Post Json请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponse<T> postJsonBody(Class<T> classT) {
        // Sends the JSON body post and wraps the raw response in MyResponse.
        return new MyResponse<>(this.postJsonBody(), classT, this);
    }

    /**
     * Post Json请求
     *
     * @param classT
     * @param <T>
     * @return
     */
    public <T> MyResponseEx<T, Enum> postJsonBodyEx(Class<T> classT) {
        // Sends the JSON body post and wraps the raw response in MyResponseEx.
        return new MyResponseEx<>(this.postJsonBody(), classT, this);
    }

    /**
     * Post Json异步请求
     *
     * @param callback
     */
    public void postJsonAsync(Callback callback) {
        // The asynchronous form of postJson(). The body is built on the caller's thread.
        HttpUtil.postJsonAsync(tag, url, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())), headers, callback, postRequestListeners);
    }

    /**
     * Post Json异步请求
     *
     * @param callback
     */
    public void postJsonBodyAsync(Callback callback) {
        // The asynchronous form of postJsonBody().
        HttpUtil.postJsonAsync(tag, url, this.getEncryptData(JsonUtil.toJSONString(this.jsonBody)), headers, callback, postRequestListeners);
    }
    //#endregion Json请求

    //#region 文件请求

    /**
     * 带文件的异步Post请求
     *
     * @param callback
     */
    public void postWithFileAsync(Callback callback) {
        // There are three routes. With no files this is a plain postAsync. With one file, one
        // upload uses the item's part name or "file". With several files, the flag chooses between
        // one multipart request and one request per file. For example, three unnamed files give
        // parts file0, file1 and file2 in one request when the flag is on. When it is off, three
        // requests each get part "file", and each carries the same params and callback.
        if (fileList == null || fileList.size() == 0) {
            this.postAsync(callback);
        } else if (fileList.size() == 1) {
            String partName;
            if (StringUtil.isEmpty(fileList.get(0).getPartName())) {
                partName = "file";
            } else {
                partName = fileList.get(0).getPartName();
            }
            // Builds a new item from the part name, file name and content, so the stored item is
            // never modified.
            UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(0).getFileName(), fileList.get(0).getFileContent());
            HttpUtil.uploadFile(tag, url, fileInfo, params, headers, null, null, callback, postRequestListeners);
        } else {
            if (uploadMutiFileInOneRequest) {
                List<UploadFileItem> uploadFileList = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    String partName;
                    if (StringUtil.isEmpty(fileList.get(i).getPartName())) {
                        // The index suffix keeps the generated names distinct inside one multipart
                        // body. A single-file upload uses plain "file" instead.
                        partName = "file" + i;
                    } else {
                        partName = fileList.get(i).getPartName();
                    }
                    uploadFileList.add(new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent()));
                }
                HttpUtil.uploadFileList(tag, url, uploadFileList, params, headers, null, null, callback, postRequestListeners);
            } else {
                for (int i = 0; i < fileList.size(); i++) {
                    // Each request carries only one file, so the same default name "file" can be
                    // reused every time.
                    String partName = StringUtil.isEmpty(fileList.get(i).getPartName()) ? "file" : fileList.get(i).getPartName();
                    UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent());
                    HttpUtil.uploadFile(tag, url, fileInfo, params, headers, null, null, callback, postRequestListeners);
                }
            }
        }
    }

    /**
     * 带文件的异步Post请求(支持进度)
     *
     * @param callback
     * @param progressUIListener
     */
    public void postWithFileAsync(Callback callback, ProgressUIListener progressUIListener) {
        // Follows the same three routes as postWithFileAsync(Callback). In the single-file branch
        // the ProgressUIListener is passed to HttpUtil.
        if (fileList == null || fileList.size() == 0) {
            this.postAsync(callback);
        } else if (fileList.size() == 1) {
            String partName;
            if (StringUtil.isEmpty(fileList.get(0).getPartName())) {
                partName = "file";
            } else {
                partName = fileList.get(0).getPartName();
            }
            UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(0).getFileName(), fileList.get(0).getFileContent());
            // This single-file upload call is the one that takes progressUIListener as an extra
            // argument.
            HttpUtil.uploadFile(tag, url, fileInfo, params, headers, null, null, callback, postRequestListeners, progressUIListener);
        } else {
            if (uploadMutiFileInOneRequest) {
                List<UploadFileItem> uploadFileList = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    String partName;
                    if (StringUtil.isEmpty(fileList.get(i).getPartName())) {
                        partName = "file" + i;
                    } else {
                        partName = fileList.get(i).getPartName();
                    }
                    uploadFileList.add(new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent()));
                }
                HttpUtil.uploadFileList(tag, url, uploadFileList, params, headers, null, null, callback, postRequestListeners);
            } else {
                for (int i = 0; i < fileList.size(); i++) {
                    String partName = StringUtil.isEmpty(fileList.get(i).getPartName()) ? "file" : fileList.get(i).getPartName();
                    UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent());
                    HttpUtil.uploadFile(tag, url, fileInfo, params, headers, null, null, callback, postRequestListeners);
                }
            }
        }
    }
    //#endregion 文件请求

    //#region 文件+参数请求

    /**
     * 带文件的异步Post请求(一个组合参数)
     *
     * @param callback
     */
    public void postByCombineParamFileAsync(Callback callback) {
        // An empty name falls back to the default combined parameter name.
        this.postByCombineParamFileAsync("", callback);
    }

    /**
     * 带文件的异步Post请求(一个组合参数)(支持进度)
     *
     * @param callback
     * @param progressUIListener
     */
    public void postByCombineParamFileAsync(Callback callback, ProgressUIListener progressUIListener) {
        // An empty name falls back to the default combined parameter name.
        this.postByCombineParamFileAsync("", callback, progressUIListener);
    }

    /**
     * 带文件的异步Post请求(一个组合参数)
     *
     * @param combineParamName
     * @param callback
     */
    public void postByCombineParamFileAsync(String combineParamName, Callback callback) {
        // Files are uploaded with the one combined field in place of the separate params. For
        // example, with the default name, each upload request carries a form field "request"
        // holding the JSON of the merged map, plus the file parts.
        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put(paramName, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())));
        if (fileList == null || fileList.size() == 0) {
            // With no files, the fallback builds its own combined parameter from the name passed
            // in, which resolves the same way.
            this.postByCombineParamAsync(combineParamName, callback);
        } else if (fileList.size() == 1) {
            String partName;
            if (StringUtil.isEmpty(fileList.get(0).getPartName())) {
                partName = "file";
            } else {
                partName = fileList.get(0).getPartName();
            }
            UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(0).getFileName(), fileList.get(0).getFileContent());
            // Uses the same part naming as postWithFileAsync, but sends paramsRequest instead of
            // the raw params.
            HttpUtil.uploadFile(tag, url, fileInfo, paramsRequest, headers, null, null, callback, postRequestListeners);
        } else {
            if (uploadMutiFileInOneRequest) {
                List<UploadFileItem> uploadFileList = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    String partName;
                    if (StringUtil.isEmpty(fileList.get(i).getPartName())) {
                        partName = "file" + i;
                    } else {
                        partName = fileList.get(i).getPartName();
                    }
                    uploadFileList.add(new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent()));
                }
                // All files and the one combined field go in a single multipart request.
                HttpUtil.uploadFileList(tag, url, uploadFileList, paramsRequest, headers, null, null, callback, postRequestListeners);
            } else {
                for (int i = 0; i < fileList.size(); i++) {
                    String partName = StringUtil.isEmpty(fileList.get(i).getPartName()) ? "file" : fileList.get(i).getPartName();
                    UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent());
                    // Each per-file request repeats the same combined field, so the server
                    // receives the parameters once for each file.
                    HttpUtil.uploadFile(tag, url, fileInfo, paramsRequest, headers, null, null, callback, postRequestListeners);
                }
            }
        }
    }

    /**
     * 带文件的异步Post请求(一个组合参数)(支持进度)
     *
     * @param combineParamName
     * @param callback
     * @param progressUIListener
     */
    public void postByCombineParamFileAsync(String combineParamName, Callback callback, ProgressUIListener progressUIListener) {
        // Same routes and payload as the two-argument form. The progress listener is passed only
        // in the single-file upload call.
        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put(paramName, this.getEncryptData(JsonUtil.toJSONString(this.getCombineParamMap())));
        if (fileList == null || fileList.size() == 0) {
            this.postByCombineParamAsync(combineParamName, callback);
        } else if (fileList.size() == 1) {
            String partName;
            if (StringUtil.isEmpty(fileList.get(0).getPartName())) {
                partName = "file";
            } else {
                partName = fileList.get(0).getPartName();
            }
            UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(0).getFileName(), fileList.get(0).getFileContent());
            // This single-file upload call is the one that takes progressUIListener as an extra
            // argument.
            HttpUtil.uploadFile(tag, url, fileInfo, paramsRequest, headers, null, null, callback, postRequestListeners, progressUIListener);
        } else {
            if (uploadMutiFileInOneRequest) {
                List<UploadFileItem> uploadFileList = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    String partName;
                    if (StringUtil.isEmpty(fileList.get(i).getPartName())) {
                        partName = "file" + i;
                    } else {
                        partName = fileList.get(i).getPartName();
                    }
                    uploadFileList.add(new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent()));
                }
                HttpUtil.uploadFileList(tag, url, uploadFileList, paramsRequest, headers, null, null, callback, postRequestListeners);
            } else {
                for (int i = 0; i < fileList.size(); i++) {
                    String partName = StringUtil.isEmpty(fileList.get(i).getPartName()) ? "file" : fileList.get(i).getPartName();
                    UploadFileItem fileInfo = new UploadFileItem(partName, fileList.get(i).getFileName(), fileList.get(i).getFileContent());
                    HttpUtil.uploadFile(tag, url, fileInfo, paramsRequest, headers, null, null, callback, postRequestListeners);
                }
            }
        }
    }

    /**
     * 带文件的Post请求(json方式传输参数)
     */
    public void postJsonFileAsync(Callback callback) {
        // Sends the merged parameters as a form field under the default combined name through
        // postByCombineParamFileAsync. It does not send a JSON request body.
        this.postByCombineParamFileAsync(callback);
    }
    //#endregion 文件+参数请求

    //#region 下载文件(第二个参数不需要加密的方法)

    /**
     * 下载文件
     *
     * @param callback
     */
    public void downloadFile(DownloadFileCallback callback) {
        // Sends only the string params. objParams are not included.
        HttpUtil.downloadFile(tag, url, params, headers, callback);
    }

    /**
     * 下载文件
     *
     * @param callback
     * @param listener
     */
    public void downloadFile(DownloadFileCallback callback, HttpUtil.DownloadProgressListener listener) {
        // Same as the previous overload, with a progress listener passed to HttpUtil.
        HttpUtil.downloadFile(tag, url, params, headers, callback, listener);
    }
    //#endregion 下载文件(第二个参数不需要加密的方法)

    //#region 下载文件(组合参数)

    /**
     * 下载文件
     *
     * @param callback
     */
    public void downloadFileByCombineParam(DownloadFileCallback callback) {
        // A null listener selects the HttpUtil overload without progress reporting.
        this.downloadFileByCombineParam("", callback, null);
    }

    /**
     * 下载文件
     *
     * @param callback
     * @param listener
     */
    public void downloadFileByCombineParam(DownloadFileCallback callback, HttpUtil.DownloadProgressListener listener) {
        // An empty name falls back to the default combined parameter name.
        this.downloadFileByCombineParam("", callback, listener);
    }

    /**
     * 下载文件
     *
     * @param combineParamName
     * @param callback
     * @param listener
     */
    public void downloadFileByCombineParam(String combineParamName
            , DownloadFileCallback callback
            , HttpUtil.DownloadProgressListener listener) {

        String paramName = StringUtil.isEmpty(combineParamName) ? DEFAULT_COMBINE_PARAM_NAME : combineParamName;
        Map<String, String> paramsRequest = new HashMap<>();
        // This JSON is not passed through getEncryptData, so downloads send the combined parameter
        // as plain text even when encryption is enabled.
        paramsRequest.put(paramName, JsonUtil.toJSONString(this.getCombineParamMap()));
        if (listener == null) {
            HttpUtil.downloadFile(tag, url, paramsRequest, headers, callback);
        } else {
            HttpUtil.downloadFile(tag, url, paramsRequest, headers, callback, listener);
        }
    }

    /**
     * 下载文件
     *
     * @param callback
     */
    public void downloadFileByJson(DownloadFileCallback callback) {
        // A null listener selects the HttpUtil overload without progress reporting.
        this.downloadFileByJson(callback, null);
    }

    /**
     * 下载文件
     *
     * @param callback
     * @param listener
     */
    public void downloadFileByJson(DownloadFileCallback callback, HttpUtil.DownloadProgressListener listener) {
        // Sends the merged map as JSON text to HttpUtil.downloadFileByJson, without encryption,
        // and adds the listener only when it is non-null.
        if (listener == null) {
            HttpUtil.downloadFileByJson(tag, url, JsonUtil.toJSONString(this.getCombineParamMap()), headers, callback);
        } else {
            HttpUtil.downloadFileByJson(tag, url, JsonUtil.toJSONString(this.getCombineParamMap()), headers, callback, listener);
        }
    }

    //#endregion 下载文件(组合参数)

    //region 添加参数(基础类型)

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, boolean value) {
        // The text form of the boolean comes from ConvertUtil.
        this.addParam(key, ConvertUtil.toString(value));
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, int value) {
        // String concatenation yields the decimal form. For example, -42 becomes "-42".
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, long value) {
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, float value) {
        // Uses Java's float-to-string rules. For example, 0.5f becomes "0.5", and 1.0E7f becomes
        // "1.0E7" rather than "10000000".
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, double value) {
        // Uses Java's double-to-string rules. For example, 12345678.0 becomes "1.2345678E7", so a
        // server expecting plain decimals may need a preformatted string.
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, byte value) {
        // A byte is signed, so (byte) 200 is sent as "-56".
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Boolean value) {
        // Unlike the other wrapper overloads, the text comes from ConvertUtil rather than from
        // concatenation.
        this.addParam(key, ConvertUtil.toString(value));
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Integer value) {
        // Concatenation turns a null Integer into the literal text "null", which is stored as the
        // parameter value.
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Long value) {
        // A null Long is likewise sent as the text "null".
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Float value) {
        // A null value is sent as "null". Otherwise the same float formatting applies.
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Double value) {
        // A null value is sent as "null". Otherwise the same double formatting applies.
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Byte value) {
        // A null value is sent as "null".
        this.addParam(key, "" + value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, BigDecimal value) {
        // The text form comes from ConvertUtil.
        this.addParam(key, ConvertUtil.toString(value));
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, BigInteger value) {
        // The text form comes from ConvertUtil.
        this.addParam(key, ConvertUtil.toString(value));
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Date value) {
        // The date format is whatever ConvertUtil.toString uses by default.
        this.addParam(key, ConvertUtil.toString(value));
        return this;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public MyRequest addParam(String key, Date value, String format) {
        // Formats the date with the given pattern string through ConvertUtil.
        this.addParam(key, ConvertUtil.toString(value, format));
        return this;
    }
    //endregion 添加参数(基础类型)

    /**
     * 取加密数据(如果需要的话)
     *
     * @param str
     * @return
     */
    private String getEncryptData(String str) {
        // The encryptor is chosen in order: this request's own, then the static default. If the
        // flag is on but neither is set, the text is returned unchanged. For example, with the
        // flag on, no own encryptor and a default set, the default encrypts the JSON text.
        if (encryptFlag) {
            if (encryptInstance != null) {
                str = encryptInstance.encrypt(str);
            } else if (defaultEncryptInstance != null) {
                str = defaultEncryptInstance.encrypt(str);
            }
        }
        return str;
    }
}
