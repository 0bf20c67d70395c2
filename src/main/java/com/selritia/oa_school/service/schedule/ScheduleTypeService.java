/*
 * Fetches the list of schedule types from the server in a single request with command 1116 and no
 * other parameters. The reply goes through checkValid and is then decoded by a new
 * ScheduleTypeCommand. On any exception the method returns null instead of a list, so callers must
 * handle null.
 */
package com.selritia.oa_school.service.schedule;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.schedule.ScheduleTypeCommand;
import com.selritia.oa_school.datamodel.schedule.ScheduleType;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.util.List;

/**
 * 日程类型管理服务类.
 * 
 */
public class ScheduleTypeService extends BaseService {

	Transport transport = new Transport();

	public ScheduleTypeService() {
		// The no-argument constructor leaves the inherited activity field unset, unlike the
		// constructor below.
		super();
	}
	
	public ScheduleTypeService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取日程类型列表.
	 */
	public List<ScheduleType> getScheduleTypeList() {
		List<ScheduleType> recv = null;
		try {
			ScheduleTypeCommand sendCommand = new ScheduleTypeCommand();
			sendCommand.setCommand(1116);

			BaseCommand baseRecvCommand = transport.submit(sendCommand);

			checkValid(baseRecvCommand);

			ScheduleTypeCommand recvCommand = new ScheduleTypeCommand(
					baseRecvCommand);

			recv = recvCommand.getList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return recv;
	}
}
