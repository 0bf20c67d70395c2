/*
 * Builds the schedule-type list request and decodes its reply into ScheduleType values, each an
 * int id and a name string. Decoding happens only when the command code matches and the command
 * type is 2.
 */
package com.selritia.oa_school.command.schedule;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.schedule.ScheduleType;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程安排类型操作Command
 * 
 * 
 */
public class ScheduleTypeCommand extends DataCommand {
	/** 获取日程安排类型列表命令 */
	public static final int CMD_SCHEDULETYPE_LIST = 1116;

	private ScheduleType item;

	public ScheduleTypeCommand() {
		
	}

	public ScheduleTypeCommand(BaseCommand command) {
		super(command);
	}

	/**
	 * With a list reply present, this reads one id and name directly after the header; otherwise
	 * it returns the value given to setItem.
	 */
	public ScheduleType getItem() {
		if (getCommand() == CMD_SCHEDULETYPE_LIST
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			ScheduleType object = new ScheduleType();
			object.setId(sr.readInt());
			object.setName(sr.readString());
			return object;
		}
		return item;
	}
	public void setItem(ScheduleType item){
		this.item = item;
	}

	public List<ScheduleType> getList() {
		if (getCommand() == CMD_SCHEDULETYPE_LIST
				&& getCommandType() == 2 && getBody() != null) {
			List<ScheduleType> list = new ArrayList<ScheduleType>();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符

			// The reply carries only an entry count, with no total, so every entry is read in one
			// pass; a failed entry is added as null.
			int nowCount = sr.readInt();

			for (int i = 0; i < nowCount; i++) {
				ScheduleType scheduleType = getItem(sr);
				list.add(scheduleType);
			}
			return list;
		}

		return null;
	}

	public ScheduleType getItem(StreamReader sr) {
		ScheduleType object;
		try {
			object = new ScheduleType();
			object.setId(sr.readInt());
			object.setName(sr.readString());
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * No parameters follow the stock code bytes, so the request body is only that prefix; any
	 * exception returns null.
	 */
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter json = new StreamWriter();
			json.write(getStockCodeByte());

			if (getCommand() == CMD_SCHEDULETYPE_LIST) {
			}

			super.setBody(json.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

}
