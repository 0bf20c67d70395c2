/*
 * Sends requests to the server for instant-messaging lists, chat messages, system configuration
 * and OA data. Each method builds a command object, sets its command code and parameters, submits
 * it through the shared Transport, runs the inherited checkValid on the reply and wraps the reply
 * in a typed command to extract the result. Any exception is printed and swallowed, so callers get
 * null or false instead.
 */
package com.selritia.oa_school.service.common;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.common.CommonCommand;
import com.selritia.oa_school.command.im.ImCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.common.Common;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.util.List;
import java.util.Map;

public class CommonService extends BaseService {

	Transport transport = new Transport();

	public CommonService(Activity activity) {
		this.activity = activity;
	}

	// 获取即时通讯列表
	public PageData getImList(int pageSize, int pageNum) {
		PageData pageData = null;
		try {
			ImCommand sendCommand = new ImCommand();
			// The command code selects the server request; pageSize and pageNum then choose which
			// slice of the list comes back.
			sendCommand.setCommand(1118);
			// 分页
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			// 检查返回的数据是否合法
			checkValid(recvBaseCommand);
			// 获取
			ImCommand recvCommand = new ImCommand(recvBaseCommand);
			pageData = recvCommand.getImList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	// 发送会话
	public boolean sendTalk(int receiverId, String content, String time) {
		boolean result = false;
		try {
			ImCommand sendCommand = new ImCommand();
			Im sendItem = new Im();
			sendItem.setReceiverId(receiverId);
			sendItem.setContent(content);
			sendItem.setTime(time);
			// 设置内容
			sendCommand.setItem(sendItem);
			sendCommand.setCommand(1119);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			// 检查返回的数据是否合法
			checkValid(recvBaseCommand);
			// 获取
			ImCommand recvCommand = new ImCommand(recvBaseCommand);
			result = recvCommand.sendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取系统配置
	public Common getSystemConfiguration(int sysId) {
		Common result = null;
		try {
			CommonCommand sendCommand = new CommonCommand();
			sendCommand.setCommand(254);
			sendCommand.setFlag(sysId);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			// 检查返回的数据是否合法
			checkValid(recvBaseCommand);
			// 获取
			CommonCommand recvCommand = new CommonCommand(recvBaseCommand);
			// sysId is sent as the flag and passed again to the parser, so the reply is read for
			// the same system that was asked for.
			result = recvCommand.getSystemConfiguration(sysId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取OA系统数据
	public List<List<Map<String, Object>>> getOASystemData(int command) {
		List<List<Map<String, Object>>> result = null;
		try {
			CommonCommand sendCommand = new CommonCommand();
			sendCommand.setCommand(255);
			// The parameter named command is only the flag; the request code itself is fixed.
			sendCommand.setFlag(command);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			// 检查返回的数据是否合法
			checkValid(recvBaseCommand);
			// 获取
			CommonCommand recvCommand = new CommonCommand(recvBaseCommand);
			result = recvCommand.getOASystemData(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
