/*
 * Fetches notices from the server. getNoticeList sends command 1100 with paging values, and
 * getNotice sends 1101 with a single id. Each method checks the reply with checkValid and reads
 * the result from a NoticeCommand built on it. Exceptions are printed and swallowed, so either
 * method returns null on failure.
 */
package com.selritia.oa_school.service.notice;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.notice.NoticeCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.notice.Notice;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class NoticeService extends BaseService {
	
	Transport transport = new Transport();
	
	public NoticeService(Activity activity){		
		this.activity = activity;
	}
	
	public PageData getNoticeList(int pageSize,int pageNum){
		PageData list = null;		
		try {
			NoticeCommand command = new NoticeCommand();
			command.setCommand(1100);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			NoticeCommand noticeCommand=new NoticeCommand(baseCommand);
			list =noticeCommand.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return list;
	}
	
	public Notice getNotice(Long noticeId){
		Notice notice = null;
		try {
			NoticeCommand command = new NoticeCommand();
			command.setCommand(1101);
			command.setId(noticeId);
			// Replaces the shared transport field, so later getNoticeList calls on this service
			// use this new instance.
			transport = new Transport();
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			NoticeCommand noticeCommand=new NoticeCommand(baseCommand);
			notice=noticeCommand.getItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return notice;
	}
	
}
