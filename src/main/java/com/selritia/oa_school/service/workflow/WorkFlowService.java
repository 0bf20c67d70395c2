/*
 * Wraps workflow operations as numbered commands: listing types, applications, search results and
 * pending items; creating a workflow; reading forms, nodes and progress; saving form data;
 * submitting a node with attachments; and returning, cancelling, deleting, reassigning or
 * hastening. Each method builds a WorkflowCommand with a command code and its parameters, submits
 * it through the instance's Transport, calls checkValid on the reply, then wraps the reply in a
 * new WorkflowCommand whose matching getter decodes the result. Failures at any step are caught
 * and printed, and the method returns its default: null for objects, 0 for most ints and -3 for
 * custom form saves. summit also reads the attachment list held in Variable, so that list must be
 * filled before it is called.
 */
package com.selritia.oa_school.service.workflow;

import android.app.Activity;
import android.util.Log;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.workflow.WorkflowCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.workflow.FlowItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowNode;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;
import java.util.List;
import java.util.Map;

public class WorkFlowService extends BaseService {
	
	/**
	 * One Transport per service instance, created in the constructor and shared by every request
	 * method.
	 */
	Transport transport;
	
	/**
	 * Assigns the static activity field inherited from BaseService, so constructing this service
	 * changes the value that field holds for all readers.
	 */
	public WorkFlowService(Activity activity) {
		transport = new Transport();
		WorkFlowService.activity = activity;
	}
		
	
	/**
	 * Sends only the command code and returns null on failure.
	 */
	public PageData getWorkFlowTypeList() {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22101);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkFlowTypeList();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * pageSize and pageNum are passed through unchanged, with no range check here.
	 */
	public PageData getWorkflowApplyList(long workflowType, int pageSize, int pageNum) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22102);
			sendCommand.setWorkflowType(workflowType);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkflowApplyList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * Returns null if any step fails; otherwise it returns the WorkflowItem decoded from the
	 * reply.
	 */
	public WorkflowItem createWorkflow(long workflowId, int departmentId, int jobId, int priority, String title) {
		
		WorkflowItem wfi = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22151);
			sendCommand.setWorkflowId(workflowId);
			sendCommand.setDepartmentId(departmentId);
			sendCommand.setJobId(jobId);
			sendCommand.setPriority(priority);
			sendCommand.setTitle(title);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			wfi = recvCommand.createWorkflow();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wfi;		
	}
	public PageData getWorkflowSearchList(int pageSize,int pageNum) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22111);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkflowSearchList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * The same flag goes into the request and into getWorkflowInfo, so the encoding and the
	 * decoding stay paired.
	 */
	public FlowItem getWorkflowInfo(int type, long workflowId, int flag) {
		FlowItem fi = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22112);
			sendCommand.setType(type);
			sendCommand.setWorkflowId(workflowId);
			sendCommand.setFlag(flag);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			fi = recvCommand.getWorkflowInfo(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fi;		
	}
	/**
	 * Returns 0 on failure, which a caller cannot tell apart from a form type of 0 in the reply.
	 */
	public int getFormType(long workflowId, int flag) {
		int formType = 0;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22104);
			sendCommand.setWorkflowId(workflowId);
			sendCommand.setFlag(flag);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			formType = recvCommand.getFormType(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formType;		
	}
	/**
	 * The plain counterpart to saveWorkflowDataCustom sends the content as one string and returns
	 * 0, not -3, on failure.
	 */
	public int saveWorkflowData(int type, long id, String content) {
		int result = 0;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22152);
			sendCommand.setType(type);
			sendCommand.setId(id);
			sendCommand.setContent(content);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.saveWorkflowDataNormal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Flattens a list of maps into parallel key and value arrays, sent together with their count.
	 * It returns -3 instead of 0 when anything fails, including a null list.
	 */
	public int saveWorkflowDataCustom(int type, long id,
			List<Map<String, Object>> item) {
		int keyStrFail = -3;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22153);
			sendCommand.setType(type);
			sendCommand.setId(id);
			
			// size sets the count sent, both array lengths and the loop bound; for two maps, size
			// is 2, and entries 0 and 1 of each array are filled.
			int size = item.size();		
			sendCommand.setSize(size);
			String []keyStrings = new String[size];
			String []valueStrings = new String[size];	
			
			for (int i = 0; i < size; i++) {
				// Concatenating with "" turns a missing or null entry into the string "null"
				// rather than throwing, and turns non-string values into their toString text.
				String key = item.get(i).get("key") + "";
				String valueStr = item.get(i).get("value") + "";
				System.out.println("key--"+key+"---valueStr---"+valueStr);
				keyStrings[i] = key;
				valueStrings[i] = valueStr;
			}
			sendCommand.setKeys(keyStrings);
			sendCommand.setValues(valueStrings);
			
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			// Returns directly from inside the try, so -3 is reached only through the catch.
			return recvCommand.saveWorkflowDataCustom();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyStrFail;
	}
	public PageData getFormItemList(int type,long id, int flag) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22121);
			sendCommand.setType(type);
			sendCommand.setId(id);
			// The flag travels in the idInt slot of the command rather than through setFlag.
			sendCommand.setIdInt(flag);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getFormItemList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	public PageData getWorkflowProgressList(int type, long id) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22156);
			sendCommand.setType(type);
			sendCommand.setId(id);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkflowProgressList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	public PageData getWorkflowProgressListForm(int type, long id) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22157);
			sendCommand.setType(type);
			sendCommand.setId(id);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkflowProgressListForm();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * Same pattern as getFormItemList: the id goes through setId and the flag through setIdInt.
	 */
	public PageData getNodeList(long nodeId, int flag) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22155);
			sendCommand.setId(nodeId);
			sendCommand.setIdInt(flag);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getNodeList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * Here flag goes through setFlag and is passed again to getWorkflowPendingList for decoding.
	 */
	public PageData getWorkflowPendingList(int pageSize, int pageNum, int flag) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22113);
			sendCommand.setPageSize(pageSize);
			sendCommand.setPageNum(pageNum);
			sendCommand.setFlag(flag);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkflowPendingList(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * Here the flag goes through setIdInt2 and is also passed to getNodeInfo for decoding.
	 */
	public WorkflowNode getNodeInfo(long workflowNodeId, int flag) {
		WorkflowNode n = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22103);
			sendCommand.setIdInt2(flag);
			sendCommand.setId(workflowNodeId);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			n = recvCommand.getNodeInfo(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}
	/**
	 * Takes the flag as a string, sent through setFlagStr; the decoder takes no flag.
	 */
	public WorkflowNode getWorkflowNodeInfo(long workflowNodeId, String flagStr) {
		WorkflowNode node = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22114);
			sendCommand.setId(workflowNodeId);
			sendCommand.setFlagStr(flagStr);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			node = recvCommand.getWorkflowNodeInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	/**
	 * Sends the node decision together with any attachments listed in the static Variable.fileNum
	 * and Variable.fileArray, which must be set before this call. It returns 0 on failure.
	 */
	public int summit(long nodeId, int transactOpinionId,
			String transactOpinion, long nextNodeId, String transactorIds) {
		int summitResult = 0;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22154);			
			sendCommand.setNodeId(nodeId);
			sendCommand.setTransactOpinionId(transactOpinionId);
			sendCommand.setTransactOpinion(transactOpinion);
			sendCommand.setNextNodeId(nextNodeId);
			sendCommand.setTransactorIds(transactorIds);
			
			// Both arrays are sized to Global.attachmentNum, not to the file count, so slots past
			// Variable.fileNum stay null. If fileNum exceeds Global.attachmentNum, the write at
			// index attachmentNum throws ArrayIndexOutOfBoundsException, which the catch turns
			// into a 0 result. With a capacity of 5 and 2 files, indexes 0 and 1 are filled and 2
			// to 4 stay null.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			// The count sent with the arrays is fileNum, which matches the filled prefix rather
			// than the array length.
			int attachmentNum = Variable.fileNum;
			for(int i=0; i<attachmentNum; i++)
			{
				// A null entry within the first fileNum slots makes getPath throw, and the whole
				// submit fails with 0.
				File file = Variable.fileArray[i];
				String path = file.getPath();
				pathArray[i] = path;
				fileNameArray[i] = file.getName();
				Log.d("WF", "附件名：" + fileNameArray[i]);
				Log.d("WF", "附件路径：" + pathArray[i]);
			}
			sendCommand.setAttachmentNum(attachmentNum);
			sendCommand.setPathArray(pathArray);
			sendCommand.setFileNameArray(fileNameArray);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			summitResult = recvCommand.getSummitResult();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return summitResult;
	}
	public PageData getWorkflowDetail(int idType, long id) {
		PageData pd = null;
		try {
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22123);
			sendCommand.setType(idType);
			sendCommand.setId(id);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			pd = recvCommand.getWorkflowDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * workflowReturn, workflowReturnToApplyUser and workflowCancel differ only in command code and
	 * decoder; each sends the node id through setId and the reason as content.
	 */
	public int workflowReturn(long nodeId, String reason)
	{
		int result = 0;
		try{
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22158);
			sendCommand.setId(nodeId);
			sendCommand.setContent(reason);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.workflowReturn();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public int workflowReturnToApplyUser(long nodeId, String reason)
	{
		int result = 0;
		try{
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22159);
			sendCommand.setId(nodeId);
			sendCommand.setContent(reason);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.workflowReturnToApplyUser();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public int workflowCancel(long nodeId, String reason)
	{
		int result = 0;
		try{
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22160);
			sendCommand.setId(nodeId);
			sendCommand.setContent(reason);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.workflowCancel();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Unlike the node actions above, this takes a type and sends it with the id, as the detail and
	 * progress lookups do.
	 */
	public int workflowDelete(int type, long id)
	{
		int result = 0;
		try{
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22161);
			sendCommand.setType(type);
			sendCommand.setId(id);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.workflowDelete();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The new transactor id goes through setIdInt alongside the node id.
	 */
	public int workflowChangeTransactor(long nodeId, int transactorId)
	{
		int result = 0;
		try{
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22162);
			sendCommand.setId(nodeId);
			sendCommand.setIdInt(transactorId);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.workflowChangeTransactor();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Sends only the node id and returns 0 if any step fails.
	 */
	public int workflowHastenTransact(long nodeId)
	{
		int result = 0;
		try{
			WorkflowCommand sendCommand = new WorkflowCommand();
			sendCommand.setCommand(22163);
			sendCommand.setId(nodeId);
			BaseCommand baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);
			WorkflowCommand recvCommand = new WorkflowCommand(baseCommand);
			result = recvCommand.getHastenTransactResult();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
