/*
 * Wraps two ImCommand exchanges: one fetches a page of Im entries and the other sends one entry.
 * Each submits through the instance's Transport and calls checkValid before parsing. Both methods
 * catch every Exception, print it and return their starting value instead: null for the page and
 * false for the send.
 */
package com.selritia.oa_school.service.im;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.im.ImCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class ImService extends BaseService {
	Transport transport = new Transport();

	public ImService(Activity activity) {
		ImService.activity = activity;
	}

	public PageData getImList(int pageSize, int pageNum) {
		PageData pageData = null;
		try {
			ImCommand sendCommand = new ImCommand();
			sendCommand.setCommand(1118);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			ImCommand recvCommand = new ImCommand(baseCommand);
			pageData = recvCommand.getImList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	/**
	 * The receiver, content and time travel in an Im item. The command code is set after the item,
	 * and the boolean comes from the reply's sendResult.
	 */
	public boolean sendTalk(int recvId, String content, String time) {
		boolean sendResult = false;
		try {
			ImCommand sendCommand = new ImCommand();
			Im item = new Im();
			item.setReceiverId(recvId);
			item.setContent(content);
			item.setTime(time);
			sendCommand.setItem(item);
			sendCommand.setCommand(1119);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			ImCommand recvCommand = new ImCommand(baseCommand);
			sendResult = recvCommand.sendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sendResult;
	}

}
