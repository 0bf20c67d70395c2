/*
 * Describes a document template: its id, display name, file name and path, a file-number format
 * string and the current number. It is a plain bean without serialization. Nothing here formats
 * fileNumStyle or advances currentNum, so both change only through their setters.
 */
package com.selritia.oa_school.datamodel.document;

public class Module {

	private int moduleId;// 主键
	private String moduleName;// 模块名字
	private String moduleFileName;// 模块文件命名
	private String moduleFilePath;// 模板文件路径
	private String fileNumStyle;// 文件编号格式
	/**
	 * An int that reads 0 until setCurrentNum is called.
	 */
	private int currentNum;// 当前文号
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public String getModuleFileName() {
		return moduleFileName;
	}
	public void setModuleFileName(String moduleFileName) {
		this.moduleFileName = moduleFileName;
	}
	public String getModuleFilePath() {
		return moduleFilePath;
	}
	public void setModuleFilePath(String moduleFilePath) {
		this.moduleFilePath = moduleFilePath;
	}
	public int getModuleId() {
		return moduleId;
	}
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	public String getFileNumStyle() {
		return fileNumStyle;
	}
	public void setFileNumStyle(String fileNumStyle) {
		this.fileNumStyle = fileNumStyle;
	}
	public int getCurrentNum() {
		return currentNum;
	}
	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}
	
	
}
