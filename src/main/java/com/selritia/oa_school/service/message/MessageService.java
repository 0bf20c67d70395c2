/*
 * Wraps message requests in MessageCommand objects, sends them through a Transport and reads the
 * answer from a MessageCommand built on the reply BaseCommand. Each method sets a numeric command
 * code and its parameters, then submits, then parses. Any exception along the way is printed and
 * swallowed, so callers get null or false instead of an error.
 */
package com.selritia.oa_school.service.message;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.message.MessageCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.message.Message;
import com.selritia.oa_school.datamodel.message.Signature;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class MessageService extends BaseService {
	
	/**
	 * getMessageList uses whatever instance this holds. getMessage, getSignature and sendMessage
	 * each replace it before submitting, so later calls go through the newest instance.
	 */
	Transport transport = new Transport();
	
	public MessageService(Activity activity){		
		this.activity = activity;
	}
	
	/**
	 * Command 1102 asks for one page. For example, pageSize 20 and pageNum 2 request the second
	 * block of 20. The reply passes through checkValid before parsing.
	 */
	public PageData getMessageList(int pageSize,int pageNum,int type){
		PageData list = null;		
		try {
			MessageCommand command = new MessageCommand();
			command.setCommand(1102);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			command.setType(type);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			MessageCommand messageCommand=new MessageCommand(baseCommand);
			list =messageCommand.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return list;
	}
	
	/**
	 * The reply is parsed here without a checkValid call first.
	 */
	public Message getMessage(String MessageId){
		Message message = null;
		try {
			MessageCommand command = new MessageCommand();
			command.setCommand(1103);
			command.setIdString(MessageId);
			transport = new Transport();
			BaseCommand baseCommand = transport.submit(command);
			MessageCommand messageCommand=new MessageCommand(baseCommand);
			message=messageCommand.getItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return message;
	}
	
	public Signature getSignature(){
		Signature signature = null;
		try {
			MessageCommand command = new MessageCommand();
			command.setCommand(2114);
			command.setFlag(3);
			transport = new Transport();
			BaseCommand baseCommand = transport.submit(command);
			MessageCommand messageCommand=new MessageCommand(baseCommand);
			signature=messageCommand.getSignature();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signature;
	}
	
	/**
	 * The local is a primitive boolean, so the boxed result is never null. It is false after any
	 * exception, otherwise whatever getSendResult reports.
	 */
	public Boolean sendMessage(String content,String time,String recvPhone,String userIds,String contactIds){
		boolean flag = false;
		try {
			MessageCommand command = new MessageCommand();
			command.setCommand(1104);
			command.setContent(content);
			command.setTime(time);
			command.setRecvPhone(recvPhone);
			command.setUserIds(userIds);
			command.setContactIds(contactIds);		
			transport = new Transport();
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			MessageCommand messageCommand=new MessageCommand(baseCommand);
			flag=messageCommand.getSendResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
}
