/*
 * Encodes and decodes the user workflow protocol. Callers set the command code and the fields that
 * command needs through the setters. toByteArray then writes the stock code block followed by that
 * command's fields in a fixed order. A reply can be wrapped in a new instance through the
 * BaseCommand constructor and parsed by the getter for its command. Every getter goes through
 * reader, which rejects replies for another command and skips the leading int result. List replies
 * become PageData holding model objects or maps, and single-value replies go through readResult.
 */
package com.selritia.oa_school.command.userworkflow;

import android.os.Environment;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.Node;
import com.selritia.oa_school.datamodel.userworkflow.UploadFormItem;
import com.selritia.oa_school.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowProcessInformation;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowType;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流程命令：请求体在 80 字节状态码之后按命令写入各字段，回复体先是 int 结果，再是数据
 */
public class UserWorkflowCommand extends DataCommand {

	/** 工作流程-表单类型列表 */
	public static final int CMD_USERWORKFLOW_TYPE_LIST = 22201;
	/** 工作流程-可申请的表单列表 */
	public static final int CMD_USERWORKFLOW_APPLY_LIST = 22202;
	/** 工作流程-优先级列表 */
	public static final int CMD_USERWORKFLOW_PRIORITY_LIST = 22203;
	/** 工作流程-节点定义 */
	public static final int CMD_USERWORKFLOW_NODE_INFO = 22204;
	/** 工作流程-查询列表 */
	public static final int CMD_USERWORKFLOW_SEARCH_LIST = 22211;
	/** 工作流程-待办列表 */
	public static final int CMD_USERWORKFLOW_PENDING_LIST = 22212;
	/** 工作流程-流程信息 */
	public static final int CMD_USERWORKFLOW_INFO = 22213;
	/** 工作流程-节点运行信息 */
	public static final int CMD_USERWORKFLOW_NODE_RUN_INFO = 22214;
	/** 工作流程-表单字段列表 */
	public static final int CMD_USERWORKFLOW_FORM_ITEM_LIST = 22221;
	/** 工作流程-表单字段详情 */
	public static final int CMD_USERWORKFLOW_FORM_ITEM_DETAIL = 22222;
	/** 工作流程-表单填写内容 */
	public static final int CMD_USERWORKFLOW_DETAIL = 22223;
	/** 工作流程-印章类型 */
	public static final int CMD_USERWORKFLOW_SIGNET_TYPE = 22241;
	/** 工作流程-印章列表 */
	public static final int CMD_USERWORKFLOW_SIGNET_LIST = 22242;
	/** 工作流程-个人印章列表 */
	public static final int CMD_USERWORKFLOW_PERSONAL_SIGNET_LIST = 22243;
	/** 工作流程-印章详情 */
	public static final int CMD_USERWORKFLOW_SIGNET_DETAIL = 22244;
	/** 工作流程-新建 */
	public static final int CMD_USERWORKFLOW_CREATE = 22251;
	/** 工作流程-保存表单 */
	public static final int CMD_USERWORKFLOW_SAVE = 22252;
	/** 工作流程-提交表单 */
	public static final int CMD_USERWORKFLOW_SUMMIT = 22253;
	/** 工作流程-提交下一步 */
	public static final int CMD_USERWORKFLOW_SUMMIT_NEXT_STEP = 22254;
	/** 工作流程-流程进度 */
	public static final int CMD_USERWORKFLOW_PROGRESS_LIST = 22261;
	/** 工作流程-退回记录 */
	public static final int CMD_USERWORKFLOW_RETURN_RECORD_LIST = 22262;
	/** 工作流程-关联工作 */
	public static final int CMD_USERWORKFLOW_RELEVANCE_LIST = 22263;
	/** 工作流程-重命名 */
	public static final int CMD_USERWORKFLOW_RENAME = 22271;
	/** 工作流程-退回信息 */
	public static final int CMD_USERWORKFLOW_RETURN_INFO = 22272;
	/** 工作流程-退回 */
	public static final int CMD_USERWORKFLOW_RETURN = 22273;
	/** 工作流程-收回详情 */
	public static final int CMD_USERWORKFLOW_RECALL_DETAIL = 22274;
	/** 工作流程-收回 */
	public static final int CMD_USERWORKFLOW_CANCEL_RETURN = 22275;
	/** 工作流程-作废 */
	public static final int CMD_USERWORKFLOW_CANCEL = 22276;
	/** 工作流程-删除 */
	public static final int CMD_USERWORKFLOW_DELETE = 22277;
	/** 工作流程-催办 */
	public static final int CMD_USERWORKFLOW_HASTEN = 22278;
	/** 工作流程-更换办理人 */
	public static final int CMD_USERWORKFLOW_CHANGE_TRANSACTOR = 22279;
	/** 工作流程-接受工作 */
	public static final int CMD_USERWORKFLOW_ACCEPT_WORK = 22280;
	/** 工作流程-系统配置 */
	public static final int CMD_USERWORKFLOW_SYS_CONFIG = 22299;

