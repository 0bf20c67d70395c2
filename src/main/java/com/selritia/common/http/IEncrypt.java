/*
 * Declares one string-in, string-out encryption call for implementations to supply.
 */
package com.selritia.common.http;

//密码加密接口
public interface IEncrypt {
	String encrypt(String data);
}
