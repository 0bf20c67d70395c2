/*
 * Wraps the server's document-dispatch operations for the app. Each method fills a DispatchCommand
 * with a command code and parameters, then submits it through this instance's Transport and passes
 * the reply to the inherited checkValid. It then rebuilds the reply as a DispatchCommand and reads
 * one typed result from it. Any exception in that sequence is caught, and the method returns its
 * starting value instead: null, false, -1 or an empty string, depending on the return type.
 * Methods that send files read the static Variable.fileNum and Variable.fileArray rather than
 * taking arguments, so callers must fill those first; default_user is shared state written only
 * through getSystemConfig.
 */
package com.selritia.oa_school.service.dispatch;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.dispatch.DispatchCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.datamodel.dispatch.SearchContent;
import com.selritia.oa_school.datamodel.dispatch.Transactor;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公文（发文）Service组件
 */
public class DispatchService extends BaseService{
	/**
	 * 数据传输类
	 */
	Transport transport = new Transport();
	/**
	 * Starts false and afterwards holds the value from the last getSystemConfig call that got as
	 * far as setDefault_user; a call that throws earlier leaves the previous value in place.
	 */
	boolean default_user;
	
	/**
	 * 构造方法
	 * @param activity 传入需要使用这个类的Activity
	 */
	public DispatchService(Activity activity){
		// Stores the caller's Activity in the field inherited from BaseService; each service
		// instance creates and uses its own Transport.
		this.activity = activity;
	}
	
