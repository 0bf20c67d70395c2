/*
 * Prefixes for per-account preference keys; callers append the account slot number, as AppService
 * does with "userName_" + lastSysNum. Keys such as USER_NAME and PASSWORD must share the same
 * suffix to describe one saved account.
 */
package com.selritia.oa_school.activity.system;

/**
 * 客户端配置信息
 * 
 * 
 */
public class Config {
	/** 上次登录的系统 */
	public static final String LAST_LOGIN_SYSTEM = "lastLoginSystem_";
	/** 记住密码 */
	public static final String REMEMBER = "chk_remember_";
	/** 自动登录 */
	public static final String AUTO_LOGIN = "chk_auto_login_";

	public static final String SYSTEM = "system_";
	/** 用户名 */
	public static final String USER_NAME = "userName_";

	/**
	 * Holds a slot's saved verification code, which AppService reads back when logging in again.
	 */
	public static final String VERIFICATIONCODE = "verificationCode_";
	/** 密码 */
	public static final String PASSWORD = "password_";
	/** 网络标识号 */
	public static final String IMSI = "imsi_";
	/** 系统名称 */
	public static final String SYSTEM_NAME = "systemName_";
	/** 系统平台 */
	public static final String SYSTEM_PLAT = "systemPlat_";
	/** 系统IP */
	public static final String SYSTEM_ADDRESS = "systemAddress_";
	/** 系统端口 */
	public static final String SYSTEM_PORT = "systemPort_";
	/** 系统索引 */
	public static final String SYSTEM_AREA = "systemArea_";
	/**系统ID*/
	public static final String SYSTEM_ID = "systemId_";
	/**webserver地址*/
	public static final String WEB_SERVER_PATH = "WebServerPath_";

}
