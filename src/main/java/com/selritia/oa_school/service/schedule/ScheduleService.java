/*
 * Lists, creates, reads, updates and deletes calendar schedule entries on the server. Each method
 * fills a ScheduleCommand with a command code and its fields, submits it through this instance's
 * Transport, passes the reply to checkValid and wraps it in a new ScheduleCommand to decode the
 * result. Exceptions are printed and swallowed, so callers see null for lookups and false for
 * writes.
 */
package com.selritia.oa_school.service.schedule;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.schedule.ScheduleCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.schedule.Schedule;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

/**
 * 日程管理服务类.
 * 
 */
public class ScheduleService extends BaseService {

	Transport transport = new Transport();

	/**
	 * The no-argument constructor leaves the inherited activity field unset.
	 */
	public ScheduleService() {

	}

	public ScheduleService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取日程列表.
	 * 
	 * @param pageSize
	 *            每页记录数
	 * @param pageNum
	 *            页码
	 * @param beginTime
	 *            开始日期
	 * @param endTime
	 *            结束日期
	 */
	public PageData getScheduleList(int pageSize, int pageNum,
			String beginTime, String endTime) {
		// Stays null if submit, checkValid or decoding throws.
		PageData recv = null;
		try {
			ScheduleCommand sendCommand = new ScheduleCommand();
			sendCommand.setCommand(1113);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			// The date range goes in through setStartDate and setEndDate, while the write methods
			// use setStartTime and setEndTime.
			sendCommand.setStartDate(beginTime);
			sendCommand.setEndDate(endTime);

			BaseCommand baseRecvCommand = transport.submit(sendCommand);

			checkValid(baseRecvCommand);

			ScheduleCommand recvCommand = new ScheduleCommand(baseRecvCommand);
			recv = recvCommand.getList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return recv;
	}

	/**
	 * 发送日程
	 * 
	 * @param theme
	 *            * 主题
	 * @param place
	 *            * 地点
	 * @param note
	 *            内容
	 * @param beginTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param typeId
	 *            类型id
	 * @param privacy
	 *            是否私有
	 * @param remind
	 *            是否提醒
	 * @param reminderTime
	 *            提醒倒计时
	 */
	public Boolean sendSchedule(String theme, String place, String note,
			String beginTime, String endTime, int typeId, Boolean privacy,
			Boolean remind, int reminderTime) {
		// Starts as false and is replaced only by getSendResult, so any exception makes the method
		// return false.
		Boolean recv = false;
		try {
			ScheduleCommand sendCommand = new ScheduleCommand();
			sendCommand.setCommand(1115);
			sendCommand.setTheme(theme);
			sendCommand.setPlace(place);
			sendCommand.setNote(note);
			sendCommand.setStartTime(beginTime);
			sendCommand.setEndTime(endTime);
			sendCommand.setTypeId(typeId);
			sendCommand.setPrivacy(privacy);
			sendCommand.setRemind(remind);
			// reminderTime is sent on every call, including when remind is false.
			sendCommand.setReminderTime(reminderTime);

			BaseCommand baseRecvCommand = transport.submit(sendCommand);

			checkValid(baseRecvCommand);

			ScheduleCommand recvCommand = new ScheduleCommand(baseRecvCommand);
			recv = recvCommand.getSendResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return recv;
	}

	/**
	 * 获取单条日程详细
	 * 
	 * @param mobileScheduleId
	 *            日程id
	 */
	public Schedule getScheduleItem(long mobileScheduleId) {
		Schedule recv = null;
		try {
			ScheduleCommand sendCommand = new ScheduleCommand();
			sendCommand.setCommand(1114);
			// The schedule id travels in the command's generic id field.
			sendCommand.setId(mobileScheduleId);
			BaseCommand baseRecvCommand = transport.submit(sendCommand);

			checkValid(baseRecvCommand);

			ScheduleCommand recvCommand = new ScheduleCommand(baseRecvCommand);
			recv = recvCommand.getItem();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return recv;
	}

	/**
	 * 修改日程
	 * 
	 * @param mobileScheduleId
	 *            日程id
	 * @param theme
	 *            * 主题
	 * @param place
	 *            * 地点
	 * @param note
	 *            内容
	 * @param beginTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param typeId
	 *            类型id
	 * @param privacy
	 *            是否私有
	 * @param remind
	 *            是否提醒
	 * @param reminderTime
	 *            提醒倒计时
	 */
	public Boolean updateSchedule(long mobileScheduleId, String theme,
			String place, String note, String beginTime, String endTime,
			int typeId, Boolean privacy, Boolean remind, int reminderTime) {
		Boolean recv = false;
		try {
			ScheduleCommand sendCommand = new ScheduleCommand();
			// Uses the same code, 1115, as sendSchedule. The setId call below sets the one field
			// that sendSchedule leaves unset.
			sendCommand.setCommand(1115);
			sendCommand.setId(mobileScheduleId);
			sendCommand.setTheme(theme);
			sendCommand.setPlace(place);
			sendCommand.setNote(note);
			sendCommand.setStartTime(beginTime);
			sendCommand.setEndTime(endTime);
			sendCommand.setTypeId(typeId);
			sendCommand.setPrivacy(privacy);
			sendCommand.setRemind(remind);
			sendCommand.setReminderTime(reminderTime);

			BaseCommand baseRecvCommand = transport.submit(sendCommand);

			checkValid(baseRecvCommand);

			ScheduleCommand recvCommand = new ScheduleCommand(baseRecvCommand);
			recv = recvCommand.getSendResult();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return recv;
	}

	/**
	 * 删除日程
	 * 
	 * @param mobileScheduleId
	 *            日程id
	 */
	public Boolean deleteSchedule(long mobileScheduleId) {
		Boolean recv = false;
		try {
			ScheduleCommand sendCommand = new ScheduleCommand();
			// Only the id is sent, and the result is decoded with getDeleteResult rather than
			// getSendResult.
			sendCommand.setCommand(1117);
			sendCommand.setId(mobileScheduleId);

			BaseCommand baseRecvCommand = transport.submit(sendCommand);

			checkValid(baseRecvCommand);

			ScheduleCommand recvCommand = new ScheduleCommand(baseRecvCommand);
			recv = recvCommand.getDeleteResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return recv;
	}
}
