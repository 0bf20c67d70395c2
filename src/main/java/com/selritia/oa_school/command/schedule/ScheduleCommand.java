/*
 * Builds and parses the binary messages for schedule commands. A caller sets the command number
 * and the fields it needs, and toByteArray writes the stock code block followed by that command's
 * fields. For a reply, the parser that matches the command number skips four leading bytes and
 * reads fields in a fixed order. Each parser returns null or false when the command number, the
 * command type 2 check or the body does not match.
 */
package com.selritia.oa_school.command.schedule;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.schedule.Schedule;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 日程安排操作Command
 * 
 */
public class ScheduleCommand extends DataCommand {
	/** 获取日程列表命令 */
	public static final int CMD_SCHEDULE_LIST = 1113;
	/** 获取单条日程命令 */
	public static final int CMD_SCHEDULE_GET = 1114;
	/** 新建/修改日程命令（id为0时新建） */
	public static final int CMD_SCHEDULE_SEND = 1115;
	/** 删除日程命令 */
	public static final int CMD_SCHEDULE_DELETE = 1117;

	/**
	 * Written only for the list command, after page size and page number.
	 */
	private String startDate, endDate; // 查询日期范围
	private String theme, place, note, startTime, endTime;
	private int typeId;
	private Boolean privacy, remind;
	/**
	 * Sent as the last int of a send request.
	 */
	private int reminderTime; // 提前提醒秒数

	public ScheduleCommand() {

	}

	public ScheduleCommand(BaseCommand command) {
		super(command);
	}

	public PageData getList() {
		if (getCommand() == CMD_SCHEDULE_LIST && getCommandType() == 2
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符

			// recordCount is the total, and nowCount is how many rows follow in this reply; only
			// those rows are read. Example: a total of 40 with a page of 10 gives ten Schedule
			// items and a record count of 40.
			pageData.setRecordCount(sr.readInt());
			int nowCount = sr.readInt();
			for (int i = 0; i < nowCount; i++) {
				pageData.getList().add(getItem(sr));
			}
			return pageData;
		}
		return null;
	}

	/**
	 * 列表行：id、主题、开始时间、结束时间
	 */
	private Schedule getItem(StreamReader sr) {
		// The four reads must follow the reply's field order. A row carries no place, note or
		// type, so those stay null or 0.
		long id = sr.readLong();
		String theme = sr.readString();
		String start = sr.readString();
		String end = sr.readString();
		return new Schedule(id, start, end, null, null, theme, null, null, 0,
				null, null, 0);
	}

	/**
	 * 回复中不带id，由调用方按请求的id设置
	 */
	public Schedule getItem() {
		if (getCommand() == CMD_SCHEDULE_GET && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			// The read order must match the reply's layout exactly, because any shift misreads
			// every later value.
			String theme = sr.readString();
			String place = sr.readString();
			String note = sr.readString();
			String start = sr.readString();
			String end = sr.readString();
			int type = sr.readInt();
			String typeName = sr.readString();
			Boolean privacy = sr.readBoolean();
			Boolean remind = sr.readBoolean();
			int remindTime = sr.readInt();
			return new Schedule(0L, start, end, typeName, null, theme,
					place, note, type, privacy, remind, remindTime);
		}
		return null;
	}

	public Boolean getSendResult() {
		return getResult(CMD_SCHEDULE_SEND);
	}

	public Boolean getDeleteResult() {
		return getResult(CMD_SCHEDULE_DELETE);
	}

	/**
	 * Shared by send and delete: one boolean after the four skipped bytes. Any other command,
	 * another type or a missing body gives false.
	 */
	private Boolean getResult(int cmd) {
		if (getCommand() == cmd && getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4); // 跳过标识符
			return sr.readBoolean();
		}
		return false;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter json = new StreamWriter();
			// The stock code block always comes first, before any command-specific fields.
			json.write(getStockCodeByte());

			if (getCommand() == CMD_SCHEDULE_LIST) {
				json.writeInt(getPageSize());
				json.writeInt(getPageNum());
				json.writeString(startDate);
				json.writeString(endDate);
			}
			// Get and delete send only the id.
			if (getCommand() == CMD_SCHEDULE_GET
					|| getCommand() == CMD_SCHEDULE_DELETE) {
				json.writeLong(getId());
			}
			if (getCommand() == CMD_SCHEDULE_SEND) {
				// The write order must match what the server reads: the id, five strings, the int
				// typeId, two booleans, then the int reminderTime.
				json.writeLong(getId());
				json.writeString(theme);
				json.writeString(place);
				json.writeString(note);
				json.writeString(startTime);
				json.writeString(endTime);
				json.writeInt(typeId);
				json.writeBoolean(privacy);
				json.writeBoolean(remind);
				json.writeInt(reminderTime);
			}

			// The assembled body is handed to the base class, whose toByteArray produces the full
			// message.
			super.setBody(json.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
		}
		// Reached only when writing threw, in which case the caller gets null.
		return null;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setPrivacy(Boolean privacy) {
		this.privacy = privacy;
	}

	public void setRemind(Boolean remind) {
		this.remind = remind;
	}

	public void setReminderTime(int reminderTime) {
		this.reminderTime = reminderTime;
	}
}