	/**
	 * 获取发文范本列表
	 * @param id 发送的参数ID
	 * @return 返回发文范本列表
	 */
	public PageData getApplyList(int id){
		// Stays null unless submit, the validity check and parsing all succeed, so callers must
		// null-check the returned page.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1200);
			send.setIdInt(id);
	     	BaseCommand receive = transport.submit(send);
	     	// Anything thrown by the check or the parsing below skips the rest of the try block,
	     	// so the method returns null.
	     	checkValid(receive);
	     	// The reply is wrapped in a fresh DispatchCommand to read it through the typed
	     	// getters; the outgoing command is not reused for reading.
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getApplyList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 提交发文申请内容
	 * @return 返回操作是否正确
	 */
	public Boolean sendApplyContent(Long typeId,int number,int mode,int departmentId,int jobId,
			String sendDepartment,String fileNum,String dispatchName,String receiveDep,String content ,
			int transactorId,boolean isSendMessage){
		// Remains false when any step throws, so a local failure and a server refusal both arrive
		// as false.
		Boolean checkFlag = false;
		try{
	    	DispatchCommand send = new DispatchCommand();	    	
			send.setCommand(1201);
			Dispatch dispatch=new Dispatch();
			dispatch.setTypeId(typeId);
			// The parameter named number is stored as the item's priority.
			dispatch.setPriority(number);
			dispatch.setMode(mode);
			dispatch.setDepartmentId(departmentId);
			dispatch.setJobId(jobId);
			dispatch.setSendDepartment(sendDepartment);
			dispatch.setFileNum(fileNum);
			dispatch.setDispatchName(dispatchName);
			dispatch.setReceiveDep(receiveDep);
			dispatch.setContent(content);
			dispatch.setTransactorId(transactorId);
			dispatch.setIsMessageHint(isSendMessage);
			// Logs the whole item as JSON through fastjson before the attachments are read, so the
			// record is logged even when collecting the files fails.
			Log.i("AAA","dispatchCommand:"+JSON.toJSONString(dispatch));
			// Both arrays are sized to Global.attachmentNum, but only the first Variable.fileNum
			// slots are filled. With fileNum 2 and attachmentNum 5, slots 0 and 1 get a path and
			// name, slots 2 to 4 stay null, and the count sent is 2.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// The count comes from static state, so whatever files were last left in Variable are
			// sent. A count above Global.attachmentNum, or a null entry in fileArray within that
			// count, makes the loop throw, and the method returns false.
			int fileNum1=Variable.fileNum;		
			for(int i=0;i<fileNum1;i++){
				File file= Variable.fileArray[i];				
				pathArray[i]=file.getPath();
				fileNameArray[i]=file.getName();
			}	
			send.setItem(dispatch);	
			// The arrays can carry trailing nulls, so this count is the only value in the request
			// that marks how many entries are real.
			send.setAttachmentNum(fileNum1);//文件数量
			send.setPathArray(pathArray);//设置路径
			send.setFileNameArray(fileNameArray);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			checkFlag = dispatchCommand.getApplySubmit();
    	}catch(Exception e) {
    		e.printStackTrace();	    
    	}
		return checkFlag;	
	}
	/**
	 * 直接发送公文
	 */
	public int sendContentStraight(Long typeId,int number,int mode,int departmentId,int jobId,
			String sendDepartment,String fileNum,String dispatchName,String receiveDep,String content,String transactorIdList){
		// Stays -1 when any step throws; otherwise it takes the integer the parser reads from the
		// reply.
		int checkFlag=-1;
		try{
	    	DispatchCommand send = new DispatchCommand();	    	
			// Unlike sendApplyContent, the item carries a transactor id list string instead of a
			// single transactor id, and no message-hint flag is set.
			send.setCommand(21310);
			Dispatch dispatch=new Dispatch();
			dispatch.setTypeId(typeId);
			dispatch.setPriority(number);
			dispatch.setMode(mode);
			dispatch.setDepartmentId(departmentId);
			dispatch.setJobId(jobId);
			dispatch.setSendDepartment(sendDepartment);
			dispatch.setFileNum(fileNum);
			dispatch.setDispatchName(dispatchName);
			dispatch.setReceiveDep(receiveDep);
			dispatch.setContent(content);
			dispatch.setTransactorIdList(transactorIdList);
			
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// Attachments are gathered exactly as in sendApplyContent, with the same reliance on
			// Variable and the same -1 result when the count overruns the arrays.
			int fileNum1=Variable.fileNum;		
			for(int i=0;i<fileNum1;i++){
				File file= Variable.fileArray[i];				
				pathArray[i]=file.getPath();
				fileNameArray[i]=file.getName();
			}	
			send.setItem(dispatch);	
			send.setAttachmentNum(fileNum1);//文件数量
			send.setPathArray(pathArray);//设置路径
			send.setFileNameArray(fileNameArray);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			checkFlag = dispatchCommand.getSendSubmit();
    	}catch(Exception e) {
    		e.printStackTrace();	    
    	}
		return checkFlag;	
	}
	
	/**
	 * 获取发文待办列表
	 * @param pageSize 每一页显示的条目数
	 * @param pageNum 显示的第几页
	 * @return 返回发文待办列表
	 */
	public PageData getPendingList(int pageSize,int pageNum){
		// Null on any failure.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1202);
			// Page size and page number are forwarded unchanged, with no range check here.
			send.setPageSize(pageSize);
			send.setPageNum(pageNum);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getPendingList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 获取发文发送单位树结构
	 * @param id 子节点的父节点ID
	 * @param flag 区分接口标志
	 * @return 子节点集合
	 */
	public PageData getSendDepartmentList(int id,int flag){
		// Null on any failure, including a failed tree request for a single parent node.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21315);
			// The parent node id and the interface flag travel in two separate int slots of the
			// command.
			send.setIdInt(id);
			send.setIdInt2(flag);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getSendDepartmentList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 获取发文待办内容
	 * @param id 发文主键ID
	 * @return 返回本文待办内容
	 */
	public Dispatch getPendingContent(Long id){
		// Null on any failure, so callers must check it before reading fields.
		Dispatch dispatch = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1203);
			// The dispatch key is a Long and goes in the long id slot, not the int one.
			send.setId(id);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	dispatch = dispatchCommand.getPendingContent();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
		return dispatch;	
	}
	
	/**
	 * 将发文待办信息发送至服务端
	 * @param dispatchId 主键ID
	 * @param node 操作节点ID
	 * @param mode 出文模式
	 * @param execAction 执行Action
	 * @param opinion 该次提交内容
	 * @param transactorIdList 节点下提交人
	 * @param isMessageHint 是否发送短信提醒
	 * @return 是否成功
	 */
	public Boolean sendPendingInfo(Long dispatchId,Long node,int mode,int execAction,String opinion,
			int transactorView,String transactorIdList,Boolean isMessageHint){
		// False when any step throws.
		Boolean checkFlag = false;
		try{
	    	DispatchCommand send = new DispatchCommand();	    	
			send.setCommand(1204);
			Dispatch dispatch=new Dispatch();
			// One item carries the dispatch key, node, mode, action, opinion, transactor view,
			// transactor list and message flag together.
			dispatch.setDispatchId(dispatchId);
			dispatch.setNode(node);
			dispatch.setMode(mode);
			dispatch.setExecAction(execAction);
			dispatch.setOpinion(opinion);
			dispatch.setTransactorView(transactorView);
			dispatch.setTransactorIdList(transactorIdList);
			dispatch.setIsMessageHint(isMessageHint);
			// Writes the item as JSON under its own log tag before the attachments are read.
			Log.i("Oggy", JSON.toJSONString(dispatch));
			
			
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// Attachment collection here relies on Variable in the same way as the other write
			// methods and returns false when the count overruns the arrays.
			int fileNum1=Variable.fileNum;		
			for(int i=0;i<fileNum1;i++){
				File file= Variable.fileArray[i];
				pathArray[i]=file.getPath();
				fileNameArray[i]=file.getName();
			}	
			send.setItem(dispatch);	
			send.setAttachmentNum(fileNum1);//文件数量
			send.setPathArray(pathArray);//设置路径
			send.setFileNameArray(fileNameArray);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			checkFlag = dispatchCommand.getPendingInfo();
    	}catch(Exception e) {
    		e.printStackTrace();	    
    	}
		return checkFlag;	
	}
	
	/**
	 * 获取该公文所附件的列表信息
	 * @param id 通过该ID传输主表主键
	 * @return 根据主表主键查找已附着的附件，并返回与附件相关的列表信息
	 */
	public PageData getAttachmentList(Long id){
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1205);
			// The main record's key selects which attachment list the server returns.
			send.setId(id);
	     	BaseCommand receive = transport.submit(send);
			checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getAttachmentList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 取得发送流程的节点顺序
	 * @param id 发送的主键ID
	 * @return 返回发送流程的节点顺序信息
	 */
	public PageData getProcessList(Long id){
		// Null on any failure.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1206);
			send.setId(id);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getProcessList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 获取发文查询的条件列表内容
	 * @param pageSize 每一页显示的条目数量
	 * @param pageNum 显示的第几页
	 * @return 返回发文查询列表
	 */
	public PageData getSearchList(int pageSize,int pageNum){
		// Null on any failure; paging values pass through as given.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1207);
			send.setPageSize(pageSize);
			send.setPageNum(pageNum);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getSearchList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 撤回发送的公文
	 * @param id 发送主键ID
	 * @return 返回操作是否正确
	 */
	public Boolean recall(Long id){
		// False when any step throws.
		Boolean checkFlag = false;
		try{
	    	DispatchCommand send = new DispatchCommand();	    	
			send.setCommand(1208);
			// Only the key is sent; no item or attachments are attached to a recall.
			send.setId(id);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			checkFlag = dispatchCommand.getRecall();
    	}catch(Exception e) {
    		e.printStackTrace();	    
    	}
		return checkFlag;	
	}
	
	/**
	 * 通过ID获取发文发送内容
	 * @param id 通过该ID服务端获取发送内容
	 * @return 公文查询实体
	 */
	public SearchContent searchContent(Long id){
		// Null on any failure.
		SearchContent searchContent = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1209);
			send.setId(id);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	searchContent = dispatchCommand.getSearchContent();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
		return searchContent;	
	}
	
	/**
	 * 获取发文监控列表
	 * @param pageSize 每页显示的条目数量
	 * @param pageNum 显示的第几页
	 * @return 返回PageData类型发文监控列表
	 */
	public PageData getMonitorList(int pageSize,int pageNum){
		// Null on any failure; paging values pass through as given.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(1210);
			send.setPageSize(pageSize);
			send.setPageNum(pageNum);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getMonitorList();
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	/**
	 * 公文签批提交
	 * @param dispatchId 主键ID
	 * @param auditing 审核信息
	 * @param transactOpinion 办理意见
	 * @return     服务端返回的结果，出错时为-1
	 */
	public int dispatchSign(long dispatchId,String auditing,String transactOpinion){
		// Stays -1 when any step throws.
		int checkFlag=-1;
		try{
	    	DispatchCommand send = new DispatchCommand();	    	
			send.setCommand(21311);
			Dispatch dispatch=new Dispatch();
			// Only the key, the auditing text and the opinion are set on the item; the transact
			// opinion goes into the same opinion field used by the other requests.
			dispatch.setDispatchId(dispatchId);
			dispatch.setAuditing(auditing);
			dispatch.setOpinion(transactOpinion);
			
			
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// Uses a local named fileNum for the attachment count read from Variable, and follows
			// the same array rules as the other write methods.
			int fileNum=Variable.fileNum;		
			for(int i=0;i<fileNum;i++){
				File file= Variable.fileArray[i];				
				pathArray[i]=file.getPath();
				fileNameArray[i]=file.getName();
			}	
			send.setItem(dispatch);	
			send.setAttachmentNum(fileNum);//文件数量
			send.setPathArray(pathArray);//设置路径
			send.setFileNameArray(fileNameArray);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			checkFlag = dispatchCommand.getSignReult();
    	}catch(Exception e) {
    		e.printStackTrace();	    
    	}
		return checkFlag;	
	}
	/**
	 * 会签提交
	 * @param nodeId 节点ID
	 * @param transactOpinion 办理意见
	 * @param sendMessage 是否发送短信提醒
	 * @return     服务端返回的结果，出错时为-1
	 */
	public int dispatchCounterSign(long nodeId,String transactOpinion,boolean sendMessage) {
		// Stays -1 when any step throws.
		int counterSignReult=-1;
		try{
	    	DispatchCommand send = new DispatchCommand();	    	
			send.setCommand(21312);
			Dispatch dispatch=new Dispatch();
			// The countersign is identified by node id, not by dispatch id.
			dispatch.setNode(nodeId);
			dispatch.setOpinion(transactOpinion);
			dispatch.setIsMessageHint(sendMessage);
			
			
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// Attachments follow the same Variable-based collection and overrun behaviour as the
			// other write methods.
			int fileNum=Variable.fileNum;		
			for(int i=0;i<fileNum;i++){
				File file= Variable.fileArray[i];				
				pathArray[i]=file.getPath();
				fileNameArray[i]=file.getName();
			}	
			send.setItem(dispatch);	
			send.setAttachmentNum(fileNum);//文件数量
			send.setPathArray(pathArray);//设置路径
			send.setFileNameArray(fileNameArray);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			counterSignReult = dispatchCommand.getCounterSignReult();
    	}catch(Exception e) {
    		e.printStackTrace();	    
    	}
		return counterSignReult;
	}
	
	/**
	 * 是否允许转发
	 * @param nodeId 传入当前节点ID
	 * @return     true,允许转发
	 * 			   false,不允许转发
	 */
	public Boolean isAllowTranspond(Long nodeId){
		// Defaults to false, so any failure reads as forwarding not allowed.
		Boolean isTranspond = false;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21313);
			// The node id goes in the same long id slot that other methods use for the dispatch
			// key.
			send.setId(nodeId);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	isTranspond = dispatchCommand.getIsAllowTranspond();
    	}catch(Exception e) {
    		e.printStackTrace();
		}
		return isTranspond;
	}
	
	/**
	 * 公文转发
	 * @param dispatchId 公文主键ID
	 * @param transactorIds 提交人ID列表
	 * @param opinion 转发的意见内容
	 * @param isSendMessage 是否发送短信提醒
	 * @return     服务端返回的结果，出错时为-1
	 */
	public int dispatchTranspond(long dispatchId,String transactorIds,String opinion,boolean isSendMessage){
		// Stays -1 when any step throws.
		int transpondReult = -1;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21314);
			Dispatch dispatch = new Dispatch();
			dispatch.setDispatchId(dispatchId);
			dispatch.setTransactorIdList(transactorIds);
			dispatch.setOpinion(opinion);
			dispatch.setIsMessageHint(isSendMessage);
			// No attachment count or arrays are set for a forward, so files in Variable are not
			// sent with it.
			send.setItem(dispatch);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	transpondReult = dispatchCommand.getTranspondReult();
		}catch(Exception e){
			e.printStackTrace();
		}
		return transpondReult;
	}
	
