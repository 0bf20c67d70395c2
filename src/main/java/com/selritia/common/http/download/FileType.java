/*
 * Int constants 0 to 3 that tag a file as audio, video, image or other.
 */
package com.selritia.common.http.download;

/**
 * 文件类型
 */
public class FileType {
	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_OTHER = 3;
}
