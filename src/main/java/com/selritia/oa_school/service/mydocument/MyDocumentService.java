/*
 * Fetches pages of pending items and single-item content from the server. Each call builds a
 * MyDocumentCommand, submits it through this instance's Transport, runs checkValid on the reply,
 * and has a new command wrapped around the reply decode the result. Both methods catch any
 * exception, print it and return null.
 */
package com.selritia.oa_school.service.mydocument;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.mydocument.MyDocumentCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.mydocument.MyDocument;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class MyDocumentService extends BaseService {

	Transport transport = new Transport();

	public MyDocumentService(Activity activity) {
		// This writes a static field, so the Activity from the most recently built service is the
		// one that BaseService code sees for every instance.
		BaseService.activity = activity;
	}

	/**
	 * 获取待办或待阅列表
	 * 
	 * @param pageSize
	 * @param pageNum
	 * @param idInt
	 * @param idString
	 * @param idInt2
	 * @return
	 */
	public PageData getPendingList(int pageSize, int pageNum, int idInt,
			String idString, int idInt2,int flag) {
		PageData model = null;
		try {
			MyDocumentCommand request = new MyDocumentCommand();
			// Command code 22701 marks this as the list request. Paging and filter values travel
			// on the same object.
			request.setCommand(22701);
			request.setPageSize(pageSize);
			request.setPageNum(pageNum);
			request.setIdInt(idInt);
			request.setIdString(idString);
			request.setIdInt2(idInt2);
			request.setFlag(flag);
			BaseCommand response = transport.submit(request);
			checkValid(response);
			MyDocumentCommand myDocumentCommand = new MyDocumentCommand(
					response);
			// The filter values given to the decoder are the caller's own arguments, not values
			// read from the reply.
			model = myDocumentCommand.getPendingList(idInt, idString, idInt2,flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if any step in the try block threw.
		return model;
	}
	
	
	/**
	 * 
	 * 取内容
	 * @param id
	 * @param flag
	 * @return
	 */
	public MyDocument getContent(long id,int  flag ){
		MyDocument item = null ;
		
		try{
			MyDocumentCommand req = new MyDocumentCommand();
			req.setCommand(22702);
			
			req.setId(id);
			req.setFlag(flag);
			
			
			BaseCommand recv = transport.submit(req) ;
			checkValid(recv);
			MyDocumentCommand command = new MyDocumentCommand(recv);
			
			// The flag goes both into the request and into the decoder.
			item= command.getContent(flag);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return item;
		
		
	}

}
