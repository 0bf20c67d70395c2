/*
 * Wraps each workflow request to the server in its own method. Every method builds a new
 * UserWorkflowCommand, sets a numeric command code and the request fields, sends it through the
 * shared Transport, passes the reply to checkValid, and then wraps the reply in a second
 * UserWorkflowCommand whose getter parses the result. Every method catches any Exception and
 * returns its starting value: null for objects, 0 for most ints, and -2 for getSystemConfigration.
 * A null or 0 return can therefore mean a failed request as well as a real reply. summit and
 * summitNextStep first turn UI-side lists of maps into UploadFormItem or Node objects before
 * sending.
 */
package com.selritia.oa_school.service.userworkflow;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.userworkflow.UserWorkflowCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.Node;
import com.selritia.oa_school.datamodel.userworkflow.UploadFormItem;
import com.selritia.oa_school.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流程service
 */
public class UserWorkFlowService extends BaseService {
	/**
	 * Log tag used only by the per-field log call in summit; the other logging in this class uses
	 * literal tags.
	 */
	private final String tag = "userWorkFlow";

	/**
	 * One Transport per service instance, created with the object; every method here submits
	 * through this same instance.
	 */
	Transport transport = new Transport();
	// 构造函数
	public UserWorkFlowService(Activity act) {
		// activity is not declared in this class, so it is the inherited BaseService field;
		// nothing in this class reads it afterwards.
		activity = act;
	}

	// 获取工作流程类型列表
	public PageData getWorkFlowTypeList() {
		// Stays null if submit, checkValid or parsing throws, because the catch below does not
		// assign it.
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22201);

			// Only the command code is set, so the request carries no paging or filter values.
			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			// Runs before the reply is parsed; if it throws, control jumps to the catch, parsing
			// is skipped and null is returned.
			checkValid(recvBaseCommand);

