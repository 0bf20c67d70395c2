/*
 * Carries two system commands: requesting a file upload path and uploading a file.
 * getFileUploadPath and fileUpload each return the single string in a matching reply of command
 * type 2, or an empty string otherwise. toByteArray writes the upload request from the file fields
 * and from the list set through setList.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.List;
import java.util.Map;

/**
 * 公共Command
 * 
 * 
 */
public class CommonCommand extends BaseCommand {
	/** 获取文件上传路径命令 */
	public static final int CMD_GET_FILE_UPLOAD_PATH = 252;

	/** 文件上传命令 */
	public static final int CMD_FILE_UPLOAD = 253;

	private String fileName;

	private String filePath;

	private int fileType;
	
	private List<Map<String, Object>> itemInfo;
   private String listValue="";

	public CommonCommand() {
	}

	public CommonCommand(BaseCommand command) {
		super(command);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public List<Map<String, Object>> getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(List<Map<String, Object>> itemInfo) {
		this.itemInfo = itemInfo;
	}
	public String getListValue() {
		return listValue;
	}
	public void setListValue(String listValue) {
		this.listValue = listValue;
	}
	
	public String getFileUploadPath() {
		if (getCommand() == CMD_GET_FILE_UPLOAD_PATH
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			return sr.readString();
		}
		return "";
	}

	public String fileUpload() {
		if (getCommand() == CMD_FILE_UPLOAD
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			return sr.readString();
		}
		return "";
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter json = new StreamWriter();
			json.write(getStockCodeByte());
			// The upload body starts with the file type; the file name and file data follow only
			// when filePath is not empty.
			if (getCommand() == CMD_FILE_UPLOAD) {
				json.writeInt(getFileType());
				if (!getFilePath().equals("")) {
					json.writeString(getFileName());
					json.writeFile(getFilePath());
				}
				List<Object> objectList = this.getList();
				// Extra fields depend on the file type and are taken from the list by position
				// with hard casts. For 22101 the list must hold a Long and then any value; for
				// 22201, a value, two Integers and a value. A wrong type throws, and the method
				// returns null.
				if (getFileType() == 22101) {
					json.writeLong((Long) objectList.get(0));
					json.writeString(String.valueOf(objectList.get(1)));
				}
				if (getFileType()==22201) {
					json.writeString(String.valueOf(objectList.get(0)));
					json.writeInt((Integer) objectList.get(1));
					json.writeInt((Integer) objectList.get(2));
					json.writeString(String.valueOf(objectList.get(3)));
				}
			}

			super.setBody(json.toByteArray());
			return super.toByteArray();
		} catch (Exception E) {
		}
		return null;
	}
	/**
	 * Positional values read by toByteArray for upload requests; unlike the other fields this one
	 * is package-private.
	 */
	List<Object> list;
	
	public List<Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
		this.list = list;
	}
}
