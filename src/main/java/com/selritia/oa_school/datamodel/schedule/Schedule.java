/*
 * A schedule entry built once through its twelve-argument constructor. After that only the id can
 * change, through setId, and every other field is read-only. The privacy and reminder flags are
 * boxed Booleans, so they can be null, and unboxing a null one in a condition throws
 * NullPointerException.
 */
package com.selritia.oa_school.datamodel.schedule;

import java.io.Serializable;

/**
 * 日程：开始/结束时间为 "yyyy-MM-dd HH:mm:ss"，提醒时间以秒计；作为 Intent 的 extra 传递
 */
public class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String startTime; // 开始时间
	private String endTime; // 结束时间
	private String typeName; // 类型名称
	private String userName; // 创建人
	private String theme; // 主题
	private String place; // 地点
	private String note; // 内容
	private int typeId; // 类型id
	private Boolean privacy; // 是否公开
	private Boolean isRemind; // 是否提醒
	/**
	 * Counted in seconds, so 900 means 15 minutes; multiply by 1000 before mixing it with
	 * millisecond clock values.
	 */
	private int remindTime; // 提前提醒的秒数

	/**
	 * Stores each argument as given, with no parsing or checks, so a malformed time string only
	 * fails when a reader parses it.
	 */
	public Schedule(long id, String startTime, String endTime, String typeName,
			String userName, String theme, String place, String note,
			int typeId, Boolean privacy, Boolean isRemind, int remindTime) {
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
		this.typeName = typeName;
		this.userName = userName;
		this.theme = theme;
		this.place = place;
		this.note = note;
		this.typeId = typeId;
		this.privacy = privacy;
		this.isRemind = isRemind;
		this.remindTime = remindTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTheme() {
		return theme;
	}

	public String getPlace() {
		return place;
	}

	public String getNote() {
		return note;
	}

	public int getTypeId() {
		return typeId;
	}

	public Boolean getPrivacy() {
		return privacy;
	}

	public Boolean getIsRemind() {
		return isRemind;
	}

	public int getRemindTime() {
		return remindTime;
	}
}
