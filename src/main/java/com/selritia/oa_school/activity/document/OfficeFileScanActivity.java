/*
 * Records files picked in the FileScanActivity2 browser into shared state. Each pick is appended
 * to Variable.officeFileArray and also becomes Variable.officeFile, and initFileScan resets both
 * along with the count.
 */
package com.selritia.oa_school.activity.document;

import com.selritia.oa_school.activity.common.FileScanActivity2;
import com.selritia.oa_school.activity.common.Variable;

import java.io.File;

/**
 * 选择公文正文（office 文件）的文件浏览，FileScanActivity2 的界面；选中的文件放入 Variable.officeFileArray。
 */
public class OfficeFileScanActivity extends FileScanActivity2 {

	@Override
	protected void choose(File file) {
		// officeFileNum is both the count of picks and the next free slot in the array.
		Variable.officeFileArray[Variable.officeFileNum++] = file;
		Variable.officeFile = file;
	}

	/**
	 * 清空已选的 office 文件
	 */
	public static void initFileScan(){
		Variable.officeFileNum = 0;
		Variable.officeFileArray = new File[10];
		Variable.officeFile = null;
	}
}
