/*
 * Runs mail requests over a MailCommand: listing, fetching, related personnel, sending with
 * attachments, deleting, forwarding, receiver details and urge. Each method sets a command code
 * and its fields, submits through the instance's Transport, passes the reply to checkValid and
 * reads a typed result from a MailCommand built on the reply. Every method catches Exception and
 * returns a fixed value instead, which differs per method: null, false, 0, -2 or an empty map.
 * Send and Transpond take their new attachments from the shared Variable.fileNum and
 * Variable.fileArray, which the caller must fill first.
 */
package com.selritia.oa_school.service.mail;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.mail.MailCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.datamodel.mail.RelatedPersonnel;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;
import java.util.HashMap;

public class MailService extends BaseService {
	Transport transport = new Transport();

	public MailService(Activity activity) {
		MailService.activity = activity;
	}

	/**
	 * type goes into the request along with the paging values; nothing in this method reads it
	 * locally.
	 */
	public PageData getList(int pageSize, int pageNum, int type) {
		PageData pageData = null;
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(1105);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setType(type);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			MailCommand recvCommand = new MailCommand(baseCommand);
			pageData = recvCommand.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageData;
	}

	public Mail get(long id) {
		Mail item = null;
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(1106);
			sendCommand.setId(id);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			MailCommand recvCommand = new MailCommand(baseCommand);
			item = recvCommand.getItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Sends two identifiers: the mail id as a long through setId and the second as an int through
	 * setIdInt.
	 */
	public RelatedPersonnel getRelatedPersonnelInfo(long mailId, int id) {
		RelatedPersonnel relatedPersonnel = null;
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(2126);
			sendCommand.setId(mailId); // 邮件id
			sendCommand.setIdInt(id);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			MailCommand recvCommand = new MailCommand(baseCommand);
			relatedPersonnel = recvCommand.getRelatedPersonnelInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return relatedPersonnel;
	}

	public Boolean Send(String title, String receiverIdStr, String content, boolean isSendMsg) {
		Boolean sendResult = false;
		// fileStyle is fixed at 0 here, whereas Transpond takes the content type as a parameter.
		int fileStyle = 0;// 文件类型
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(1107);
			sendCommand.setTitle(title);
			sendCommand.setReceiverList(receiverIdStr);
			sendCommand.setContent(content);
			sendCommand.setContentType(fileStyle);
			sendCommand.setSendMessage(isSendMsg);

			// The arrays hold Global.attachmentNum slots, and only the first Variable.fileNum
			// slots are filled, so the rest stay null. A count larger than the slot count throws
			// in the loop, and Send then returns false.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			int pathNum = Variable.fileNum; // 附件的个数

			for (int i = 0; i < pathNum; i++) {
				File temp = Variable.fileArray[i];
				pathArray[i] = temp.getPath(); // 附件的全路径
				fileNameArray[i] = temp.getName(); // 附件的文件名
			}
			sendCommand.setAttachmentNum(pathNum);
			sendCommand.setPathArray(pathArray);
			sendCommand.setFileNameArray(fileNameArray);
			sendCommand.setReceiverList(receiverIdStr);
			sendCommand.setContent(content);
			sendCommand.setContentType(fileStyle);
			sendCommand.setSendMessage(isSendMsg);

			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);

			MailCommand recvCommand = new MailCommand(baseCommand);

			sendResult = recvCommand.getSendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendResult;
	}

	public int delete(long deleteMailId) {
		// Returns 0 when anything throws; otherwise it returns the value getDeleteResult parses.
		int deleteResult = 0;
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(1127);
			sendCommand.setId(deleteMailId);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			MailCommand recvCommand = new MailCommand(baseCommand);
			deleteResult = recvCommand.getDeleteResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteResult;
	}

	public int Transpond(String title, String receiverIdStr, String content, int fileStyle) {
		// -2 is what a caught exception leaves; otherwise getTranspondResult supplies the value.
		int transpondResult = -2;
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(2125);
			sendCommand.setTitle(title); // 主题
			// Forwarding sends two attachment sets. The original mail's paths come from
			// Variable.pathNum and Variable.oldPath, with the array passed as it is. The new files
			// come from Variable.fileArray and are copied into arrays of Global.attachmentNum
			// slots.
			int oldPathNum = Variable.pathNum; // 原邮件附件个数
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			int pathNum = Variable.fileNum; // 附件的个数
			for (int i = 0; i < pathNum; i++) {
				File temp = Variable.fileArray[i];
				pathArray[i] = temp.getPath(); // 附件的全路径
				fileNameArray[i] = temp.getName(); // 附件的文件名
			}
			sendCommand.setOldPathNum(oldPathNum); // 原邮件附件个数
			sendCommand.setOldPathArrays(Variable.oldPath); // 原邮件附件地址组
			sendCommand.setAttachmentNum(pathNum); // 附件个数
			sendCommand.setPathArray(pathArray); // 附件地址组
			sendCommand.setFileNameArray(fileNameArray); // 附件文件名组
			sendCommand.setReceiverList(receiverIdStr);
			sendCommand.setContent(content);
			sendCommand.setContentType(fileStyle);
			BaseCommand recvCommand = transport.submit(sendCommand);
			checkValid(recvCommand);
			MailCommand mailCommand = new MailCommand(recvCommand);
			transpondResult = mailCommand.getTranspondResult();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return transpondResult;
	}

	public HashMap<String, Object> getReceiverDtail(int pageSize, int pageNum, long mailId, int flag) {
		// The map starts empty and is replaced by the parsed one only after checkValid and parsing
		// succeed, so a failure returns an empty map rather than null.
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(2127);
			sendCommand.setPageSize(pageSize);// 页面大小
			sendCommand.setPageNum(pageNum);// 页号
			sendCommand.setId(mailId);// 邮件ID
			sendCommand.setFlag(flag);// 阅读 未阅读标志位
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			MailCommand mailCommand = new MailCommand(baseCommand);
			// flag goes both into the request and to the parser, so the reply is read with the
			// same flag that was requested.
			map = mailCommand.getReceiverDtail(flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;

	}

	public boolean mailUrge(String mailId) {
		// b starts true and becomes false when the parsed urge result is anything other than 1 or
		// when an exception is caught. A result of exactly 1 leaves it true.
		boolean b = true;
		try {
			MailCommand sendCommand = new MailCommand();
			sendCommand.setCommand(2128);
			sendCommand.setIdString(mailId);// 邮件ID
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			MailCommand mailCommand = new MailCommand(baseCommand);
			// getUrgeResult is called twice, once for this log and once for the test below.
			Log.i("AAA","recvCommand.getUrgeResult():"+mailCommand.getUrgeResult());
			if (mailCommand.getUrgeResult() != 1)
				b = false;

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;

	}
}
