package com.selritia.common.http;

import com.selritia.common.okhttp.FastHttpClient;
import com.selritia.common.okhttp.PostBuilder;
import com.selritia.common.okhttp.PostRequestListener;
import com.selritia.common.okhttp.Response;
import com.selritia.common.okhttp.callback.Callback;
import com.selritia.common.okhttp.callback.DownloadFileCallback;
import com.selritia.common.okhttp.interceptor.DownloadFileInterceptor;
import com.selritia.common.okhttp.progress.ProgressUIListener;
import com.selritia.common.utils.LogUtil;
import com.selritia.common.utils.StringUtil;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Static helpers over FastHttpClient; the tag passed to each call is what cancelRequest later
 * matches on.
 */
public class HttpUtil {

    private static final String TAG = HttpUtil.class.getName();

    /**
     * 根据Tag取消相应请求
     *
     * @param tag 请求标记
     */
    public static void cancelRequest(String tag) {
        // A null or empty tag cancels nothing, so untagged requests can never be cancelled in
        // bulk.
        if (StringUtil.isEmpty(tag)) {
            return;
        }
        // Running calls are scanned first, then queued ones, so a tagged request is cancelled
        // whether or not it has started.
        List<Call> calls = FastHttpClient.getHttpClient().getOkHttpClient().dispatcher().runningCalls();
        if (calls != null) {
            for (Call call : calls) {
                // Matching uses equals on the request tag, so only requests built with an equal
                // String tag are cancelled.
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
        calls = FastHttpClient.getHttpClient().getOkHttpClient().dispatcher().queuedCalls();
        if (calls != null) {
            for (Call call : calls) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * HttpGet请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param paramMap   HttpGet参数
     * @param headersMap 请求头参数
     * @return
     */
    public static Response get(String tag, String url, Map<String, String> paramMap, Map<String, String> headersMap) {
        // Synchronous requests swallow every exception after logging it and return null, so
        // callers must null-check the result.
        try {

            // Headers are set only when the map is non-null; otherwise the builder is left without
            // a headers call.
            if (headersMap != null) {
                return FastHttpClient.get().url(url).tag(tag).params(paramMap).headers(headersMap).build().execute();
            } else {
                return FastHttpClient.get().url(url).tag(tag).params(paramMap).build().execute();
            }
        } catch (Exception e) {
            LogUtil.handleException(TAG, e);
            return null;
        }
    }

    /**
     * HttpPost请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param paramMap   HttpPost参数
     * @param headersMap 请求头参数
     * @return
     */
    public static Response post(String tag, String url, Map<String, String> paramMap, Map<String, String> headersMap, List<PostRequestListener> listeners) {
        try {
            if (headersMap != null) {
                return FastHttpClient.post().url(url).tag(tag).params(paramMap).headers(headersMap).listeners(listeners).build().execute();
            } else {
                return FastHttpClient.post().url(url).tag(tag).params(paramMap).listeners(listeners).build().execute();
            }
        } catch (Exception e) {
            LogUtil.handleException(TAG, e);
            return null;
        }
    }

    /**
     * HttpGet异步请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param paramMap   参数
     * @param headersMap 请求头参数
     * @param callback   请求回调
     */
    public static void getAsync(String tag, String url, Map<String, String> paramMap, Map<String, String> headersMap, Callback callback) {
        // Async variants have no try/catch, so an exception while building or enqueuing reaches
        // the caller instead of the callback.
        if (headersMap != null) {
            FastHttpClient.get().url(url).tag(tag).params(paramMap).headers(headersMap).build().executeAsync(callback);
        } else {
            FastHttpClient.get().url(url).tag(tag).params(paramMap).build().executeAsync(callback);
        }
    }

    /**
     * HttpPost请求异步请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param paramMap   参数
     * @param headersMap 请求头参数
     * @param callback   请求回调
     */
    public static void postAsync(String tag, String url, Map<String, String> paramMap, Map<String, String> headersMap, Callback callback, List<PostRequestListener> listeners) {
        if (headersMap != null) {
            FastHttpClient.post().url(url).tag(tag).params(paramMap).headers(headersMap).listeners(listeners).build().executeAsync(callback);
        } else {
            FastHttpClient.post().url(url).tag(tag).params(paramMap).listeners(listeners).build().executeAsync(callback);
        }
    }

    /**
     * HttpPost文本请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param textBody   请求文本内容
     * @param headersMap 请求头参数
     * @return
     */
    public static Response postText(String tag, String url, String textBody, Map<String, String> headersMap, List<PostRequestListener> listeners) {
        try {
            if (headersMap != null) {
                return FastHttpClient.post().url(url).tag(tag).body(textBody).headers(headersMap).listeners(listeners).build().execute();
            } else {
                return FastHttpClient.post().url(url).tag(tag).body(textBody).listeners(listeners).build().execute();
            }
        } catch (Exception e) {
            LogUtil.handleException(TAG, e);
            return null;
        }
    }

    /**
     * HttpPost Json请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param jsonBody   Json文本内容
     * @param headersMap 请求头参数
     * @return
     */
    public static Response postJson(String tag, String url, String jsonBody, Map<String, String> headersMap, List<PostRequestListener> listeners) {
        try {
            if (headersMap != null) {
                return FastHttpClient.post().url(url).tag(tag).json(jsonBody).headers(headersMap).listeners(listeners).build().execute();
            } else {
                return FastHttpClient.post().url(url).tag(tag).json(jsonBody).listeners(listeners).build().execute();
            }
        } catch (Exception e) {
            LogUtil.handleException(TAG, e);
            return null;
        }
    }


    /**
     * HttpPost文本异步请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param textBody   文本内容
     * @param headersMap 请求头参数
     * @param callback   请求回调
     */
    public static void postTextAsync(String tag, String url, String textBody, Map<String, String> headersMap, Callback callback, List<PostRequestListener> listeners) {
        if (headersMap != null) {
            FastHttpClient.post().url(url).tag(tag).body(textBody).headers(headersMap).listeners(listeners).build().executeAsync(callback);
        } else {
            FastHttpClient.post().url(url).tag(tag).body(textBody).listeners(listeners).build().executeAsync(callback);
        }
    }

    /**
     * HttpPost Json异步请求
     *
     * @param tag        请求标记
     * @param url        请求地址
     * @param jsonBody   Json内容
     * @param headersMap 请求头参数
     * @param callback   请求回调
     */
    public static void postJsonAsync(String tag, String url, String jsonBody, Map<String, String> headersMap, Callback callback, List<PostRequestListener> listeners) {
        if (headersMap != null) {
            FastHttpClient.post().url(url).tag(tag).json(jsonBody).headers(headersMap).listeners(listeners).build().executeAsync(callback);
        } else {
            FastHttpClient.post().url(url).tag(tag).json(jsonBody).listeners(listeners).build().executeAsync(callback);
        }
    }

    /**
     * 写文件
     *
     * @param tag        请求标志
     * @param url        地址
     * @param paramMap   键值对
     * @param headersMap 请求头
     * @param callback   回调
     */
    public static void downloadFile(String tag, String url, Map<String, String> paramMap, Map<String, String> headersMap, DownloadFileCallback callback) {
        // Unlike get and getAsync, headersMap is passed through even when null.
        FastHttpClient.get().url(url).tag(tag).params(paramMap).headers(headersMap).build().executeAsync(callback);
    }

    /**
     * 写文件
     *
     * @param tag        请求标志
     * @param url        地址
     * @param paramMap   键值对
     * @param headersMap 请求头
     * @param callback   回调
     * @param listener   监听器
     */
    public static void downloadFile(String tag, String url, Map<String, String> paramMap, Map<String, String> headersMap, DownloadFileCallback callback, final DownloadProgressListener listener) {

        // A separate client is built so the progress interceptor applies only to this download;
        // listener must be non-null or the first progress update throws.
        FastHttpClient.newBuilder().addNetworkInterceptor(
                new DownloadFileInterceptor() {
                    @Override
                    public void updateProgress(long downloadLenth, long totalLength, boolean isFinish) {
                        // Progress arrives from the network interceptor, so this runs on the
                        // OkHttp thread, not the UI thread.
                        listener.onProgressChang(downloadLenth, totalLength, isFinish);
                    }
                }).build()
                .get().url(url).tag(tag).params(paramMap).headers(headersMap).build().executeAsync(callback);
    }

    public static void downloadFileByJson(String tag, String url, String jsonBody, Map<String, String> headersMap, DownloadFileCallback callback) {
        FastHttpClient.post().url(url).tag(tag).json(jsonBody).headers(headersMap).build().executeAsync(callback);
    }

    /**
     * 写文件
     *
     * @param tag        请求标志
     * @param url        地址
     * @param jsonBody   Json内容
     * @param headersMap 请求头
     * @param callback   回调
     * @param listener   监听器
     */
    public static void downloadFileByJson(String tag, String url, String jsonBody, Map<String, String> headersMap, DownloadFileCallback callback, final DownloadProgressListener listener) {
        // Same per-request client as the GET download, but the body is sent as JSON with POST.
        FastHttpClient.newBuilder().addNetworkInterceptor(
                new DownloadFileInterceptor() {
                    @Override
                    public void updateProgress(long downloadLenth, long totalLength, boolean isFinish) {
                        listener.onProgressChang(downloadLenth, totalLength, isFinish);
                    }
                }).build()
                .post().url(url).tag(tag).json(jsonBody).headers(headersMap).build().executeAsync(callback);
    }

    /**
     * 上传文件集合
     *
     * @param tag          请求标志
     * @param url          地址
     * @param fileList     文件列表
     * @param paramMap     参数键值对
     * @param headerMap    请求头文件
     * @param textBody     文本内容
     * @param jsonBody     Json内容
     * @param callback     回调
     * @param listeners    监听器
     */
    public static void uploadFileList(String tag, String url, List<UploadFileItem> fileList, Map<String, String> paramMap, Map<String, String> headerMap, String textBody, String jsonBody, Callback callback, List<PostRequestListener> listeners) {

        // A null or empty list sends nothing and the callback is never invoked.
        if (fileList != null && fileList.size() > 0) {

            // paramMap, JSON and text body are all applied to the same builder; which one the
            // request actually sends depends on PostBuilder.
            PostBuilder builder = FastHttpClient.post().url(url).tag(tag)
                    .addParams(paramMap)
                    .headers(headerMap)
                    .json(jsonBody).body(textBody).listeners(listeners);

            if (headerMap != null) {
                builder.headers(headerMap);
            }

            for (UploadFileItem item : fileList) {
                // Each item becomes one file part; items sharing a part name are all added.
                builder.addFile(item.getPartName(), item.getFileName(), item.getFileContent());
            }
            // Listeners are attached when the builder is created above.
            builder.build().executeAsync(callback);
        }

    }

    /**
     * 上传文件
     *
     * @param tag             请求标志
     * @param url             地址
     * @param fileItem        文件信息
     * @param paramMap        参数键值对
     * @param headerMap       请求头文件
     * @param textBody        文本内容
     * @param jsonBody        Json内容
     * @param callback        回调
     * @param listeners       监听器
     * @param progressUIListener 进度监听
     */
    public static void uploadFile(String tag, String url, UploadFileItem fileItem, Map<String, String> paramMap, Map<String, String> headerMap, String textBody, String jsonBody, Callback callback, List<PostRequestListener> listeners, ProgressUIListener progressUIListener) {

        // A null fileItem sends nothing and the callback is never invoked.
        if (fileItem != null) {

            PostBuilder builder = FastHttpClient.post().url(url).tag(tag)
                    .addParams(paramMap)
                    .json(jsonBody).body(textBody).addFile(fileItem.getPartName(), fileItem.getFileName(), fileItem.getFileContent()).listeners(listeners);
            // Set before the item's own listener so that a non-null fileItem progress listener
            // replaces this one.
            builder.setProgressListener(progressUIListener);

            if (headerMap != null) {
                builder.headers(headerMap);
            }

            // The item's own progress listener, when present, takes precedence.
            if (fileItem.getProgressListener() != null) {
                builder.setProgressListener(fileItem.getProgressListener());
            }

            builder.build().executeAsync(callback);
        }

    }

    /**
     * 上传文件
     *
     * @param tag          请求标志
     * @param url          地址
     * @param fileItem     文件信息
     * @param paramMap     参数键值对
     * @param headerMap    请求头文件
     * @param textBody     文本内容
     * @param jsonBody     Json内容
     * @param callback     回调
     * @param listeners    监听器
     */
    public static void uploadFile(String tag, String url, UploadFileItem fileItem, Map<String, String> paramMap, Map<String, String> headerMap, String textBody, String jsonBody, Callback callback, List<PostRequestListener> listeners) {

        // A null fileItem sends nothing and the callback is never invoked.
        if (fileItem != null) {

            PostBuilder builder = FastHttpClient.post().url(url).tag(tag)
                    .addParams(paramMap)
                    .json(jsonBody).body(textBody).addFile(fileItem.getPartName(), fileItem.getFileName(), fileItem.getFileContent()).listeners(listeners);

            if (headerMap != null) {
                builder.headers(headerMap);
            }

            if (fileItem.getProgressListener() != null) {
                builder.setProgressListener(fileItem.getProgressListener());
            }

            builder.build().executeAsync(callback);
        }

    }

    /**
     * Media type for JSON bodies built by createRequestBodyJson, with UTF-8 declared as charset.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 创建请求
     *
     * @param jsonStr Json内容
     * @return
     */
    public static RequestBody createRequestBodyJson(String jsonStr) {
        return RequestBody.create(JSON, jsonStr);
    }

    /**
     * 创建RequestBodyForm请求
     *
     * @param paramMap   参数键值对
     * @return
     */
    public static RequestBody createRequestBodyForm(Map<String, String> paramMap) {
        FormBody.Builder builder = new FormBody.Builder();

        // paramMap must be non-null; an empty map yields an empty form body.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * Progress 进度监听
     */
    public interface DownloadProgressListener {
        /**
         * onProgressChang 进度改变回调
         *
         * @param current       当前进度
         * @param max           最大进度
         * @param isFinish      是否完成
         */
        void onProgressChang(long current, long max, boolean isFinish);
    }

}