	/**
	 * 获取用户提交的意见内容
	 * @param dispatchId 公文主键ID
	 * @param transactorId 提交者ID
	 * @return     返回意见
	 */
	public String getOpinion(long dispatchId,int transactorId){
		// Starts as an empty string, so a failed request and an empty opinion look the same to
		// callers.
		String opinion = "";
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21316);
			send.setId(dispatchId);
			// The dispatch key goes in the long slot and the transactor id in the int slot.
			send.setIdInt(transactorId);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	opinion = dispatchCommand.getOpinion();
		}catch(Exception e) {
    		e.printStackTrace();
		}
		return opinion;
	}
	
	/**
	 * 获取发文列表，根据标志位区分请求的列表类型
	 * @param pageSize 每一页显示的条目数
	 * @param pageNum 显示的第几页
	 * @param flag 通过相应flag来区别服务端区别请求
	 * @return     返回PageData类型列表
	 */
	public PageData getSupersiveList(int pageSize,int pageNum,int flag){
		// Null on any failure.
		PageData pageData = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21317);
			send.setPageSize(pageSize);
			send.setPageNum(pageNum);
			// The flag is sent in the int slot, and the same value is handed to the parser below,
			// so one value drives both the request and the reading of its reply.
			send.setIdInt(flag);
	     	BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
			pageData = dispatchCommand.getSupersiveList(flag);
    	}catch(Exception e) {
    		e.printStackTrace();		    
    	}
		return pageData;	
	}
	
	/**
	 * 公文督办操作
	 * @param dispatchId 公文主键
	 * @param flag 状态标志
	 * @return        服务端返回的结果，出错时为-1
	 */
	public int urge(long dispatchId,int flag){
		// Stays -1 when any step throws.
		int urgeReult = -1;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21318);
			send.setId(dispatchId);
			// The dispatch key goes in the long slot and the state flag in the int slot, the same
			// layout finish uses.
			send.setIdInt(flag);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	urgeReult = dispatchCommand.getUrgeReult();
		}catch(Exception e){
			e.printStackTrace();
		}
		return urgeReult;
	}
	
	/**
	 * 公文办结操作
	 * @param dispatchId 公文的主键ID
	 * @param flag 状态标志
	 * @return        服务端返回的结果，出错时为-1
	 */
	public int finish(long dispatchId,int flag){
		// Stays -1 when any step throws.
		int finishReult = -1;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21319);
			send.setId(dispatchId);
			send.setIdInt(flag);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	finishReult = dispatchCommand.getFinishReult();
		}catch(Exception e){
			e.printStackTrace();
		}
		return finishReult;
	}
	
	/**
	 * 获取节点人员的信息
	 * @param nodeId 公文节点信息的主键
	 * @param flag  请求类型标志
	 * @return     节点人员信息
	 */
	public Transactor getNodeInfo(long nodeId,int flag){
		// Null on any failure.
		Transactor transactor = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21320);
			send.setId(nodeId);
			send.setIdInt(flag);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	// The flag is passed to the parser as well as sent, as in getSupersiveList.
	     	transactor = dispatchCommand.getNodeInfo(flag);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
		return transactor;	
	}
	
	/**
	 * 公文编辑系统配置
	 * @param flag 传入的标志
	 * @return   返回配置列表
	 */
	public ArrayList<HashMap<String,Object>> getSystemConfig(int flag){
		// Null on any failure.
		ArrayList<HashMap<String,Object>> list = null;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21321);
			send.setIdInt(flag);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand=new DispatchCommand(receive);
	     	// default_user is updated only after the list has been read, so a failure while
	     	// reading the list leaves the flag unchanged.
	     	list = dispatchCommand.getSystemConfig(flag);
	     	this.setDefault_user(dispatchCommand.isDefault_user());
	     	Log.i("server:","" + default_user);
    	}catch(Exception e) {
    		e.printStackTrace();
    		// This reset matters when the exception comes after list was already assigned, for
    		// example from reading the default-user flag. A partly completed call then never
    		// returns a list.
    		list = null;
    	}
		return list;	
	}
	
	/**
	 * Every call makes a full request with flag 5 and discards the list. It then returns whatever
	 * default_user holds afterwards, which is the old value if the request failed before the
	 * setter ran.
	 */
	public boolean isDefault_user(){
		getSystemConfig(5);
		return default_user;
	}
	
	/**
	 * Any caller can overwrite the flag here, and the next getSystemConfig call that gets as far
	 * as the setter replaces it again.
	 */
	public void setDefault_user(boolean flag){
		this.default_user = flag;
	}
	
	/**
	 * 接收工作，出错时返回-1
	 */
	public int acceptWork(int flag,long dispatchId){
		// Stays -1 when any step throws.
		int result = -1;
		try{
	    	DispatchCommand send = new DispatchCommand();
			send.setCommand(21322);
			send.setIdInt(flag);
			send.setId(dispatchId);
			BaseCommand receive = transport.submit(send);
	     	checkValid(receive);
	     	DispatchCommand dispatchCommand = new DispatchCommand(receive);
	     	result = dispatchCommand.getAcceptWorkReult();
		}catch(Exception e){}
		return result;
	}
}
