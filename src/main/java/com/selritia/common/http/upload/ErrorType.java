/*
 * Int codes 0 to 4 that sort upload failures into unknown, file read, server business logic,
 * response parsing and user cancellation.
 */
package com.selritia.common.http.upload;

public class ErrorType {
    public static final int ERROR_TYPE_UNKNOWN = 0;

    // 文件读取错误
    public static final int ERROR_TYPE_IO_ERROR = 1;

    // 服务端业务逻辑错误
    public static final int ERROR_TYPE_BUSINESS_LOGIC_ERROR = 2;

    // 返回数据解析错误
    public static final int ERROR_TYPE_PARSE_DATA_ERROR = 3;

    // 用户请求取消
    public static final int ERROR_TYPE_CANCELED = 4;

}
