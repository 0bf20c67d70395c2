/*
 * Builds request frames for the workflow commands and parses their replies, so one object carries
 * both directions. A caller fills the setters and the base-class id, page and flag values that the
 * chosen command needs, sets the command number, and calls toByteArray. Once the reply's command,
 * type and body are in the object, the caller invokes the one parser that matches that number.
 * Parsers read the body strictly in sequence, so each field order here must match the sender's
 * layout. Where a parser takes a flag, it must be the same value sent through getFlag(), so that
 * the optional sections line up.
 */
package com.selritia.oa_school.command.workflow;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.workflow.FlowItem;
import com.selritia.oa_school.datamodel.workflow.FlowProcessInformation;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowNode;
import com.selritia.oa_school.datamodel.workflow.WorkflowType;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办公流程命令：请求按命令号写入字段，应答的各解析方法只在命令号相符且为应答（类型2）时返回数据，
 * 否则返回 null 或 0。应答体以 int 结果码开头，列表解析跳过它，结果类命令直接返回它。
 */
public class WorkflowCommand extends DataCommand {

	/**
	 * Each number selects one request layout in toByteArray and is the only value the matching
	 * parser accepts in isReply. A command number absent from the switch sends just the stock code
	 * prefix.
	 */
	public final static int CMD_WORKFLOW_TYPE_LIST = 22101;
	public final static int CMD_WORKFLOW_APPLY_LIST = 22102;
	public final static int CMD_WORKFLOW_NODE_INFO = 22103;
	public final static int CMD_WORKFLOW_FORM_TYPE = 22104;
	public final static int CMD_WORKFLOW_SEARCH_LIST = 22111;
	public final static int CMD_WORKFLOW_INFO = 22112;
	public final static int CMD_WORKFLOW_PENDING_LIST = 22113;
	public final static int CMD_WORKFLOW_NODE_RECEIVE = 22114;
	public final static int CMD_WORKFLOW_FORM_ITEM_LIST = 22121;
	public final static int CMD_WORKFLOW_DETAIL = 22123;
	public final static int CMD_WORKFLOW_CREATE = 22151;
	public final static int CMD_WORKFLOW_SAVE = 22152;
	public final static int CMD_WORKFLOW_SAVE_CUSTOM = 22153;
	public final static int CMD_WORKFLOW_SUMMIT = 22154;
	public final static int CMD_WORKFLOW_NODE_LIST = 22155;
	public final static int CMD_WORKFLOW_PROGRESS_LIST = 22156;
	public final static int CMD_WORKFLOW_PROGRESS_FORM = 22157;
	public final static int CMD_WORKFLOW_RETURN = 22158;
	public final static int CMD_WORKFLOW_RETURN_APPLY_USER = 22159;
	public final static int CMD_WORKFLOW_CANCEL = 22160;
	public final static int CMD_WORKFLOW_DELETE = 22161;
	public final static int CMD_WORKFLOW_CHANGE_TRANSACTOR = 22162;
	public final static int CMD_WORKFLOW_HASTEN = 22163;

	/**
	 * Sent only by CMD_WORKFLOW_APPLY_LIST, as a long ahead of page size and page number.
	 */
	private long workflowType;
	/**
	 * Written for CMD_WORKFLOW_FORM_TYPE, CMD_WORKFLOW_INFO and CMD_WORKFLOW_CREATE; the other
	 * commands take their target id from getId() instead.
	 */
	private long workflowId;
	/**
	 * departmentId, jobId, priority and title are read only by CMD_WORKFLOW_CREATE, written in
	 * that order after workflowId.
	 */
	private int departmentId;
	private int jobId;
	private int priority;
	private String title;
	/**
	 * Leading int of the request for the info, form item, detail, progress, delete and both save
	 * commands.
	 */
	private int type;
	/**
	 * Only sent by CMD_WORKFLOW_NODE_RECEIVE, after the id.
	 */
	private String flagStr;
	/**
	 * String sent by CMD_WORKFLOW_SAVE, and after the id by the return, return-to-applicant and
	 * cancel commands.
	 */
	private String content;
	/**
	 * Number of key/value pairs CMD_WORKFLOW_SAVE_CUSTOM writes. keys and values must each hold at
	 * least this many entries, or toByteArray returns null.
	 */
	private int size;
	private String[] keys;
	private String[] values;
	/**
	 * nodeId through fileNameArray make up the CMD_WORKFLOW_SUMMIT request, and no other command
	 * reads them.
	 */
	private long nodeId;
	private int transactOpinionId;
	private String transactOpinion;
	private long nextNodeId;
	private String transactorIds;
	/**
	 * Count of attachments to write. Entry i pairs fileNameArray[i] with the file at pathArray[i],
	 * so both arrays need at least this many elements.
	 */
	private int attachmentNum;
	private String[] pathArray;
	private String[] fileNameArray;