	/**
	 * Log tag used when encoding fails or a signet image cannot be written.
	 */
	private final String tag = "userWorkflow";

	/**
	 * The request fields below are read only by toByteArray. Each one is written only for the
	 * commands whose case names it, so a field matters only for those commands.
	 */
	private int workflowType;
	private int flag3;
	private int tmp;
	private int tmp2;
	private int type;
	/**
	 * String, array and list fields start empty rather than null, so a command whose fields were
	 * never set still writes zero-length values.
	 */
	private String flagStr = "";
	private String flowNum = "";
	private int step;
	private int nodeId;
	private int workflowId;
	private int departmentId;
	private int jobId;
	private int priority;
	/**
	 * Number of key/value pairs written for CMD_USERWORKFLOW_SAVE. keys and values must each hold
	 * at least this many entries, because the loop indexes both from 0 to size - 1.
	 */
	private int size;
	private String[] keys = new String[0];
	private String[] values = new String[0];
	private List<UploadFormItem> uploadFormItems = new ArrayList<UploadFormItem>();
	private List<Node> nodes = new ArrayList<Node>();
	private List<Integer> nodeIds = new ArrayList<Integer>();
	private String title = "";
	private String content = "";
	private int transactorId;

	public UserWorkflowCommand() {
		super();
	}

	public UserWorkflowCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setWorkflowType(int workflowType) {
		this.workflowType = workflowType;
	}

	public void setFlag3(int flag3) {
		this.flag3 = flag3;
	}

	public void setTmp(int tmp) {
		this.tmp = tmp;
	}

