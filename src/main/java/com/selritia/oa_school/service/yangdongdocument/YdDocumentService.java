/*
 * Runs document operations against the server with YdDocumentCommand under command codes 22751 to
 * 22754: a paged document list, one document's content, its nodes, and a pass-or-return decision.
 * Each method builds a request, submits it through this instance's Transport, calls checkValid and
 * decodes the reply through a new command wrapped around it. Only getContent catches exceptions,
 * returning null. The other methods let any exception reach the caller. The constructor stores the
 * Activity in the static BaseService field shared by every service.
 */
package com.selritia.oa_school.service.yangdongdocument;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.yangdongdocument.YdDocumentCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

/**
 * 阳东发文
 * 
 * 
 */
public class YdDocumentService extends BaseService {

	Transport transport = new Transport();

	public YdDocumentService(Activity context) {
		// Static assignment, so the latest constructed service decides the Activity for all of
		// them.
		BaseService.activity = context;
	};

	/***
	 * 发文列表
	 * 
	 * @param pageSize
	 * @param pageNum
	 * @param title
	 * @param listType
	 * @param docState
	 * @param docType
	 * @param receiveReadState
	 * @param flag
	 * @return
	 */
	public PageData getDocumentList(int pageSize, int pageNum, String title,
			int listType, int docState, int docType, int receiveReadState,
			int flag) {

		YdDocumentCommand req = new YdDocumentCommand();
		req.setCommand(22751);
		req.setPageSize(pageSize);
		req.setPageNum(pageNum);
		req.setTitle(title);
		req.setListType(listType);
		req.setDocState(docState);
		// docType is sent as the document type id, and receiveReadState as the read state.
		req.setDocTypeId(docType);
		req.setReadState(receiveReadState);
		req.setFlag(flag);
		BaseCommand res = transport.submit(req);
		checkValid(res);
		YdDocumentCommand ydResp = new YdDocumentCommand(res);
		// The flag is passed to the decoder as well as sent in the request.
		return ydResp.getDocumentList(flag);
	}

	/**
	 * Unlike the other methods, this one sends docId and flag inside a YdDocument item rather than
	 * as request fields.
	 */
	public YdDocument getContent(long docId, int flag) {
		YdDocument model = null;
		try {
			YdDocumentCommand req = new YdDocumentCommand();
			req.setCommand(22752);

			YdDocument item = new YdDocument();
			item.setDocId(docId);
			item.setFlag(flag);

			req.setItem(item);
			BaseCommand recv = transport.submit(req);
			// Logs the reply's package length before the reply is validated.
			Log.d("包长度", "包长度;" + recv.getPackageLength());
			checkValid(recv);
			YdDocumentCommand res = new YdDocumentCommand(recv);
			model = res.getContent(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;

	}

	public PageData getNodeList(long docId) {
		PageData model = new PageData();
		YdDocumentCommand req = new YdDocumentCommand();
		req.setCommand(22753);
		req.setDocId(docId);
		BaseCommand res = transport.submit(req);
		checkValid(res);
		YdDocumentCommand yd = new YdDocumentCommand(res);
		// Decodes the node reply into a PageData, keyed by the same docId.
		return yd.getNode(docId);

	}

	/**
	 * Sends the same 22753 request as getNodeList but decodes the reply with getNodeList_New into
	 * a single YdDocument.
	 */
	public YdDocument getNode(long docId) {
		YdDocument model;
		YdDocumentCommand req = new YdDocumentCommand();
		req.setCommand(22753);
		req.setDocId(docId);
		BaseCommand res = transport.submit(req);
		checkValid(res);
		YdDocumentCommand yd = new YdDocumentCommand(res);
		model = yd.getNodeList_New();
		return model;

	}

	/**
	 * Submits the node id, the pass decision, the send-message flag and the opinion text under
	 * 22754, and returns the int decoded by getIsPass.
	 */
	public int getPassReturn(long currentNodeId, boolean isPass, boolean sendMsg,
			String opinion) {
		YdDocumentCommand req = new YdDocumentCommand();
		req.setCommand(22754);
		req.setCurrentNodeId(currentNodeId);
		req.setPass(isPass);
		req.setSendMsg(sendMsg);
		req.setDealOpinion(opinion);
		BaseCommand res = transport.submit(req);
		checkValid(res);
		YdDocumentCommand yd = new YdDocumentCommand(res);
		return yd.getIsPass();
	}
}