	public WorkflowCommand() {
	}

	public WorkflowCommand(BaseCommand c) {
		super(c);
	}

	/**
	 * Setters only store values; nothing is checked until toByteArray writes the fields the
	 * current command uses.
	 */
	public void setWorkflowType(long workflowType) { this.workflowType = workflowType; }
	public void setWorkflowId(long workflowId) { this.workflowId = workflowId; }
	public void setDepartmentId(int departmentId) { this.departmentId = departmentId; }
	public void setJobId(int jobId) { this.jobId = jobId; }
	public void setPriority(int priority) { this.priority = priority; }
	public void setTitle(String title) { this.title = title; }
	public void setType(int type) { this.type = type; }
	public void setFlagStr(String flagStr) { this.flagStr = flagStr; }
	public void setContent(String content) { this.content = content; }
	public void setSize(int size) { this.size = size; }
	public void setKeys(String[] keys) { this.keys = keys; }
	public void setValues(String[] values) { this.values = values; }
	public void setNodeId(long nodeId) { this.nodeId = nodeId; }
	public void setTransactOpinionId(int transactOpinionId) { this.transactOpinionId = transactOpinionId; }
	public void setTransactOpinion(String transactOpinion) { this.transactOpinion = transactOpinion; }
	public void setNextNodeId(long nextNodeId) { this.nextNodeId = nextNodeId; }
	public void setTransactorIds(String transactorIds) { this.transactorIds = transactorIds; }
	public void setAttachmentNum(int attachmentNum) { this.attachmentNum = attachmentNum; }
	public void setPathArray(String[] pathArray) { this.pathArray = pathArray; }
	public void setFileNameArray(String[] fileNameArray) { this.fileNameArray = fileNameArray; }

	/** 应答是否属于本命令 */
	private boolean isReply(int cmd) {
		// All three tests must pass. A reply for another command number would be read with the
		// wrong layout, and the body check keeps every parser from building a StreamReader over
		// null.
		return this.getCommand() == cmd && this.getCommandType() == 2 && this.getBody() != null;
	}

	/** 跳过结果码的读取器 */
	private StreamReader reader() {
		StreamReader sr = new StreamReader(this.getBody());
		// The four skipped bytes are the int result code, so list and detail parsers start at
		// their first count or field.
		sr.skip(4);
		return sr;
	}

	/** 结果类命令：返回应答开头的结果码 */
	private int result(int cmd) {
		int result = 0;
		if (isReply(cmd)) {
			// Reads the result code with no skip. It returns 0 both when the server sent 0 and
			// when the stored reply does not match cmd.
			result = new StreamReader(this.getBody()).readInt();
		}
		return result;
	}

