/*
 * Performs file operations under the external storage root, which the constructor captures once
 * with a trailing slash; every method prefixes its name with it, so callers pass relative paths.
 * writeFile combines the others: it creates the directory, then the file, then copies the stream
 * into it.
 */
package com.selritia.oa_school.util.io;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类
 */
public class FileUtil {
	private String sdcardPath = "";

	public FileUtil() {
		sdcardPath = Environment.getExternalStorageDirectory() + "/";
	}

	// 创建文件
	public File createFile(String fileName) {
		File file = new File(sdcardPath + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	// 创建文件夹
	public File createDir(String dirName) {
		File file = new File(sdcardPath + dirName);
		file.mkdirs();
		return file;
	}

	// 判断文件是否存在
	public Boolean isFileExist(String fileName) {
		File file = new File(sdcardPath + fileName);
		return file.exists();
	}

	// 删除文件
	public Boolean deleteFile(String fileName) {
		File file = new File(sdcardPath + fileName);
		// A file that does not exist counts as deleted, so the result is true.
		return file.exists() ? file.delete() : true;
	}

	// 将一个inputStream里面的数据写入到SD卡中
	public File writeFile(String path, StringBuffer fileName,
			InputStream input) {
		File fi = null;
		createDir(path);
		fi = createFile(path + fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(fi);
			// buffer 缓存
			byte[] buffer = new byte[1024];
			int temp = -1;
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fi;
	}
}
