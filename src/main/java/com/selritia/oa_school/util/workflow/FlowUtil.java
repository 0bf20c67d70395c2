/*
 * Static helpers for workflow forms: trim a trailing character, split a comma string into a
 * two-key map, map state codes to labels, keep lists of "number;name;value" entries, finish a list
 * of Activities, and pack decimals into longs. In the packed form, the last digit of the long
 * records where the decimal point goes. Double2Long writes that form and Long2Double reads it
 * back. The methods share no state; each works only on its arguments.
 */
package com.selritia.oa_school.util.workflow;

import android.app.Activity;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class FlowUtil {
	/**
	 * 若字符串以Character结尾，去掉最后一个字符
	 * 
	 * @param Character
	 * @param text
	 * @return
	 */
	public static String removeLastCharacter(String Character, String text) {
		try {
			// Only one trailing character is dropped, so "a,," becomes "a,".
			if (text.endsWith(Character)) {
				text = text.substring(0, text.length() - 1);
			}
		} catch (Exception e) {
			Log.v("错误提示--FlowUtil", "removeLastComma()报错");
			// Any exception, such as a null text making endsWith throw, makes the method return
			// null.
			text = null;
		}
		return text;
	}

	/**
	 * 安卓APP使用---将字符串格式{,,,}->转化成 hashMap。
	 * 
	 * @param text
	 * @return MAP
	 */
	public static HashMap stringToArray(String text) {
		HashMap map = new HashMap();

		// Only the first two parts are kept, under "default" and "id"; "a,b,c" gives default=a and
		// id=b. Input with fewer than two parts, including "", makes sum[1] throw
		// ArrayIndexOutOfBoundsException.
		String[] sum = text.split(",");
		for (int i = 0; i < sum.length; i++) {
			map.put("default", sum[0]);
			map.put("id", sum[1]);
		}

		return map;

	}

	/**
	 *  从状态值转化成{归档，作废，测试}
	 *  0:归档，2:作废，4:测试
	 * @param state
	 * @return
	 */
	public static String bitComputing(String state){
		String status = null;
		
		// Codes other than "0", "2" and "4" give null; a null state throws NullPointerException.
		if(state.equals("0")){
			status = "归档";
		}else if(state.equals("2")){
			status = "作废";
		}else if(state.equals("4")){
			status = "测试";
		}else{
			status = null;
		}
		
		return status;
	}
	
	/**
	 * 附件数据收集---存放传出去的attachmentFile
	 * @param tmp
	 * @param number--标识组件
	 * @param fileName
	 * @param fileSaveName
	 */
	public static void dataCollectAttachment(ArrayList<String> tmp, int number, String fileName,
			String fileSaveName) {
		// With zero or one entries the new entry is appended; from two entries on, it replaces the
		// last one, so the list stops growing.
		if (tmp.size() > 1) {
			tmp.remove(tmp.size() - 1);
		}
		tmp.add(number + ";" + fileName + ";" + fileSaveName);
	}
	
	/**
	 * 其他组件数据收集---传出去的String
	 * @param tmp
	 * @param number--标识组件
	 * @param textName
	 * @param textValue
	 */
	public static void dataCollectSelect(ArrayList<String> tmp, int number, String textName,String textValue) {
		String flag;
		for (int i = 0; i < tmp.size(); i++) {
			// The key is the text before the first ';'; an entry without ';' makes substring(0,
			// -1) throw.
			flag = tmp.get(i).substring(0, tmp.get(i).indexOf(";"));
			if (flag.equals(String.valueOf(number))) {
				// Dropping the old entry for this number lets the entry added below take its place
				// at the end.
				tmp.remove(i);
			}
		}
		tmp.add(number + ";" + textName+";"+textValue);
	}
	
	/**
	 * 将activity添加到List
	*  addActivity(activityList,activity)
	 * @param List
	 * @param activity 
	 * void
	 */
	public static void addActivity(ArrayList List, Activity activity) {
		List.add(activity);
	}


	/**
	 * 删除List全部Activity
	 * deleteActivity(activityList)
	 * @param List
	 *            void
	 */
	public static void deleteActivity(ArrayList List) {
		// Each Activity is finished in list order, but all of them stay in the list.
		if (List.size() > 0) {
			for (int i = 0; i < List.size(); i++) {
				Activity activity = (Activity) List.get(i);// 获得每一个Activity
				activity.finish();
			}
		}
	}
	
	/**
	 * 长整型转换成浮点型，最后一位数字表示小数点的位置
	 * @param longString
	 * @return
	 */
	public static double Long2Double(long longString) {
		double doubleValue;
		StringBuffer sb = null;
		try {
			sb = new StringBuffer(longString+"");
			String Index = sb.charAt(sb.length()-1)+"";
			// The last digit is the point position: 1252 gives index 2 and digits "125", and
			// inserting the point at 2 gives 12.5.
			int index = Integer.parseInt(Index);
			sb.delete(sb.length()-1, sb.length());
			sb.insert(index, '.');
		} catch (Exception e) {
		}
		doubleValue = Double.parseDouble(sb.toString());

		return doubleValue;
	}
	/**
	 * 浮点型转换成长整型，末尾追加小数点的位置
	 * @param doubleString
	 * @return
	 */
	public static long Double2Long(double doubleString) {
        String minValue="";
		try {
			BigDecimal minDecimal = BigDecimal.valueOf(doubleString);
			// Raising the scale to at least 1 makes the plain string always contain a point, so a
			// whole number comes out as "x.0".
			String minString = (minDecimal.scale() < 1 ? minDecimal.setScale(1) : minDecimal).toPlainString();
			int minIndex = minString.indexOf('.');
			if(minIndex == -1){
				minIndex = 0;
			}
			// 12.5 gives "12.5" with the point at index 2, so digits "125" plus "2" make 1252; 3.0
			// gives 301.
			minValue = minString.replace(".", "")+minIndex;
		} catch (Exception e) {
		}
		
		return Long.parseLong(minValue);
	}
	
}
