/*
 * Base response envelope holding a numeric result, an error text, and the command and operation
 * type of the request it answers. Subclasses add a payload, and the RequestData constructor lets a
 * response echo its request.
 */
package com.selritia.common.util.http.response;

import com.selritia.common.util.http.request.RequestData;

import java.io.Serializable;

/**
 * 响应数据对象
 * 
 */
public class ResponseDataBase implements Serializable {

  private static final long serialVersionUID = 1L;

  // 属性
  private int result = 0;
  private String error = "";
  private String operateCmd = "";
  private int operateType = RequestData.OPERATE_TYPE_CUSTOM;

  // 构造函数
  public ResponseDataBase() {
  }

  /**
   * 构造函数
   * 
   * @param requestData
   *          请求参数，在相关响应数据中，保持operateCmd,operateType
   */
  public ResponseDataBase(RequestData requestData) {
    // A null request leaves the defaults: an empty operateCmd and OPERATE_TYPE_CUSTOM.
    if (requestData != null) {
      this.operateCmd = requestData.getOperateCmd();
      this.operateType = requestData.getOperateType();
    }
  }

  /**
   * 返回值，0表示成功，其他表示失败，具体问题查看error字段
   * 
   * @return result
   */
  public int getResult() {
    return result;
  }

  public void setResult(int result) {
    this.result = result;
  }

  /**
   * 错误描述
   * 
   * @return error
   */
  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  /**
   * 操作命令，与请求参数一致
   * 
   * @return operateCmd
   */
  public String getOperateCmd() {
    return operateCmd;
  }

  public void setOperateCmd(String operateCmd) {
    this.operateCmd = operateCmd;
  }

  /**
   * 操作类型，与请求参数一致
   * 
   * @return operateType
   */
  public int getOperateType() {
    return operateType;
  }

  public void setOperateType(int operateType) {
    this.operateType = operateType;
  }

  /**
   * Tests only result. A new instance starts at 0 and so reports success until setResult sets
   * another value; for example, setResult(1) makes it false.
   */
  public boolean isSuccess() {
    return this.result == 0;
  }
}
