/*
 * Sends, lists and reads report items and their replies on the server. Each public method fills a
 * ReportCommand with a numeric command code and its parameters, submits it through this instance's
 * Transport, hands the reply to checkValid, then wraps the reply in a new ReportCommand to decode
 * the result. Sending a report and sending a reply also attach files taken from the static
 * Variable fields. Every exception is caught inside the method, so callers get a default value
 * instead: -5, null, false or 0.
 */
package com.selritia.oa_school.service.report;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.report.ReportCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;

public class ReportService extends BaseService {

	/**
	 * Each service instance owns its own Transport, and every request in this class goes through
	 * it.
	 */
	Transport transport = new Transport();

	public ReportService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发件
	 */
	public int sendReport(int secondType, String time, String secondTitle,
			String receiverId, String content) {
		// -5 is returned when any exception is thrown; any other value comes from sendResult.
		int recv = -5; // 网络异常

		Log.i("AAA",secondType+" "+time+"  "+secondTitle+" "+receiverId+"  "+content);
		
		try {
			Report report = new Report();
			report.setType(secondType);
			report.setTime(time);
			report.setSecondTitle(secondTitle);
			report.setReceiverID(receiverId);
			report.setContent(content);

			// Both arrays are sized to Global.attachmentNum, not to the file count. With a
			// capacity of 5 and fileNum 2, slots 0 and 1 get a path and a name and slots 2 to 4
			// stay null. A fileNum larger than the capacity throws inside the loop and ends in the
			// catch, returning -5.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// Attachments are read from the static Variable fields at call time, so they must be
			// filled before this call; whatever they hold at that moment is sent.
			int fileNum = Variable.fileNum;
			for (int i = 0; i < fileNum; i++) {
				File tempFile = Variable.fileArray[i];
				pathArray[i] = tempFile.getPath();
				fileNameArray[i] = tempFile.getName();
			}

			ReportCommand send = new ReportCommand();
			send.setCommand(1121);
			send.setItem(report);
			send.setAttachmentNum(fileNum);
			send.setPathArray(pathArray);
			send.setFileNameArray(fileNameArray);
			BaseCommand baseRecv = transport.submit(send);

			// Anything checkValid throws skips the decoding below and ends in the catch.
			checkValid(baseRecv);

			ReportCommand reportRecv = new ReportCommand(baseRecv);
			recv = reportRecv.sendResult();
			
		} catch (Exception e) {
			e.printStackTrace();

			recv = -5; // 网络异常
		}

		return recv;
	}

	/**
	 * 发件
	 */
	public PageData getSendReportList(int type, int pageSize, int pageNum) {
		// Stays null if submit, checkValid or decoding throws, so callers must check for null.
		PageData pageData = null;
		try {
			ReportCommand send = new ReportCommand();
			send.setCommand(1122);
			send.setIdInt(type);
			send.setPageSize(pageSize);
			send.setPageNum(pageNum);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			ReportCommand reportRecv = new ReportCommand(baseRecv);
			// The argument passed to getList differs per method: 1 here, 2 for the received list
			// and 3 for the reply list.
			pageData = reportRecv.getList(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/**
	 * 收件
	 */
	public PageData getRecvReportList(int type, int pageSize, int pageNum) {
		PageData pageData = null;
		try {
			ReportCommand send = new ReportCommand();
			send.setCommand(1123);
			send.setIdInt(type);
			send.setPageSize(pageSize);
			send.setPageNum(pageNum);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			ReportCommand scheduleRecv = new ReportCommand(baseRecv);
			pageData = scheduleRecv.getList(2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/**
	 * 获取详细内容
	 * @param reportId
	 */
	public Report getReport(long reportId) {
		Report report = null;
		try {
			ReportCommand send = new ReportCommand();
			send.setId(reportId);
			send.setCommand(1124);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			ReportCommand reportRecv = new ReportCommand(baseRecv);
			report = reportRecv.getReport();
			// If getReport returns null, this toString call throws and the method returns null
			// through the catch.
			Log.i("AAA", report.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return report;
	}

	/**
	 * 文件回复
	 * @param reportId
	 * @param content
	 */
	public boolean sendReply(long reportId, String replyTime, String content, boolean isPublic) {
		// false covers both a false replyResult and any exception.
		boolean recv = false;

		try {
			Report report = new Report();
			report.setReportId(reportId);
			report.setTime(replyTime);
			report.setContent(content);
			report.setPublic(isPublic);

			// Same attachment packing as sendReport; here a fileNum larger than the capacity makes
			// the method return false.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			int fileNum = Variable.fileNum;
			for (int i = 0; i < fileNum; i++) {
				File tempFile = Variable.fileArray[i];
				pathArray[i] = tempFile.getPath();
				fileNameArray[i] = tempFile.getName();
			}

			ReportCommand send = new ReportCommand();
			send.setCommand(1125);
			send.setItem(report);
			send.setAttachmentNum(fileNum);
			send.setPathArray(pathArray);
			send.setFileNameArray(fileNameArray);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			ReportCommand reportRecv = new ReportCommand(baseRecv);
			recv = reportRecv.replyResult();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return recv;
	}

	/**
	 * 获取回复信息
	 * @param reportId
	 */
	public PageData getReplyList(long reportId) {
		PageData pageData = null;
		try {
			ReportCommand send = new ReportCommand();
			send.setCommand(1126);
			send.setId(reportId);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);

			ReportCommand scheduleRecv = new ReportCommand(baseRecv);
			pageData = scheduleRecv.getList(3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}
	
	public int getUnreadNum(int folder, int type){
		int num = 0;
		try {
			ReportCommand send = new ReportCommand();
			send.setCommand(2187);
			// folder is sent as the report type and type as the state.
			send.setReportType(folder);
			send.setState(type);
			BaseCommand baseRecv = transport.submit(send);

			checkValid(baseRecv);
			
			ReportCommand scheduleRecv = new ReportCommand(baseRecv);
			num = scheduleRecv.getUnreadNum();
		} catch (Exception e) {
		}
		
		return num;
	}
}
