/*
 * Response envelope that carries a list of data items alongside the base status, error and echoed
 * command fields.
 */
package com.selritia.common.util.http.response;

import com.selritia.common.util.http.request.RequestData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 响应数据对象，返回index，map类型
 * 
 */
public class ResponseCustomData extends ResponseDataBase implements
    Serializable {

  private static final long serialVersionUID = 1L;

  // 属性
  private ArrayList<ResponseDataItem> data = null;

  // 构造函数
  public ResponseCustomData() {
  }

  /**
   * Copies operateCmd and operateType from the request through the base constructor.
   */
  public ResponseCustomData(RequestData requestData) {
    super(requestData);
  }

  /**
   * 返回index，map类型数据
   * 
   * @return data
   */
  public ArrayList<ResponseDataItem> getData() {
    return data;
  }

  /**
   * Stores the given list reference; data stays null until set.
   */
  public void setData(ArrayList<ResponseDataItem> data) {
    this.data = data;
  }

}