	public void setTmp2(int tmp2) {
		this.tmp2 = tmp2;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFlagStr(String flagStr) {
		this.flagStr = flagStr;
	}

	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public void setUploadFormItems(List<UploadFormItem> uploadFormItems) {
		this.uploadFormItems = uploadFormItems;
	}

	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	public void setNodeIds(List<Integer> nodeIds) {
		this.nodeIds = nodeIds;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}

	/**
	 * 回复是否属于本命令，是则返回跳过结果码后的读取器，否则返回 null
	 */
	private StreamReader reader(int cmd) {
		// The result code is skipped without being checked here. Any reply of the right command
		// and type 2 with a body yields a reader, and each getter reads from the first field after
		// the result.
		if (getCommand() != cmd || getCommandType() != 2 || getBody() == null) {
			return null;
		}
		StreamReader sr = new StreamReader(getBody());
		sr.skip(4);
		return sr;
	}

	/** 只有一个 int 结果值的回复 */
	private int readResult(int cmd) {
		// Returns 0 both when the reply belongs to another command and when the server sends 0, so
		// callers cannot tell those two apart.
		StreamReader sr = reader(cmd);
		return sr == null ? 0 : sr.readInt();
	}

	public PageData getWorkFlowTypeList() {
		StreamReader sr = reader(CMD_USERWORKFLOW_TYPE_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		// A single count serves as both the record count and the loop bound here.
		int count = sr.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			UserWorkflowType item = new UserWorkflowType();
			item.setTypeId(sr.readInt());
			item.setTypeName(sr.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	public PageData getWorkflowApplyList() {
		StreamReader sr = reader(CMD_USERWORKFLOW_APPLY_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		// This reply carries two counts. The first is stored as the total record count and the
		// second is the number of entries in this page. E.g. 37 then 10 gives recordCount 37 with
		// ten items read.
		pd.setRecordCount(sr.readInt());
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			UserWorkflowItem item = new UserWorkflowItem();
			item.setWorkflowId(sr.readInt());
			item.setWorkflowName(sr.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	public PageData getWorkflowPriorityList() {
		StreamReader sr = reader(CMD_USERWORKFLOW_PRIORITY_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		int count = sr.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Entries are plain maps keyed priorityId and priorityName, not model objects.
			map.put("priorityId", sr.readInt());
			map.put("priorityName", sr.readString());
			pd.getList().add(map);
		}
		return pd;
	}

	/** 一个表单字段：displayType, name, nameStr, fatherName, fatherNameStr, checkType, defaultValue, addDate, inputType, fieldLength, maxLines, maxValue, minValue, flag, allowType, rejectType, miniOption */
	private UserFormItem readFormItem(StreamReader sr) {
		// Reads one field record in wire order. The nested key/value list (a count, then pairs)
		// sits between defaultValue and inputType, so the fixed fields after it line up only once
		// every pair is consumed. Node info, form item list and form item detail all share this
		// reader, so one change here changes all three.
		UserFormItem item = new UserFormItem();
		item.setDisplayType(sr.readInt());
		item.setName(sr.readString());
		item.setNameStr(sr.readString());
		item.setFatherName(sr.readString());
		item.setFatherNameStr(sr.readString());
		item.setCheckType(sr.readInt());
		item.setDefaultValue(sr.readString());
		List<HashMap> addDate = new ArrayList<HashMap>();
		int n = sr.readInt();
		for (int i = 0; i < n; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", sr.readString());
			map.put("value", sr.readString());
			addDate.add(map);
		}
		item.setAddDate(addDate);
		item.setInputType(sr.readInt());
		item.setFieldLength(sr.readInt());
		item.setMaxLines(sr.readInt());
		item.setMaxValue(sr.readString());
		item.setMinValue(sr.readString());
		item.setFlag(sr.readInt());
		item.setAllowType(sr.readString());
		item.setRejectType(sr.readString());
		item.setMiniOption(sr.readInt());
		return item;
	}

	public UserWorkflowNode getNodeInfo(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_NODE_INFO);
		if (sr == null) return null;
		UserWorkflowNode node = new UserWorkflowNode();
		List<UserFormItem> list = new ArrayList<UserFormItem>();
		// flag says which optional blocks the reply holds, so it must match what was requested.
		// The field list is read only when bit 2 is set; otherwise an empty list is stored and
		// nothing is read.
		if ((flag & 2) != 0) {
			int n = sr.readInt();
			for (int i = 0; i < n; i++) {
				list.add(readFormItem(sr));
			}
		}
		node.setElementList(list);
		return node;
	}

	public PageData getWorkflowSearchList(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_SEARCH_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		pd.setRecordCount(sr.readInt());
		// Same two-count layout as the apply list; each search entry holds five strings only.
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			UserFlowItem item = new UserFlowItem();
			item.setFlowNumStr(sr.readString());
			item.setFileNumStr(sr.readString());
			item.setWorkflowName(sr.readString());
			item.setFileName(sr.readString());
			item.setApplyTime(sr.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	public PageData getWorkflowPendingList(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_PENDING_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		pd.setRecordCount(sr.readInt());
		int count = sr.readInt();
		// Each pending entry mixes strings and ints in a fixed order, so one extra or missing read
		// shifts every later entry.
		for (int i = 0; i < count; i++) {
			UserFlowItem item = new UserFlowItem();
			item.setFlowNumStr(sr.readString());
			item.setStepNum(sr.readInt());
			item.setNodeId(sr.readInt());
			item.setFileNumStr(sr.readString());
			item.setWorkflowName(sr.readString());
			item.setFileName(sr.readString());
			item.setTransactNodeName(sr.readString());
			item.setApplyUserName(sr.readString());
			item.setApplyTime(sr.readString());
			item.setTransactType(sr.readInt());
			pd.getList().add(item);
		}
		return pd;
	}

	/** flag: 1 流程Id, 2 表单内容, 4 表单Id与版本, 8 可作废/删除/收回标志 */
	public UserFlowItem getWorkflowInfo(int flag, int runState) {
		StreamReader sr = reader(CMD_USERWORKFLOW_INFO);
		if (sr == null) return null;
		UserFlowItem item = new UserFlowItem();
		// Blocks are read in bit order 1, 2, 4, 8, each only if its bit is set. E.g. flag 5 reads
		// flowId, then formId and formVersionNum, and leaves the content and flag2 unread.
		if ((flag & 1) != 0) item.setFlowId(sr.readInt());
		if ((flag & 2) != 0) item.setFlowContent(sr.readString());
		if ((flag & 4) != 0) {
			item.setFormId(sr.readInt());
			item.setFormVersionNum(sr.readInt());
		}
		if ((flag & 8) != 0) item.setFlag2(sr.readInt());
		return item;
	}

	public UserWorkflowNode getWorkflowNodeInfo(int runState) {
		StreamReader sr = reader(CMD_USERWORKFLOW_NODE_RUN_INFO);
		if (sr == null) return null;
		UserWorkflowNode node = new UserWorkflowNode();
		// The two ints are present only when bit 0x0800 of runState is set. Otherwise the node
		// keeps its defaults and nothing is read.
		if ((runState & 0x0800) != 0) {
			node.setFlag(sr.readInt());
			node.setFlag2(sr.readInt());
		}
		return node;
	}

	public PageData getFormItemList(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_FORM_ITEM_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		pd.setRecordCount(sr.readInt());
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			pd.getList().add(readFormItem(sr));
		}
		return pd;
	}

	public UserFormItem getFormItemDetail(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_FORM_ITEM_DETAIL);
		// Returns null for a foreign reply, otherwise exactly one form item read with the shared
		// layout.
		return sr == null ? null : readFormItem(sr);
	}

	public PageData getWorkflowDetail() {
		StreamReader sr = reader(CMD_USERWORKFLOW_DETAIL);
		if (sr == null) return null;
		PageData pd = new PageData();
		int count = sr.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// type is read first because it decides whether an attachment block follows key and
			// value. For type 601 or 602 a count and that many name/path pairs are read; other
			// types have no block.
			int type = sr.readInt();
			map.put("type", type);
			map.put("key", sr.readString());
			map.put("value", sr.readString());
			if (type == 601 || type == 602) {
				List<Map<String, Object>> attachment = new ArrayList<Map<String, Object>>();
				int n = sr.readInt();
				for (int j = 0; j < n; j++) {
					Map<String, Object> a = new HashMap<String, Object>();
					a.put("attachmentName", sr.readString());
					a.put("attachmentPath", sr.readString());
					attachment.add(a);
				}
				map.put("attachment", attachment);
			}
			pd.getList().add(map);
		}
		return pd;
	}

	public PageData getSignetType() {
		StreamReader sr = reader(CMD_USERWORKFLOW_SIGNET_TYPE);
		if (sr == null) return null;
		PageData pd = new PageData();
		pd.setRecordCount(sr.readInt());
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The long id is stored as its decimal string because the map holds only strings; e.g.
			// 42L becomes "42".
			map.put("typeId", "" + sr.readLong());
			map.put("typeName", sr.readString());
			pd.getList().add(map);
		}
		return pd;
	}

	private PageData readSignetList(StreamReader sr) {
		// A null reader is passed through, so getSignetList and getPersonalSignetList return null
		// for a reply that is not theirs.
		if (sr == null) return null;
		PageData pd = new PageData();
		pd.setRecordCount(sr.readInt());
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("signetId", "" + sr.readLong());
			map.put("signetName", sr.readString());
			pd.getList().add(map);
		}
		return pd;
	}

	public PageData getSignetList() {
		return readSignetList(reader(CMD_USERWORKFLOW_SIGNET_LIST));
	}

	public PageData getPersonalSignetList() {
		return readSignetList(reader(CMD_USERWORKFLOW_PERSONAL_SIGNET_LIST));
	}

	/** flag 1: 密码(MD5)；flag 2: 印章图片，存为本地文件并返回 filePath */
	public HashMap<String, String> getSignetDetail(int flag, long signetId) {
		StreamReader sr = reader(CMD_USERWORKFLOW_SIGNET_DETAIL);
		if (sr == null) return null;
		HashMap<String, String> map = new HashMap<String, String>();
		// The password comes before the image in the reply, matching the bit order 1 then 2.
		if ((flag & 1) != 0) {
			map.put("password", sr.readString());
		}
		if ((flag & 2) != 0) {
			// The image is written to signetId.png under the signet folder on external storage, so
			// fetching the same signet again overwrites the file. If writing fails, the error is
			// logged and the map lacks filePath; any password already read is still returned.
			byte[] image = sr.readBytes();
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), Global.path + "signet");
				dir.mkdirs();
				File file = new File(dir, signetId + ".png");
				FileOutputStream out = new FileOutputStream(file);
				out.write(image);
				out.close();
				map.put("filePath", file.getAbsolutePath());
			} catch (Exception e) {
				Utils.showLog(tag, "" + e.getMessage());
			}
		}
		return map;
	}