	/** 表单类型列表 */
	public PageData getWorkFlowTypeList() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_TYPE_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			// Here one count serves as both the record count and the loop bound, unlike the paged
			// lists that send a total first.
			int count = sr.readInt();
			pd.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				WorkflowType item = new WorkflowType();
				item.setTypeId(sr.readLong());
				item.setTypeName(sr.readString());
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/** 可申请的表单列表 */
	public PageData getWorkflowApplyList() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_APPLY_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			// Paged layout: the total record count, then the number of items on this page. A body
			// of 35 then 10 gives recordCount 35 and ten items.
			pd.setRecordCount(sr.readInt());
			int count = sr.readInt();
			for (int i = 0; i < count; i++) {
				WorkflowItem item = new WorkflowItem();
				item.setWorkflowId(sr.readLong());
				item.setWorkflowName(sr.readString());
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/** 新建流程：流程Id与申请人所在节点Id */
	public WorkflowItem createWorkflow() {
		WorkflowItem item = null;
		// Besides matching the command, getResultState() must return 1. The body then holds the
		// new workflow id followed by a node id.
		if (isReply(CMD_WORKFLOW_CREATE) && getResultState() == 1) {
			StreamReader sr = reader();
			item = new WorkflowItem();
			item.setWorkflowId(sr.readLong());
			item.setNodeId(sr.readLong());
		}
		return item;
	}

	/** 流程查询列表 */
	public PageData getWorkflowSearchList() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_SEARCH_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			pd.setRecordCount(sr.readInt());
			int count = sr.readInt();
			for (int i = 0; i < count; i++) {
				FlowItem item = new FlowItem();
				item.setFlowId(sr.readLong());
				item.setFlowNumStr(sr.readString());
				item.setWorkflowName(sr.readString());
				item.setTitle(sr.readString());
				item.setApplyUser(sr.readString());
				item.setApplyTime(sr.readString());
				item.setState(sr.readInt());
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/** 流程信息：1 模板内容，2 附件，4 标题，8 表单类型 */
	public FlowItem getWorkflowInfo(int flag) {
		FlowItem item = null;
		if (isReply(CMD_WORKFLOW_INFO) && getResultState() == 1) {
			StreamReader sr = reader();
			item = new FlowItem();
			// Sections come in ascending bit order, and each is read only when its bit is set. For
			// example, flag 6 reads the attachment count and name/path pairs, then the title, and
			// leaves content and form type unset.
			if ((flag & 1) != 0) {
				item.setContent(sr.readString());
			}
			if ((flag & 2) != 0) {
				int n = sr.readInt();
				List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < n; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Each attachment arrives as name, then path.
					map.put("attachmentName", sr.readString());
					map.put("attachmentPath", sr.readString());
					attachments.add(map);
				}
				item.setAttachments(attachments);
			}
			if ((flag & 4) != 0) {
				item.setTitle(sr.readString());
			}
			if ((flag & 8) != 0) {
				item.setFormType(sr.readInt());
			}
		}
		return item;
	}

	/** 表单类型 */
	public int getFormType(int flag) {
		int formType = 0;
		if (isReply(CMD_WORKFLOW_FORM_TYPE)) {
			// The form type is the first int after the result code.
			formType = reader().readInt();
		}
		return formType;
	}

	/**
	 * Kept separate from saveWorkflowDataCustom because each checks the stored reply against its
	 * own command number.
	 */
	public int saveWorkflowDataNormal() {
		return result(CMD_WORKFLOW_SAVE);
	}

	public int saveWorkflowDataCustom() {
		return result(CMD_WORKFLOW_SAVE_CUSTOM);
	}

	/** 表单项列表 */
	public PageData getFormItemList() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_FORM_ITEM_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			int count = sr.readInt();
			pd.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				FormItem item = new FormItem();
				// Number records the item's zero-based position in the reply.
				item.setNumber(i);
				item.setDisplayType(sr.readInt());
				item.setName(sr.readString());
				item.setNameStr(sr.readString());
				item.setDefaultValue(sr.readString());
				// Option pair count. Each pair is read key then value, and a count of zero leaves
				// an empty list.
				int n = sr.readInt();
				List<HashMap> addDate = new ArrayList<HashMap>();
				for (int j = 0; j < n; j++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("key", sr.readString());
					map.put("value", sr.readString());
					addDate.add(map);
				}
				item.setAddDate(addDate);
				// The six trailing ints must keep this order, since nothing in the body labels
				// them.
				item.setInputType(sr.readInt());
				item.setFieldLength(sr.readInt());
				item.setIsRequired(sr.readInt());
				item.setMaxLines(sr.readInt());
				item.setMaxValue(sr.readInt());
				item.setMinValue(sr.readInt());
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/** 办理过程 */
	public PageData getWorkflowProgressList() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_PROGRESS_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			// Unpaged: the single count is both the total and the loop bound. Each step is a long
			// node id, five strings and an int flag.
			int count = sr.readInt();
			pd.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				FlowProcessInformation item = new FlowProcessInformation();
				item.setNodeId(sr.readLong());
				item.setTransactNode(sr.readString());
				item.setApplayTime(sr.readString());
				item.setReceiverTime(sr.readString());
				item.setTransactTime(sr.readString());
				item.setTransactor(sr.readString());
				item.setFlag(sr.readInt());
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/** 办理过程中的意见：opinion, comment */
	public PageData getWorkflowProgressListForm() {
		PageData pd = null;
		// Each entry is a map with the keys opinion and comment, read in that order.
		if (isReply(CMD_WORKFLOW_PROGRESS_FORM)) {
			pd = new PageData();
			StreamReader sr = reader();
			int count = sr.readInt();
			pd.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("opinion", sr.readString());
				map.put("comment", sr.readString());
				pd.getList().add(map);
			}
		}
		return pd;
	}