			// The reply arrives as a plain BaseCommand and is rewrapped so the workflow-specific
			// getter below can read it.
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getWorkFlowTypeList();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	// 获取指定工作流程类型申请列表
	public PageData getWorkflowApplyList(int workflowType,int pageSize,int pageNum) {
		// Null on any failure; pageSize and pageNum go through unchanged, so any range checks must
		// happen in the caller or on the server.
		PageData result = null;
		try {

			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22202);
			sendCommand.setWorkflowType(workflowType);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);

			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			checkValid(recvBaseCommand);

			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getWorkflowApplyList();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//获取工作流程优先级列表
	public PageData getWorkflowPriorityList(){
		// Same request and parse sequence as the type list, with no request fields beyond the
		// command code.
		PageData result = null;
		try {

			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22203);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getWorkflowPriorityList();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取指定工作流节点信息
	 *
	 * @param userWorkflowId
	 *            工作流id
	 * @param userWorkflowNodeId
	 *            工作流节点id
	 * @param flag
	 *            相关选项标志
	 * @return 工作流节点信息实例
	 */
	public UserWorkflowNode getNodeInfo(int userWorkflowId, int userWorkflowNodeId, int flag) {
		// Null on any failure; the workflow id and node id travel in the generic idInt and idInt2
		// fields.
		UserWorkflowNode result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22204);
			sendCommand.setIdInt(userWorkflowId);
			sendCommand.setIdInt2(userWorkflowNodeId);
			sendCommand.setFlag(flag);

			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			checkValid(recvBaseCommand);

			UserWorkflowCommand recvCommand = new UserWorkflowCommand(
					recvBaseCommand);
			// The parser gets the same flag that was sent, so the parser and the request both read
			// one value; keep them equal when changing either.
			result = recvCommand.getNodeInfo(flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * 获取工作流搜索列表
	 *
	 * @param pageSize
	 *            每页条数
	 * @param pageNum
	 *            当前页
	 * @param type
	 *            展现类型
	 * @param timeStr
	 *            时间范围
	 * @param flag
	 *            相关标志
	 * @return 数据分页
	 */
	public PageData getWorkflowSearchList(int pageSize, int pageNum, int type,
			String timeStr, int flag) {
		// Null on any failure; type, flag and the paging values are copied into the command
		// unchanged.
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22211);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setType(type);
			// The time range string travels in the generic flagStr field; the command has no
			// dedicated time field in this call.
			sendCommand.setFlagStr(timeStr);
			sendCommand.setFlag(flag);

			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			checkValid(recvBaseCommand);

			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			// As with getNodeInfo, the flag sent is also handed to the parser.
			result = recvCommand.getWorkflowSearchList(flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获取指定查询条件下的工作流列表
	 *
	 * @param pageSize
	 *            每页条数
	 * @param pageNum
	 *            当前页
	 * @param type
	 *            展现类型
	 * @param flag
	 *            相关标志
	 * @return 数据分页
	 */
	public PageData getWorkflowPendingList(int pageSize, int pageNum, int type,
			int flag) {
		// Like getWorkflowSearchList but with no time range string; flag is sent and also handed
		// to the parser.
		PageData result = null;
		try {

			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22212);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setType(type);

			sendCommand.setFlag(flag);

			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			checkValid(recvBaseCommand);

			UserWorkflowCommand recvCommand = new UserWorkflowCommand(
					recvBaseCommand);
			result = recvCommand.getWorkflowPendingList(flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * Returns null on any failure; flowNum travels in flagStr here, while later methods send it
	 * through setFlowNum.
	 */
	public UserFlowItem getWorkflowInfo(String flowNum, int flag ,int runState){
		UserFlowItem userFlowItem = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22213);
			
			sendCommand.setFlagStr(flowNum);
			sendCommand.setFlag(flag);
			// runState goes into flag3 here, while getWorkflowNodeInfo puts runState into flag and
			// its own flag into flag3.
			sendCommand.setFlag3(runState);
			// Bit test on flag: for example, flag 0x0011 has bit 0x0010 set, so tmp becomes 1,
			// while 0x0001 leaves tmp at whatever the command held by default.
			if( (flag & 0x0010) != 0 ){
				sendCommand.setTmp(1);
			}
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			checkValid(recvBaseCommand);
			
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			// The parser receives both flag and runState, the same values that went into the
			// request.
			userFlowItem = recvCommand.getWorkflowInfo(flag ,runState);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userFlowItem;
	}
	
	
	
	
	/**
	 * Returns null on any failure; identifies one node by flow number, step and node id.
	 */
	public UserWorkflowNode getWorkflowNodeInfo(String flowNum,int step, int nodeId,int runState, int flag){
		UserWorkflowNode userFlowNode = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22214);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			// The field mapping is crossed: the runState argument fills flag and the flag argument
			// fills flag3.
			sendCommand.setFlag(runState);//运行状态
			sendCommand.setFlag3(flag);//替代事由标识
			
			// Bit test on runState: for example, 0x0801 has bit 0x0800 set and sets tmp2 to 1;
			// 0x0001 does not.
			if( (runState &0x0800) != 0){
				sendCommand.setTmp2(1);
			}
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			// Only runState is passed to the parser, not the flag argument.
			userFlowNode = recvCommand.getWorkflowNodeInfo(runState);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userFlowNode;
	}
	
	
	/**
	 * Returns a page of form items for one flow number, or null on failure; flag goes both into
	 * the request and to the parser.
	 */
	public PageData getFormItemList(String flowNumStr,int pageSize,int pageNum,int flag){
		PageData result = null;
		try {
			
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22221);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setFlag(flag);
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			
			checkValid(recvBaseCommand);
			
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getFormItemList(flag);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The form id, form version number and item name travel in the generic idInt, idInt2 and
	 * idString fields.
	 */
	public UserFormItem getFormItemDetail(int formId,int formVersionnum,String formItemNamStr,int flag){
		UserFormItem result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22222);
			sendCommand.setIdInt(formId);
			sendCommand.setIdInt2(formVersionnum);
			sendCommand.setIdString(formItemNamStr);
			sendCommand.setFlag(flag);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			// The same flag that was sent selects what the parser reads.
			result = recvCommand.getFormItemDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the flow number is sent; null on any failure.
	 */
	public PageData getWorkflowDetail(String flowNumStr){
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22223);
			sendCommand.setFlowNum(flowNumStr);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getWorkflowDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * Paging only: the parameter named PageIndex is sent through setPageNum.
	 */
	public PageData getSignetType(int pageSize,int PageIndex){
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22241);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(PageIndex);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getSignetType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The long type id is sent through the generic setId field, together with the paging values.
	 */
	public PageData getSignetList(long typeId,int pageSize,int pageIndex){
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22242);
			sendCommand.setId(typeId);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageIndex);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getSignetList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same paging request as getSignetType but with a different command code and parser.
	 */
	public PageData getPersonalSignetList(int pageSize,int pageIndex){
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22243);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageIndex);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getPersonalSignetList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null on any failure; the parsed reply is a plain map of string keys to string
	 * values.
	 */
	public HashMap<String, String> getSignetDetail(long signetId,int flag){
		HashMap<String,String> result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22244);
			sendCommand.setId(signetId);
			// flag is sent in the idInt field, not through setFlag; the parser later gets both
			// flag and signetId.
			sendCommand.setIdInt(flag);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.getSignetDetail(flag,signetId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null on any failure; the workflow id, department id, job id and priority are copied
	 * into the command unchanged.
	 */
	public UserWorkflowItem createWorkflow(int workflowId,int departmentId,int jobId,int priority){
		UserWorkflowItem result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22251);
			
			sendCommand.setWorkflowId(workflowId);
			sendCommand.setDepartmentId(departmentId);
			sendCommand.setJobId(jobId);
			sendCommand.setPriority(priority);
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			result = recvCommand.createWorkflow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns 0 on any failure, including a null item list, since item.size() then throws inside
	 * the try.
	 */
	public int saveWorkflowData(String flowNum,int step,int nodeId,List<Map<String, Object>>item){
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22252);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			int size = item.size();
			// The size field and the two arrays below all have this length, so keys[i] and
			// values[i] always belong to the same entry.
			sendCommand.setSize(size);
			
			String[] keys = new String[size];
			String[] values = new String[size];
			String key ;
			String value ;
			
			for(int i=0;i<size;i++){
				// String concatenation turns a missing key or value into the text "null", which is
				// then sent as is.
				key = "" + item.get(i).get("key");
				value = "" + item.get(i).get("value");
				
				keys[i] = key;
				values[i] = value;
				
			}
			sendCommand.setKeys(keys);
			sendCommand.setValues(values);
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			num = recvCommand.saveWorkflowDataNormal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Returns null on any failure; each map in item must hold displayType, key and value, plus
	 * obj_one and obj_two for attachment types.
	 */
	public List<Node> summit(String flowNum,int step,int nodeId,List<Map<String, Object>>item){
		List<Node>list = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22253);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			
			int size = item.size();
			sendCommand.setSize(size);
			
			UploadFormItem uploadItem;
			List<UploadFormItem>uploadFormItem = new ArrayList<UploadFormItem>();
			int type;
			String key;
			String valueStr;
			
			for(int i=0;i<size;i++){
				uploadItem = new UploadFormItem();
				Map<String, Object>itemMap = item.get(i);
				// A missing displayType becomes "null" and a non-numeric one also makes parseInt
				// throw; either way the catch abandons the whole submission and returns null.
				type = Integer.parseInt("" + itemMap.get("displayType"));
				key = "" + itemMap.get("key");
				valueStr = "" + itemMap.get("value");
				// Logs every field before sending, values included.
				Utils.showLog(tag, "类型:"+type+"----key----"+key+"----valueStr---"+valueStr);
				uploadItem.setType(type);
				uploadItem.setKey(key);
				uploadItem.setValue(valueStr);
				
				
				// 附件类控件需要额外上传文件名和保存名列表
				if(type == 301 || type == 302 || type == 303 || type == 401 || 
						type == 412 || type == 413 || type == 414 ||
						type == 402 || type == 403 || type == 404 || type == 405 || type == 406 ||
						type == 431 || type == 432 || type == 433 || type == 434 || type == 435 || type == 436 ||
						type == 442 || type == 443 || type ==444 || type == 601 || type == 602 || type == 445){
					
					// obj_one holds the file names and obj_two the saved names, each as one
					// comma-separated string; for example, "a.doc,b.png" becomes the list [a.doc,
					// b.png].
					String nameTmp;
					String saveNameTmp;
					List<String>listName = new ArrayList<String>();
					List<String>listSaveName = new ArrayList<String>();
					nameTmp = item.get(i).get("obj_one")+"";
					saveNameTmp = item.get(i).get("obj_two")+"";
					Log.i("outputList","outputList-----文件名:"+nameTmp+"outputList-----文件保存名：:"+saveNameTmp);
					// The "null" comparison catches a missing obj_one, because concatenation
					// turned null into that text; an empty string also leaves the list empty.
					if(!(nameTmp.equals("null")) && nameTmp != null && nameTmp.length()>0){
						// String.split drops trailing empty pieces, so "a,," yields only [a],
						// while ",a" yields an empty first entry.
						String[]array = nameTmp.split(",");
						for(int k=0;k<array.length;k++){
							listName.add(array[k]);
						}
					}
					if(!(saveNameTmp.equals("null")) && saveNameTmp != null && saveNameTmp.length()>0){
						String array[] = saveNameTmp.split(",");
						for(int k=0;k<array.length;k++){
							listSaveName.add(array[k]);
						}
					}
					
					// The count comes from the name list only; the saved-name list is not checked
					// against it and may differ in length.
					uploadItem.setCount(listName.size());
					uploadItem.setName(listName);
					uploadItem.setSaveName(listSaveName);
				}
				// Items that are not attachment types are added with only type, key and value set.
				uploadFormItem.add(uploadItem);
			}
			
			sendCommand.setUploadFormItems(uploadFormItem);
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			list = recvCommand.getSummitResult();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns 0 on any failure; flowNode is the current node, while each map in nodeList describes
	 * a target node.
	 */
	public int summitNextStep(String flowNum,int step,int flowNode,List<Map>nodeList){
		int num = 0;
		try {
			
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22254);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setStep(step);
			sendCommand.setNodeId(flowNode);
			
			int size = nodeList.size();
			int isChangeTransactor;
			int nodeId;
			int flag;
			String transactor;
			List<Node>nodes = new ArrayList<Node>();
			
			for(int i=0;i<size;i++){
				Node node = new Node();
				// isChangeTransactor, nodeId and flag must each parse as int; a missing or
				// non-numeric entry throws, the catch returns 0, and nothing is sent.
				isChangeTransactor = Integer.parseInt(nodeList.get(i).get("isChangeTransactor")+"");
				nodeId = Integer.parseInt(nodeList.get(i).get("nodeId")+"");
				
				flag = Integer.parseInt(nodeList.get(i).get("flag")+"");
				// transactorId is kept as a string, so a missing entry becomes the text "null".
				transactor = nodeList.get(i).get("transactorId") + "";

				node.setFlag(flag);
				node.setNodeId(nodeId);
				node.setIsChangeTransactor(isChangeTransactor);
				node.setTransactor(transactor);
				
				nodes.add(node);
				
			}
			// Nodes keep the order of nodeList.
			sendCommand.setNodes(nodes);
			
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand(recvBaseCommand);
			num = recvCommand.getSummitResultNextStep();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * 获取工作流进程列表
	 * 
	 * @param flowNumStr
	 * @return
	 */
	public PageData getWorkflowProgressList(String flowNumStr, int flag) {
		// Returns null on any failure; flag is sent and also handed to the parser.
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand
					.setCommand(22261);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setFlag(flag);

			BaseCommand recvBaseCommand = transport.submit(sendCommand);

			checkValid(recvBaseCommand);

			UserWorkflowCommand recvCommand = new UserWorkflowCommand(
					recvBaseCommand);
			result = recvCommand.getWorkflowProgressList(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
/**
	 * 获取工作流退回记录列表
	 * 
	 * @param flowNumStr
	 * @return
	 */
	public PageData getWorkflowReturnRecordList(String flowNumStr, int flag) {
		// Same shape as getWorkflowProgressList, with its own command code and parser.
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22262);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setFlag(flag);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			result = recvCommand.getWorkflowReturnRecordList(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
/**
	 * 获取工作流关联工作列表
	 * 
	 * @param flowNumStr
	 * @return
	 */
	public PageData getWorkflowRelevanceWorkList(String flowNumStr, int flag) {
		// Same shape again: the flow number and flag are sent, and the same flag goes to the
		// parser.
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22263);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setFlag(flag);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			result = recvCommand.getWorkflowRelevanceWorkList(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The new name is sent through setTitle; returns 0 on any failure.
	 */
	public int userWorkflowRename(String flowNum,String newName){
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22271);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setTitle(newName);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.userWorkflowRename();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Returns null on any failure; the reply is parsed into a list of groups, each a list of
	 * string-to-object maps.
	 */
	public List<List<Map<String, Object>>>userWorkflowGetReturnInformation(String flowNum,int step,int nodeId){
		List<List<Map<String, Object>>>list = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22272);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			list = recvCommand.userWorkflowGetReturnInformation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The Node list is passed to the command unchanged, so the caller must fill its flag, nodeId,
	 * isChangeTransactor and transactor fields.
	 */
	public int workflowReturn(String flowNumStr,int step,int nodeId,List<Node>nodeList){
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22273);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			sendCommand.setNodes(nodeList);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			// Logged only after checkValid returns, so requests that fail validation leave no
			// entry here.
			Log.i("22273:", flowNumStr+"\n"+step+"\n"+nodeId+"\n"+nodeList);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.workflowReturn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	//收回详情
	public PageData getRecallDetail(String flowNum,int flag){
		// Returns null on any failure; flag is sent and also handed to the parser.
		PageData result = null;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22274);
			sendCommand.setFlowNum(flowNum);
			sendCommand.setFlag(flag);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			result = recvCommand.getRecallDetail(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The node id list is passed to the command as given; returns 0 on any failure.
	 */
	public int workflowCancelReturn(String flowNumStr, List<Integer> nodeIds){
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22275);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setNodeIds(nodeIds);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.workflowCancelReturn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * The reason text is sent in the generic content field.
	 */
	public int workflowCancel(String flowNumStr,String reason){
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22276);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setContent(reason);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.workflowCancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Only the flow number is sent; returns 0 on any failure.
	 */
	public int workflowDelete(String flowNumStr){
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22277);
			sendCommand.setFlowNum(flowNumStr);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.workflowDelete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	//追办
	public int workflowHastenTransact(String flowNumStr,int step,int nodeId,int transactor){
		// The transactor is an int id here, while summitNextStep sends transactors as strings.
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22278);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			sendCommand.setTransactorId(transactor);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.getHastenTransactResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	//转办
	public int workflowChangeTransactor(String flowNumStr,int step,int nodeId,int oldTransactor,int newTransactor){
		// The old and new transactor ids travel in idInt and idInt2, in that order.
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22279);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			sendCommand.setIdInt(oldTransactor);
			sendCommand.setIdInt2(newTransactor);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.workflowChangeTransactor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	//受理
	public int acceptWork(String flowNumStr,int step,int nodeId){
		// Identifies the node by flow number, step and node id; returns 0 on any failure.
		int num = 0;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22280);
			sendCommand.setFlowNum(flowNumStr);
			sendCommand.setStep(step);
			sendCommand.setNodeId(nodeId);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.acceptWork();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	public int getSystemConfigration(int flag){
		// Starts at -2 rather than 0, so a failed request or parse returns -2.
		int num = -2;
		try {
			UserWorkflowCommand sendCommand = new UserWorkflowCommand();
			sendCommand.setCommand(22299);
			sendCommand.setFlag(flag);
			BaseCommand recvBaseCommand = transport.submit(sendCommand);
			checkValid(recvBaseCommand);
			UserWorkflowCommand recvCommand = new UserWorkflowCommand( recvBaseCommand);
			num = recvCommand.getSystemConfigration(flag);
		} catch (Exception e) {
			
		}
		// The catch above is empty, so failures in this method print nothing and only the -2 shows
		// them.
		return num;
	}
	
	
	
	
}
