/*
 * Builds salary requests and decodes their replies. toByteArray writes the request body for the
 * list and detail commands. getList, getList2 and getItem decode a reply only when the command
 * code matches and the command type is 2. Each decoder skips the 4-byte header, then reads fields
 * strictly in wire order, so that order must match the sender's exactly.
 */
package com.selritia.oa_school.command.salary;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.salary.Content;
import com.selritia.oa_school.datamodel.salary.Salary;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 工资操作Command
 * 
 * 
 */
public class SalaryCommand extends DataCommand {
	/** 获取工资表列表命令 */
	public static final int CMD_SALARY_LIST = 1108;
	public static final int CMD_SALARY_LIST2 = 2142;

	/** 获取工资表详细信息命令 */
	public static final int CMD_SALARY_GET = 1109;

	/**
	 * Value given by the caller; getItem returns it whenever the object does not hold a detail
	 * reply to decode.
	 */
	private Salary item;

	public SalaryCommand() {
	}

	public SalaryCommand(BaseCommand command) {
		super(command);
	}

	public Salary getItem() {
		// A detail reply is decoded afresh on every call: a long user id, then a content string,
		// then a put-out time string.
		if (getCommand() == CMD_SALARY_GET && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			Salary object = new Salary();
			object.setUserId(sr.readLong());
			object.setContent(sr.readString());
			object.setPutOutTime(sr.readString());
			return object;
		}
		return item;
	}
	public void setItem(Salary item) {
		this.item = item;
	}

	public PageData getList() {
		if (getCommand() == CMD_SALARY_LIST
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符

			// The header holds the total record count used for paging, then the number of records
			// in this page, which bounds the loop below.
			int record = sr.readInt();
			int nowCount = sr.readInt();
			System.out.println("record--->" + record);
			pageData.setRecordCount(record);

			for (int i = 0; i < nowCount; i++) {
				Salary salary = getItem(sr);
				pageData.getList().add(salary);
			}
			
			return pageData;
		}

		return null;
	}
	/**
	 * Any read failure yields null, and getList still adds that null to the page.
	 */
	private Salary getItem(StreamReader sr) {
		Salary object;
		try {
			object = new Salary();
			object.setUserId(sr.readLong());
			object.setContent(sr.readString());
			object.setPutOutTime(sr.readString());
			
		} catch (Exception e) {
			object = null;
		}
		return object;
	}
	
	public PageData getList2() {
		if (getCommand() == CMD_SALARY_LIST2
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符

			int record = sr.readInt();
			int nowCount = sr.readInt();
			System.out.println("record--->" + record);
			pageData.setRecordCount(record);

			for (int i = 0; i < nowCount; i++) {
				Salary salary = getItem2(sr);
				pageData.getList().add(salary);
			}
			
			return pageData;
		}

		return null;

	}
	/**
	 * Unlike getItem, this record has no single content string. After the user id and time comes a
	 * count, then that many name/value string pairs; a count of 2 reads four strings into two
	 * Content entries.
	 */
	private Salary getItem2(StreamReader sr) {
		Salary object = null;
		try {
			object = new Salary();
			object.setUserId(sr.readLong());
			object.setPutOutTime(sr.readString());
			int count = sr.readInt();
			List<Content> list = new ArrayList<Content>();
			for(int i = 0; i < count; i++){
				Content c = new Content();
				c.setName(sr.readString());
				c.setValue(sr.readString());
				list.add(c);
			}
			object.setContentList(list);
		} catch (Exception e) {
			object = null;
		}
		return object;
	}
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter json = new StreamWriter();
			json.write(getStockCodeByte());

			// List requests send page size then page number, and a detail request sends only the
			// id. The body goes to the parent, and any exception makes the method return null.
			if (getCommand() == CMD_SALARY_LIST|| getCommand() == CMD_SALARY_LIST2) {
				json.writeInt(getPageSize());
				json.writeInt(getPageNum());
			}
			if (getCommand() == CMD_SALARY_GET) {
				json.writeLong(getId());
			}

			super.setBody(json.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

}