	public UserWorkflowItem createWorkflow() {
		StreamReader sr = reader(CMD_USERWORKFLOW_CREATE);
		if (sr == null) return null;
		UserWorkflowItem item = new UserWorkflowItem();
		// The new flow's number comes first, then its node id and step, in that order.
		item.setWorkflowNum(sr.readString());
		item.setNodeId(sr.readInt());
		item.setStep(sr.readInt());
		return item;
	}

	public int saveWorkflowDataNormal() {
		return readResult(CMD_USERWORKFLOW_SAVE);
	}

	/** 下一步节点及其办理人；空表示流程已结束 */
	public List<Node> getSummitResult() {
		StreamReader sr = reader(CMD_USERWORKFLOW_SUMMIT);
		if (sr == null) return null;
		List<Node> list = new ArrayList<Node>();
		// Each node record ends with its own transactor count m followed by m entries.
		// transactorCount is stored as sent and does not drive that loop.
		int n = sr.readInt();
		for (int i = 0; i < n; i++) {
			Node node = new Node();
			node.setNodeId(sr.readInt());
			node.setNodeName(sr.readString());
			node.setFlag(sr.readInt());
			node.setTransactorCount(sr.readInt());
			node.setIsChangeTransactor(sr.readInt());
			List<Map<String, Object>> transactors = new ArrayList<Map<String, Object>>();
			int m = sr.readInt();
			for (int j = 0; j < m; j++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("displayName", sr.readString());
				map.put("transactorId", sr.readInt());
				map.put("departmentId", sr.readInt());
				map.put("jobId", sr.readInt());
				transactors.add(map);
			}
			node.setTransactorList(transactors);
			list.add(node);
		}
		return list;
	}

