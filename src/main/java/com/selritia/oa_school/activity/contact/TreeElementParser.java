/*
 * Converts a list of delimited strings into TreeElement objects, one per string and in the same
 * order. Each string's third field is split again on commas by getData to build its Data object.
 */
package com.selritia.oa_school.activity.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点字符串解析类
 */
public class TreeElementParser {

	private final static String TAG = "TreeElementParser";
	private final static int TREE_ELEMENT_ATTRIBUTE_NUM = 7;

	/**
	 * 解析树节点字符串<br>
	 * 格式为（id▕→level▕→data▕→fold▕→hasChild▕→hasParent▕→parentId）
	 */
	public static List<TreeElement> getTreeElements(List<String> strings) {

		// A null list gives null, not an empty list. An empty list gives an empty list.
		if (strings == null) {
			return null;
		}

		int elementNum = strings.size();
		List<TreeElement> treeElements = new ArrayList<TreeElement>();
		for (int i = 0; i < elementNum; i++) {
			if (treeElements == null) {
				treeElements = new ArrayList<TreeElement>();
			}
			// Fields are read by position 0 to 6, so a string with fewer than seven fields throws
			// ArrayIndexOutOfBoundsException, and a non-numeric level throws
			// NumberFormatException. Boolean.valueOf yields false for anything but "true",
			// ignoring case.
			String[] attributes = strings.get(i).split("\u2595\u2192");

			TreeElement treeElement = new TreeElement();

			treeElement.setId(attributes[0]);
			treeElement.setLevel(Integer.valueOf(attributes[1]));
			treeElement.setData(getData(attributes[2]));
			treeElement.setFold(Boolean.valueOf(attributes[3]));
			treeElement.setHasChild(Boolean.valueOf(attributes[4]));
			treeElement.setHasParent(Boolean.valueOf(attributes[5]));
			treeElement.setParentId(attributes[6]);
			treeElements.add(treeElement);
		}
		return treeElements;
	}

	/**
	 * 将逗号分隔的字符串转换为Data对象
	 */
	private static Data getData(String str) {
		// "3,a,b" gives Data(3, "a", "b"). String.split drops trailing empty strings, so "3,a,"
		// has only two parts and indexing s[2] throws.
		String[] s = str.split(",");
		Data data = new Data(Integer.parseInt(s[0]), s[1], s[2]);
		return data;
	}
}
