/*
 * Request envelope sent by the client: an identity token, a version, a command name, an operation
 * type and an optional parameter list. The getter and setter pairs expose these as bean properties
 * for conversion to a string, for example through JsonUtil.getRequestDataString. Responses built
 * from a request copy its command and type, so the two stay paired.
 */
package com.selritia.common.util.http.request;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户端请求对象
 */
public class RequestData implements Serializable {

  private static final long serialVersionUID = 1L;
  // 参数
  private String token = "";// 身份对象信息，格式：用户编号[_租户公钥]
  private String version = "";// 版本号
  private String operateCmd = "";// 操作命令
  /**
   * Defaults to OPERATE_TYPE_CUSTOM (0) whenever no type is given.
   */
  private int operateType = OPERATE_TYPE_CUSTOM;// 操作类型
  /**
   * Stays null, not an empty list, unless setParams is called; neither constructor creates it, so
   * readers must handle null.
   */
  private ArrayList<Param> params = null;// 参数列表

  // 操作类型，自定义
  public static final int OPERATE_TYPE_CUSTOM = 0;
  // 操作类型，根据id获获取指定对象的单项信息{ id }
  public static final int OPERATE_TYPE_GETBYID = 1;
  // 操作类型，根据关键字获取指定信息{}
  public static final int OPERATE_TYPE_GET = 2;
  // 操作类型，根据关键字获取指定信息列表{}
  public static final int OPERATE_TYPE_GETLIST = 3;
  // 操作类型，根据关键字获取具体的某一页的信息列表{ }
  public static final int OPERATE_TYPE_GETPAGEDATA = 4;
  // 操作类型，新增数据{[]}
  public static final int OPERATE_TYPE_ADD = 5;
  // 操作类型，更新数据{}
  public static final int OPERATE_TYPE_UPDATE = 6;
  // 操作类型，按id删除数据{id}
  public static final int OPERATE_TYPE_DELETEBYID = 7;
  // 操作类型，删除数据{}
  public static final int OPERATE_TYPE_DELETE = 8;
  /**
   * Value 99 lies outside the 0 to 8 range used by the other operation types.
   */
  public static final int OPERATE_TYPE_MUTIREQUEST = 99;

  // 构造函数
  public RequestData() {
  }

  /**
   * Leaves params null; set it separately when the operation needs arguments.
   */
  public RequestData(String token, String version, String operateCmd,
      int operateType) {
    this.token = token;
    this.version = version;
    this.operateCmd = operateCmd;
    this.operateType = operateType;
  }

  /**
   * 身份令牌
   * 
   * @return token
   */
  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * 版本号
   * 
   * @return version
   */
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * 操作命令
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
   * 操作类型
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
   * 参数列表
   * 
   * @return params
   */
  public ArrayList<Param> getParams() {
    return params;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through getParams.
   */
  public void setParams(ArrayList<Param> params) {
    this.params = params;
  }

}
