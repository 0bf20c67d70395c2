/*
 * Fetches HTTP resources: download returns a response body as text, DownFile, DownFile2 and
 * forceDownFile stream a response into a file through FileUtil, and getImage decodes a Bitmap.
 * File paths are relative to the external storage root that FileUtil prepends. The file methods
 * report their outcome as an int code rather than throwing.
 */
package com.selritia.oa_school.util.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 文件下载类
 */
public class Download {

	/**
	 * 方式1
	 * 
	 * @param urlStr
	 * @return
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		// Failures are printed and swallowed, so the caller gets the text read before the error,
		// or an empty string.
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			// No charset is given, so bytes are decoded with the platform default.
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));

			// readLine strips line terminators, so a body "a\nb" comes back as "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * http下载
	 * 
	 * @param urlStr
	 * @return
	 */
	public int DownFile2(String urlStr, String path, StringBuffer fileName) {
		int result = -1;//-1下载失败|0下载成功|1文件已存在|-2SD卡不存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			result = -2;
		} else {
			FileUtil fileUtil = new FileUtil();
			// 判断文件是否存在
			if (fileUtil.isFileExist(path + fileName)) {
				result = 1;
			} else {
				try {
					URL url = new URL(urlStr);
					Log.e("encodePath", "->" + url);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();
					InputStream inputStream = urlConn.getInputStream();
					File file = fileUtil.writeFile(path, fileName, inputStream);
					if (file != null) {
						result = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public int forceDownFile(String urlStr, String path, String Name) {
		int result = -1;//-1下载失败|0下载成功|1文件删除失败
		FileUtil fileUtil = new FileUtil();
		StringBuffer fileName = new StringBuffer(Name);
		// 强制删除文件
		if (!fileUtil.deleteFile(path + fileName)) {
			result = 1;
		} else {
			try {
				URL url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				InputStream inputStream = urlConn.getInputStream();
				File file = fileUtil.writeFile(path, fileName, inputStream);
				if (file != null) {
					result = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int DownFile(String urlStr, String path, String fileName) {
		int result = -1;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			result = -2;
		} else {
			FileUtil fileUtil = new FileUtil();
			StringBuffer save;
			String saveFormat="";
			// The name is split at its last dot and joined again, e.g. "report.pdf" gives "report"
			// and ".pdf" and is saved as "report.pdf".
			if (fileName.contains(".")) {
				save = new StringBuffer(fileName.substring(0,
						fileName.lastIndexOf(".")));
				saveFormat = fileName.substring(fileName.lastIndexOf("."));
			} else {
				save = new StringBuffer(fileName);
			}

			Log.e("save", save+"||"+saveFormat);
			save.append(saveFormat);
			urlStr = urlStr.replace("\\", "/");
			String base = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
			String lastfile = urlStr.substring(urlStr.lastIndexOf("/") + 1);
			
			try {
				String result1 = base
						+ URLEncoder.encode(lastfile, "UTF-8").replace("+", "%20");

				URL url = new URL(result1);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				Log.d("下载", "返回码:" + urlConn.getResponseCode());
				// getInputStream throws IOException for an error status, which the catch turns
				// into -1.
				InputStream inputStream = urlConn.getInputStream();
				File file = fileUtil.writeFile(path, save, inputStream);
				if (file == null && urlConn != null
						&& urlConn.getResponseCode() != 200) {
					result = urlConn.getResponseCode();
				} else if (file == null) {
					result = -1;
				} else {
					result = 0;
				}

			} catch (IOException e) {
				e.printStackTrace();
				result = -1;
			}
		}

		return result;
	}

	/**
	 * 根据url返回图片
	 * 
	 * @param Url
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getImage(String Url) throws Exception {
		try {
			URL url = new URL(Url);
			URLConnection conn = url.openConnection();
			// Header field 0 is the status line, e.g. "HTTP/1.1 200 OK"; the body is then read
			// through a second connection opened by openStream.
			String hand = conn.getHeaderField(0);
			if (hand.indexOf("200") < 0) {
				throw new Exception("图片文件不存在或路径错误，错误代码：" + hand);
			} else
				return BitmapFactory.decodeStream(url.openStream());
		} catch (IOException e) {
			// IOExceptions are rethrown as a plain Exception carrying only the message.
			throw new Exception(e.getMessage());
		}
	}

}