	/** 可转到的环节列表 */
	public PageData getNodeList() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_NODE_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			// Unpaged count of reachable nodes, each a long id followed by a name.
			int count = sr.readInt();
			pd.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				WorkflowNode node = new WorkflowNode();
				node.setNodeId(sr.readLong());
				node.setNodeName(sr.readString());
				pd.getList().add(node);
			}
		}
		return pd;
	}

	/** 待办列表 */
	public PageData getWorkflowPendingList(int flag) {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_PENDING_LIST)) {
			pd = new PageData();
			StreamReader sr = reader();
			// Same paged header as the apply list: the total first, then the count on this page.
			pd.setRecordCount(sr.readInt());
			int count = sr.readInt();
			for (int i = 0; i < count; i++) {
				FlowItem item = new FlowItem();
				// Bits are tested from 1 up to 0x200 and must equal the flag sent in the request.
				// For example, flag 0x11 reads a long flow id and a title, then the state int.
				if ((flag & 1) != 0) item.setFlowId(sr.readLong());
				if ((flag & 2) != 0) item.setFlowNumStr(sr.readString());
				if ((flag & 4) != 0) item.setWorkflowName(sr.readString());
				if ((flag & 8) != 0) item.setNodeId(sr.readLong());
				if ((flag & 0x10) != 0) item.setTitle(sr.readString());
				if ((flag & 0x20) != 0) item.setTransactNodeName(sr.readString());
				if ((flag & 0x40) != 0) item.setApplyUser(sr.readString());
				if ((flag & 0x80) != 0) item.setTransactor(sr.readString());
				if ((flag & 0x100) != 0) item.setApplyTime(sr.readString());
				if ((flag & 0x200) != 0) item.setSummitTime(sr.readString());
				// 状态位总是返回
				item.setState(sr.readInt());
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/** 节点信息：4 办理方式，8 节点标识与性质，16/32 默认办理人，128 办理人列表 */
	public WorkflowNode getNodeInfo(int flag) {
		WorkflowNode node = null;
		if (isReply(CMD_WORKFLOW_NODE_INFO) && getResultState() == 1) {
			StreamReader sr = reader();
			node = new WorkflowNode();
			// Bits are read in ascending order. For example, flag 0x84 reads the transaction
			// method int, then the transactor count and the id/name pairs.
			if ((flag & 4) != 0) {
				node.setTransactionMethod(sr.readInt());
			}
			if ((flag & 8) != 0) {
				node.setNodeSign(sr.readInt());
				node.setNodeNature(sr.readInt());
			}
			// Either 16 or 32 triggers the single default transactor pair, which is read name
			// before id.
			if ((flag & 0x30) != 0) {
				node.setTransactorName(sr.readString());
				node.setTranscatorId(sr.readString());
			}
			if ((flag & 0x80) != 0) {
				int n = sr.readInt();
				List<Map<String, Object>> transactors = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < n; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Here id comes before name, the reverse of the default transactor pair.
					map.put("id", sr.readString());
					map.put("name", sr.readString());
					transactors.add(map);
				}
				node.setTransactorList(transactors);
			}
		}
		return node;
	}

	/** 设置节点接收时间：应答只有结果码 */
	public WorkflowNode getWorkflowNodeInfo() {
		WorkflowNode node = null;
		// Nothing is read from the body. A non-null empty node only signals a matching reply whose
		// getResultState() returned 1.
		if (isReply(CMD_WORKFLOW_NODE_RECEIVE) && getResultState() == 1) {
			node = new WorkflowNode();
		}
		return node;
	}

	public int getSummitResult() {
		return result(CMD_WORKFLOW_SUMMIT);
	}

	/** 表单填写的值：key, value */
	public PageData getWorkflowDetail() {
		PageData pd = null;
		if (isReply(CMD_WORKFLOW_DETAIL)) {
			pd = new PageData();
			StreamReader sr = reader();
			int count = sr.readInt();
			pd.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", sr.readString());
				map.put("value", sr.readString());
				pd.getList().add(map);
			}
		}
		return pd;
	}

	/**
	 * These result methods return the reply's leading int via result(), or 0 when the stored reply
	 * belongs to another command.
	 */
	public int workflowReturn() {
		return result(CMD_WORKFLOW_RETURN);
	}

	public int workflowReturnToApplyUser() {
		return result(CMD_WORKFLOW_RETURN_APPLY_USER);
	}

	public int workflowCancel() {
		return result(CMD_WORKFLOW_CANCEL);
	}

	public int workflowDelete() {
		return result(CMD_WORKFLOW_DELETE);
	}

	public int workflowChangeTransactor() {
		return result(CMD_WORKFLOW_CHANGE_TRANSACTOR);
	}

	public int getHastenTransactResult() {
		return result(CMD_WORKFLOW_HASTEN);
	}

	@Override
	public byte[] toByteArray() {
		// Any exception while writing is caught and leaves the return value null. This includes an
		// index past the end of keys, values, fileNameArray or pathArray.
		byte[] result = null;
		try {
			StreamWriter stm = new StreamWriter();
			// Every request body starts with the stock code bytes, before the command-specific
			// fields.
			stm.write(getStockCodeByte());
			switch (this.getCommand()) {
			case CMD_WORKFLOW_TYPE_LIST:
				// No fields beyond the prefix.
				break;
			case CMD_WORKFLOW_APPLY_LIST:
				stm.writeLong(workflowType);
				stm.writeInt(getPageSize());
				stm.writeInt(getPageNum());
				break;
			case CMD_WORKFLOW_NODE_INFO:
				// Uses getIdInt2() where other commands use getIdInt().
				stm.writeLong(getId());
				stm.writeInt(getIdInt2());
				break;
			case CMD_WORKFLOW_FORM_TYPE:
				stm.writeLong(workflowId);
				stm.writeInt(getFlag());
				break;
			case CMD_WORKFLOW_SEARCH_LIST:
				stm.writeInt(getPageSize());
				stm.writeInt(getPageNum());
				break;
			case CMD_WORKFLOW_INFO:
				stm.writeInt(type);
				stm.writeLong(workflowId);
				// The same flag must later be passed to getWorkflowInfo so the reply sections are
				// read in step.
				stm.writeInt(getFlag());
				break;
			case CMD_WORKFLOW_PENDING_LIST:
				stm.writeInt(getPageSize());
				stm.writeInt(getPageNum());
				// Must match the flag later given to getWorkflowPendingList.
				stm.writeInt(getFlag());
				break;
			case CMD_WORKFLOW_NODE_RECEIVE:
				stm.writeLong(getId());
				stm.writeString(flagStr);
				break;
			case CMD_WORKFLOW_FORM_ITEM_LIST:
				stm.writeInt(type);
				stm.writeLong(getId());
				stm.writeInt(getIdInt());
				break;
			// These four commands share one layout: type, then the id.
			case CMD_WORKFLOW_DETAIL:
			case CMD_WORKFLOW_PROGRESS_LIST:
			case CMD_WORKFLOW_PROGRESS_FORM:
			case CMD_WORKFLOW_DELETE:
				stm.writeInt(type);
				stm.writeLong(getId());
				break;
			case CMD_WORKFLOW_CREATE:
				stm.writeLong(workflowId);
				stm.writeInt(departmentId);
				stm.writeInt(jobId);
				stm.writeInt(priority);
				stm.writeString(title);
				break;
			case CMD_WORKFLOW_SAVE:
				stm.writeInt(type);
				stm.writeLong(getId());
				stm.writeString(content);
				break;
			case CMD_WORKFLOW_SAVE_CUSTOM:
				stm.writeInt(type);
				stm.writeLong(getId());
				// The count comes first, then the pairs. For example, size 2 writes 2, keys[0],
				// values[0], keys[1], values[1].
				stm.writeInt(size);
				for (int i = 0; i < size; i++) {
					stm.writeString(keys[i]);
					stm.writeString(values[i]);
				}
				break;
			case CMD_WORKFLOW_SUMMIT:
				stm.writeLong(nodeId);
				stm.writeInt(transactOpinionId);
				stm.writeString(transactOpinion);
				stm.writeLong(nextNodeId);
				stm.writeString(transactorIds);
				stm.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					stm.writeString(fileNameArray[i]);
					// Each name is followed by the file at the matching path, written through
					// writeFile.
					stm.writeFile(pathArray[i]);
				}
				break;
			case CMD_WORKFLOW_NODE_LIST:
				stm.writeLong(getId());
				stm.writeInt(getIdInt());
				break;
			// These three commands share the id plus the content string.
			case CMD_WORKFLOW_RETURN:
			case CMD_WORKFLOW_RETURN_APPLY_USER:
			case CMD_WORKFLOW_CANCEL:
				stm.writeLong(getId());
				stm.writeString(content);
				break;
			case CMD_WORKFLOW_CHANGE_TRANSACTOR:
				stm.writeLong(getId());
				stm.writeInt(getIdInt());
				break;
			case CMD_WORKFLOW_HASTEN:
				stm.writeLong(getId());
				break;
			}
			// The built bytes become the body before the superclass frames the whole command.
			super.setBody(stm.toByteArray());
			result = super.toByteArray();
		} catch (Exception ex) {
		}
		return result;
	}
}
