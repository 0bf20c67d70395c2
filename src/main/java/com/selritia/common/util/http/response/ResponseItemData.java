/*
 * Response envelope whose payload is a single model of type T, alongside the base status fields.
 */
package com.selritia.common.util.http.response;

import com.selritia.common.model.ModelBase;
import com.selritia.common.util.http.request.RequestData;

import java.io.Serializable;

/**
 * 响应数据对象，返回单个model
 * 
 */
public class ResponseItemData<T extends ModelBase> extends ResponseDataBase
    implements Serializable {

  private static final long serialVersionUID = 1L;

  // 属性
  private T data = null;

  // 构造函数
  public ResponseItemData() {
  }

  public ResponseItemData(RequestData requestData) {
    super(requestData);
  }

  /**
   * 返回单个model数据
   * 
   * @return data
   */
  public T getData() {
    return data;
  }

  /**
   * Stores the model reference; data stays null until set.
   */
  public void setData(T data) {
    this.data = data;
  }

}