	public int getSummitResultNextStep() {
		return readResult(CMD_USERWORKFLOW_SUMMIT_NEXT_STEP);
	}

	public PageData getWorkflowProgressList(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_PROGRESS_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		int count = sr.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			UserWorkflowProcessInformation item = new UserWorkflowProcessInformation();
			item.setStep(sr.readInt());
			item.setNodeId(sr.readInt());
			item.setTransactNode(sr.readString());
			item.setApplayTime(sr.readString());
			item.setReceiverTime(sr.readString());
			item.setTransactTime(sr.readString());
			item.setTransactorId(sr.readInt());
			item.setTransactorName(sr.readString());
			item.setFlag(sr.readInt());
			// The last two fields are booleans, read with readBoolean rather than as ints.
			item.setAllowUrge(sr.readBoolean());
			item.setAllowChangeTransactor(sr.readBoolean());
			pd.getList().add(item);
		}
		return pd;
	}

	public PageData getWorkflowReturnRecordList(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_RETURN_RECORD_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		int count = sr.readInt();
		pd.setRecordCount(count);
		// Return records share the step/node/name prefix with progress entries but then hold the
		// reason and time instead.
		for (int i = 0; i < count; i++) {
			UserWorkflowProcessInformation item = new UserWorkflowProcessInformation();
			item.setStep(sr.readInt());
			item.setNodeId(sr.readInt());
			item.setTransactNode(sr.readString());
			item.setTransactorName(sr.readString());
			item.setReturnReason(sr.readString());
			item.setReturnTime(sr.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	public PageData getWorkflowRelevanceWorkList(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_RELEVANCE_LIST);
		if (sr == null) return null;
		PageData pd = new PageData();
		int count = sr.readInt();
		pd.setRecordCount(count);
		for (int i = 0; i < count; i++) {
			UserFlowItem item = new UserFlowItem();
			// Related-work entries hold only the flow number and the workflow name.
			item.setFlowNumStr(sr.readString());
			item.setWorkflowName(sr.readString());
			pd.getList().add(item);
		}
		return pd;
	}

	public int userWorkflowRename() {
		return readResult(CMD_USERWORKFLOW_RENAME);
	}

	/** [0] 已确认退回的人，[1] 未确认退回的人，[2] 可退回的节点 */
	public List<List<Map<String, Object>>> userWorkflowGetReturnInformation() {
		StreamReader sr = reader(CMD_USERWORKFLOW_RETURN_INFO);
		if (sr == null) return null;
		List<List<Map<String, Object>>> list = new ArrayList<List<Map<String, Object>>>();
		// Both user lists share one layout (a count, then names). The loop takes each list's map
		// key from names, so list 0 uses affirmReturnUserName and list 1 uses
		// notAffirmReturnUserName.
		String[] names = { "affirmReturnUserName", "notAffirmReturnUserName" };
		for (String name : names) {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			int n = sr.readInt();
			for (int i = 0; i < n; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(name, sr.readString());
				users.add(map);
			}
			list.add(users);
		}
		List<Map<String, Object>> returnNodes = new ArrayList<Map<String, Object>>();
		// The returnable-node list follows the two user lists and always becomes element 2 of the
		// result.
		int n = sr.readInt();
		for (int i = 0; i < n; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nodeId", sr.readInt());
			map.put("nodeName", sr.readString());
			map.put("returnReason", sr.readString());
			returnNodes.add(map);
		}
		list.add(returnNodes);
		return list;
	}

	public int workflowReturn() {
		return readResult(CMD_USERWORKFLOW_RETURN);
	}

	public PageData getRecallDetail(int flag) {
		StreamReader sr = reader(CMD_USERWORKFLOW_RECALL_DETAIL);
		if (sr == null) return null;
		PageData pd = new PageData();
		int count = sr.readInt();
		pd.setRecordCount(count);
		// Each recall entry carries step, node id and node name, in that order.
		for (int i = 0; i < count; i++) {
			UserWorkflowNode node = new UserWorkflowNode();
			node.setStep(sr.readInt());
			node.setNodeId(sr.readInt());
			node.setNodeName(sr.readString());
			pd.getList().add(node);
		}
		return pd;
	}

	public int workflowCancelReturn() {
		return readResult(CMD_USERWORKFLOW_CANCEL_RETURN);
	}

	public int workflowCancel() {
		return readResult(CMD_USERWORKFLOW_CANCEL);
	}

	public int workflowDelete() {
		return readResult(CMD_USERWORKFLOW_DELETE);
	}

	public int getHastenTransactResult() {
		return readResult(CMD_USERWORKFLOW_HASTEN);
	}

	public int workflowChangeTransactor() {
		return readResult(CMD_USERWORKFLOW_CHANGE_TRANSACTOR);
	}

	public int acceptWork() {
		return readResult(CMD_USERWORKFLOW_ACCEPT_WORK);
	}

	public int getSystemConfigration(int flag) {
		return readResult(CMD_USERWORKFLOW_SYS_CONFIG);
	}

	@Override
	public byte[] toByteArray() {
		// Stays null if encoding throws, so callers receive null rather than a partial frame.
		byte[] buffer = null;
		try {
			StreamWriter writer = new StreamWriter();
			// Every command starts its body with the stock code block; only the fields after it
			// differ.
			writer.write(getStockCodeByte());
			// Commands without a case here, such as the type list and priority list, hit default
			// and send only the stock code block.
			switch (getCommand()) {
			case CMD_USERWORKFLOW_APPLY_LIST:
				writer.writeInt(workflowType);
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				break;
			case CMD_USERWORKFLOW_NODE_INFO:
				writer.writeInt(getIdInt());
				writer.writeInt(getIdInt2());
				writer.writeInt(getFlag());
				break;
			case CMD_USERWORKFLOW_SEARCH_LIST:
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeInt(type);
				writer.writeString(flagStr);
				writer.writeInt(getFlag());
				break;
			case CMD_USERWORKFLOW_PENDING_LIST:
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeInt(type);
				writer.writeInt(getFlag());
				break;
			case CMD_USERWORKFLOW_INFO:
				writer.writeString(flagStr);
				writer.writeInt(getFlag());
				writer.writeInt(flag3);
				writer.writeInt(tmp);
				break;
			case CMD_USERWORKFLOW_NODE_RUN_INFO:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				writer.writeInt(getFlag());
				writer.writeInt(flag3);
				writer.writeInt(tmp2);
				break;
			case CMD_USERWORKFLOW_FORM_ITEM_LIST:
				writer.writeString(flowNum);
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeInt(getFlag());
				break;
			case CMD_USERWORKFLOW_FORM_ITEM_DETAIL:
				writer.writeInt(getIdInt());
				writer.writeInt(getIdInt2());
				writer.writeString(getIdString());
				writer.writeInt(getFlag());
				break;
			case CMD_USERWORKFLOW_DETAIL:
			case CMD_USERWORKFLOW_DELETE:
				writer.writeString(flowNum);
				break;
			case CMD_USERWORKFLOW_SIGNET_TYPE:
			case CMD_USERWORKFLOW_PERSONAL_SIGNET_LIST:
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				break;
			case CMD_USERWORKFLOW_SIGNET_LIST:
				writer.writeLong(getId());
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				break;
			case CMD_USERWORKFLOW_SIGNET_DETAIL:
				writer.writeLong(getId());
				writer.writeInt(getIdInt());
				break;
			case CMD_USERWORKFLOW_CREATE:
				writer.writeInt(workflowId);
				writer.writeInt(departmentId);
				writer.writeInt(jobId);
				writer.writeInt(priority);
				break;
			case CMD_USERWORKFLOW_SAVE:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				writer.writeInt(size);
				// Pairs are written key then value. E.g. size 2 writes keys[0], values[0],
				// keys[1], values[1] after the count.
				for (int i = 0; i < size; i++) {
					writer.writeString(keys[i]);
					writer.writeString(values[i]);
				}
				break;
			case CMD_USERWORKFLOW_SUMMIT:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				// The item count goes first, then for each item its type, key, value and file
				// count, followed by that many name/saveName pairs. getName must hold count
				// entries, and a shorter getSaveName list is padded with empty strings.
				writer.writeInt(uploadFormItems.size());
				for (UploadFormItem item : uploadFormItems) {
					writer.writeInt(item.getType());
					writer.writeString(item.getKey());
					writer.writeString(item.getValue());
					writer.writeInt(item.getCount());
					for (int i = 0; i < item.getCount(); i++) {
						writer.writeString(item.getName().get(i));
						writer.writeString(i < item.getSaveName().size() ? item.getSaveName().get(i) : "");
					}
				}
				break;
			case CMD_USERWORKFLOW_SUMMIT_NEXT_STEP:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				// Each chosen next node sends its id, flag, change-transactor flag and transactor
				// string, after the node count.
				writer.writeInt(nodes.size());
				for (Node node : nodes) {
					writer.writeInt(node.getNodeId());
					writer.writeInt(node.getFlag());
					writer.writeInt(node.getIsChangeTransactor());
					writer.writeString(node.getTransactor());
				}
				break;
			case CMD_USERWORKFLOW_PROGRESS_LIST:
			case CMD_USERWORKFLOW_RETURN_RECORD_LIST:
			case CMD_USERWORKFLOW_RELEVANCE_LIST:
			case CMD_USERWORKFLOW_RECALL_DETAIL:
				writer.writeString(flowNum);
				writer.writeInt(getFlag());
				break;
			case CMD_USERWORKFLOW_RENAME:
				writer.writeString(flowNum);
				writer.writeString(title);
				break;
			case CMD_USERWORKFLOW_RETURN_INFO:
			case CMD_USERWORKFLOW_ACCEPT_WORK:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				break;
			case CMD_USERWORKFLOW_RETURN:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				// Each return target sends its node id and its return reason, after the count.
				writer.writeInt(nodes.size());
				for (Node node : nodes) {
					writer.writeInt(node.getNodeId());
					writer.writeString(node.getReturnReason());
				}
				break;
			case CMD_USERWORKFLOW_CANCEL_RETURN:
				writer.writeString(flowNum);
				// The id count is written before the ids, so an empty list sends just 0.
				writer.writeInt(nodeIds.size());
				for (Integer id : nodeIds) {
					writer.writeInt(id);
				}
				break;
			case CMD_USERWORKFLOW_CANCEL:
				writer.writeString(flowNum);
				writer.writeString(content);
				break;
			case CMD_USERWORKFLOW_HASTEN:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				writer.writeInt(transactorId);
				break;
			case CMD_USERWORKFLOW_CHANGE_TRANSACTOR:
				writer.writeString(flowNum);
				writer.writeInt(step);
				writer.writeInt(nodeId);
				// The new transactor is identified by the two int ids, written after the usual
				// flow position.
				writer.writeInt(getIdInt());
				writer.writeInt(getIdInt2());
				break;
			case CMD_USERWORKFLOW_SYS_CONFIG:
				writer.writeInt(getFlag());
				break;
			default:
				break;
			}
			// The body must be set before super.toByteArray is called, since that call produces
			// the returned bytes.
			super.setBody(writer.toByteArray());
			buffer = super.toByteArray();
		} catch (Exception ex) {
			// Any exception, such as an index past the end of keys or values, is logged, and null
			// is returned.
			Utils.showLog(tag, "" + ex.getMessage());
		}
		return buffer;
	}
}
