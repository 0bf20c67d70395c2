/*
 * Sends InfoBack requests through an InfoBackCommand and parses the replies: a list, one item, a
 * new message with attachments, replies, a reply send and a sent list. Each method builds the
 * command, submits it through the instance's Transport, wraps the returned BaseCommand in a new
 * InfoBackCommand and reads a typed result. getInfoBack, sendMessage and sendReply go from submit
 * straight to parsing, while the others call checkValid first. Every method catches Exception,
 * prints it and returns its starting value: null, false or -1.
 */
package com.selritia.oa_school.service.infoBack;

import android.app.Activity;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.infoBack.InfoBackCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;

public class InfoBackService extends BaseService {
	Transport transport = new Transport();

	public InfoBackService(Activity activity) {
		InfoBackService.activity = activity;
	}

	public PageData getInfoBackList(int pageSize, int pageNum) {
		PageData pageData = null;
		try {
			InfoBackCommand sendCommand = new InfoBackCommand();
			sendCommand.setCommand(1110);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			InfoBackCommand recvCommand = new InfoBackCommand(baseCommand);
			pageData = recvCommand.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	public InfoBack getInfoBack(long InfoBackId) {
		InfoBack infoBack = null;
		try {
			InfoBackCommand sendCommand = new InfoBackCommand();
			sendCommand.setCommand(1111);
			sendCommand.setId(InfoBackId);
			BaseCommand baseCommand = transport.submit(sendCommand);
			InfoBackCommand recvCommand = new InfoBackCommand(baseCommand);
			infoBack = recvCommand.getItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoBack;
	}

	/**
	 * Attachments come from the shared Variable.fileNum and Variable.fileArray, so the caller must
	 * fill those before calling. The topic, content and both lists are set on the command and
	 * again on the item it carries.
	 */
	public Boolean sendMessage(String receiverIdStr, String departmentListStr, String topic, String content) {
		Boolean sendResult = false;
		try {
			InfoBackCommand sendCommand = new InfoBackCommand();
			sendCommand.setCommand(1112);
			sendCommand.setReceiverList(receiverIdStr);
			sendCommand.setDepartmentList(departmentListStr);
			sendCommand.setTopic(topic);
			sendCommand.setContent(content);
			InfoBack item = new InfoBack();
			item.setContent(content);
			item.setTopic(topic);
			item.setReceiverList(receiverIdStr);
			item.setDepartmentList(departmentListStr);

			// Both arrays have Global.attachmentNum slots, and only the first fileNum slots are
			// filled. With fileNum 2 and five slots, indexes 2 to 4 stay null. A fileNum above the
			// slot count throws inside the loop, and the method then returns false from the catch.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			int pathNum = Variable.fileNum; // 附件的个数
			for (int i = 0; i < pathNum; i++) {
				File temp = Variable.fileArray[i];
				pathArray[i] = temp.getPath(); // 附件的全路径
				fileNameArray[i] = temp.getName(); // 附件的文件名
			}
			sendCommand.setItem(item);
			sendCommand.setAttachmentNum(pathNum);
			sendCommand.setPathArray(pathArray);
			sendCommand.setFileNameArray(fileNameArray);
			BaseCommand baseCommand = transport.submit(sendCommand);
			InfoBackCommand recvCommand = new InfoBackCommand(baseCommand);
			sendResult = recvCommand.getSendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sendResult;
	}

	/**
	 * Sends only the InfoBack id, with no paging values, and parses the reply with getReplyList.
	 */
	public PageData getInfoBackReplyList(long infobackId) {
		PageData pageData = null;
		try {
			InfoBackCommand sendCommand = new InfoBackCommand();
			sendCommand.setCommand(2154);
			sendCommand.setId(infobackId);// 信訪號ID
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			InfoBackCommand recvCommand = new InfoBackCommand(baseCommand);
			pageData = recvCommand.getReplyList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	/**
	 * Returns -1 when anything throws; otherwise it returns whatever getReplyResult reads from the
	 * reply.
	 */
	public int sendReply(long infoBackId, boolean open, String content) {
		int replyResult = -1;
		try {
			InfoBackCommand sendCommand = new InfoBackCommand();
			sendCommand.setCommand(2155);
			InfoBack item = new InfoBack();
			item.setInfoBackId(infoBackId);// 信訪號ID
			item.setOpen(open);// 是否公開
			item.setContent(content);
			sendCommand.setItem(item);
			BaseCommand baseCommand = transport.submit(sendCommand);
			InfoBackCommand recvCommand = new InfoBackCommand(baseCommand);
			replyResult = recvCommand.getReplyResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return replyResult;
	}
	/**
	 * Sends the same paging request as getInfoBackList, but under command 2156, and parses the
	 * reply with getSendList.
	 */
	public PageData getSendList(int pageSize, int pageNum) {
		PageData pageData = null;
		try {
			InfoBackCommand sendCommand = new InfoBackCommand();
			sendCommand.setCommand(2156);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			InfoBackCommand recvCommand = new InfoBackCommand(baseCommand);
			pageData = recvCommand.getSendList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}
}
