/*
 * Builds request bodies and parses response bodies for a family of official-document commands,
 * such as apply lists, flow charts, pending items, supervision lists and module templates. Callers
 * set the command code and the fields a request needs (item, ids, attachment arrays, flag), then
 * call toByteArray. It writes a common prefix, appends fields chosen by the command code, stores
 * the result as the body and lets the superclass serialize it. For a response, the caller invokes
 * the getter that matches the command; each getter parses only when the code matches, the command
 * type is 2 and a body exists, reading fields in a fixed order. For the flag-driven commands, the
 * flag sent in the request and the flag passed to the parser must describe the same layout.
 */
package com.selritia.oa_school.command.document;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Attachment;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.datamodel.document.Member;
import com.selritia.oa_school.datamodel.document.Module;
import com.selritia.oa_school.datamodel.document.OptionNode;
import com.selritia.oa_school.datamodel.document.Process;
import com.selritia.oa_school.datamodel.document.SettingInfo;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 手机公文
public class DocumentCommand extends DataCommand {
	/**
	 * Command codes are compared by equality in both toByteArray and the parsers, so each value
	 * must be unique. A code matching no branch sends only the prefix and makes every getter
	 * return its default.
	 */
	public static final int CMD_DOCUMENT_APPLY_LIST = 2191;
	public static final int CMD_DOCUMENT_FLOW_CHART = 2192;
	public static final int CMD_DOCUMENT_APPLY_SUBMIT = 2193;
	public static final int CMD_DOCUMENT_PENDING_LIST = 2194;
	public static final int CMD_DOCUMENT_CONTENT = 2195;
	public static final int CMD_DOCUMENT_PENDING_INFO = 2196;
	public static final int CMD_DOCUMENT_PROCESS_LIST = 2197;
	public static final int CMD_DOCUMENT_SEARCH_LIST = 2198;
	public static final int CMD_DOCUMENT_RECALL = 2199;
	public static final int CMD_DOCUMENT_CONTENT_MODEL = 21910;
	public static final int CMD_DOCUMENT_SEND = 21911;
	public static final int CMD_DOCUMENT_GET_SETTING_INFO = 21912;
	public static final int CMD_DOCUMENT_COUNTERSIGN = 21913;
	public static final int CMD_DOCUMENT_SIGN_FOR = 21914;
	public static final int CMD_DOCUMENT_RETURN = 21915;
	public static final int CMD_DOCUMENT_GET_NODE_DETAIL = 21916;
	public static final int CMD_DOCUMENT_GET_STATE = 21919;
	public static final int CMD_DOCUMENT_TRANSPOND = 21918;
	public static final int CMD_DOCUMENT_SUPERVISE_LIST = 21920;
	public static final int CMD_DOCUMENT_URGE = 21921;
	public static final int CMD_DOCUMENT_FINISH = 21922;
	public static final int CMD_DOCUMENT_GET_SETTING_INFO_NEW = 21923;
	public static final int CMD_DOCUMENT_GET_NODE_DETAIL_NEW = 21924;
	public static final int CMD_DOCUMENT_CONTENT_MODEL_NEW = 21925;

	private final String tag = "document";

	/**
	 * Source of the request fields for submit, pending-info, send, countersign, sign-for and
	 * transpond. If it is null for those commands, the exception is swallowed in toByteArray and
	 * it returns null.
	 */
	private Document item;
	private long typeId;
	private String contentName;
	private String contentPath;
	/**
	 * Number of attachment pairs written from fileNameArray and pathArray. A value above the array
	 * length throws inside toByteArray, which then returns null.
	 */
	private int attachmentNum;
	/**
	 * Both arrays are sized once from Global.attachmentNum when the object is created. The setters
	 * replace them without checking their length against attachmentNum.
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];
	private String newOfficeFilePath;
	private String newOfficeFileName;
	/**
	 * Only the pending-info and send requests read this. When true, a file name and a file are
	 * written after the flag.
	 */
	private boolean isReUploadOffice;
	private long documentId;
	/**
	 * Bitmask written into the request for the three "new" commands. The parsers take their own
	 * flag argument and do not read this field.
	 */
	private int flag = 0;

	public DocumentCommand() {

	}

	public DocumentCommand(BaseCommand command) {
		super(command);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getNewOfficeFilePath() {
		return newOfficeFilePath;
	}

	public void setNewOfficeFilePath(String newOfficeFilePath) {
		this.newOfficeFilePath = newOfficeFilePath;
	}

	public String getNewOfficeFileName() {
		return newOfficeFileName;
	}

	public void setNewOfficeFileName(String newOfficeFileName) {
		this.newOfficeFileName = newOfficeFileName;
	}

	public boolean isReUploadOffice() {
		return isReUploadOffice;
	}

	public void setReUploadOffice(boolean isReUploadOffice) {
		this.isReUploadOffice = isReUploadOffice;
	}

	public Document getItem() {
		return item;
	}

	public void setItem(Document item) {
		this.item = item;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	/**
	 * 获取发文类型列表
	 */
	public PageData getApplyList() {
		// Stays null when the command, command type or body does not match, so callers must check
		// for null.
		PageData pageData = null;
		if (this.getCommand() == CMD_DOCUMENT_APPLY_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader stream = new StreamReader(this.getBody());
			// The first 4 bytes hold the result code. The list parsers skip it; the submit-style
			// getters read it as their return value.
			stream.skip(4);// 结果
			int count = stream.readInt();// 记录数
			pageData.setRecordCount(count);
			// A record that fails to parse is added as null, and later records are read from
			// wherever the failed read stopped.
			for (int i = 0; i < count; i++) {
				Document item = getApplyItem(stream);
				pageData.getList().add(item);
			}
		}

		return pageData;
	}

	/**
	 * Reads the type id as a long, then the type name. Any exception is turned into a null return.
	 */
	private Document getApplyItem(StreamReader stream) {
		Document item = null;
		try {
			item = new Document();
			item.setTypeId(stream.readLong());
			item.setTypeName(stream.readString());
		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	// 流程图
	public Process getProcess() {
		// Unlike the list getters, this always returns a Process. On a mismatch it is empty rather
		// than null.
		Process process = new Process();
		if (this.getCommand() == CMD_DOCUMENT_FLOW_CHART
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			// The node list is read even if this boolean is false, so the server must still send
			// the id and a count, which may be 0.
			process.setIsbindProcess(stream.readBoolean());// 是否有流程
			process.setOptionDetail(stream.readString());// 流程详情
			long nodeId = stream.readLong();
			process.setCurrentNodeId(nodeId);
			int count = stream.readInt();// 记录数
			ArrayList<OptionNode> list = new ArrayList<OptionNode>();
			for (int i = 0; i < count; i++) {
				OptionNode item = new OptionNode();
				item.setNodeId(stream.readLong());// 节点id
				item.setNodeName(stream.readString());// 节点名称
				list.add(item);
			}
			process.setOptionNode(list);
		}

		return process;
	}

	// 查询节点详细信息
	public OptionNode getOptionNode() {
		// Returns an empty OptionNode, never null, when the response does not match.
		OptionNode item = new OptionNode();
		if (this.getCommand() == CMD_DOCUMENT_GET_NODE_DETAIL
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			item.setAllowMultiTransactor(stream.readBoolean());// 是否允许多个节点签收
			item.setAllowOtherTransactor(stream.readBoolean());// 是否允许经手人以外处理
			item.setAllowReturn(stream.readBoolean());// 是否允许返回上一节点
			int count = stream.readInt();// 经手人数
			ArrayList<Member> list = new ArrayList<Member>();
			for (int i = 0; i < count; i++) {
				Member member = new Member();
				// Transactor ids are 4-byte ints here, while node and document ids in this class
				// are 8-byte longs.
				member.setTranscatorId(stream.readInt());// ID
				member.setTranscatorName(stream.readString());// 经手人名称
				list.add(member);
			}
			item.setListMember(list);
		}

		return item;
	}

	public int getApplySubmit() {
		// -1 means the response did not match. Otherwise it is the 4-byte result field that the
		// list parsers skip.
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_APPLY_SUBMIT
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;

	}

	/**
	 * Same rule as getApplySubmit: -1 on mismatch, else the leading int of a send response.
	 */
	public int getSendSubmit() {
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_SEND
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 获取待办公文列表
	public PageData getPendingList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_DOCUMENT_PENDING_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			// The total and the returned count differ under paging. For example, a total of 53
			// with a page size of 10 gives recordCount 53 and 10 parsed items.
			int count = stream.readInt();// 总记录数
			int length = stream.readInt();// 返回记录数
			pageData.setRecordCount(count);
			for (int i = 0; i < length; i++) {
				Document item = getPendingItem(stream);
				pageData.getList().add(item);
			}
		}

		return pageData;
	}

	/**
	 * Field order is document id, current node, transact type, number, priority, state, name,
	 * apply time. It must match the server byte for byte.
	 */
	private Document getPendingItem(StreamReader stream) {
		Document item = null;
		try {
			item = new Document();
			item.setDocumentId(stream.readLong());
			item.setCurNode(stream.readLong());
			item.setTransactType(stream.readInt());
			item.setDocumentNum(stream.readString());
			item.setPriorityStr(stream.readString());
			item.setState(stream.readString());
			item.setDocumentName(stream.readString());
			item.setApplyTime(stream.readString());

		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	// 查询待办公文内容
	public Document getContent() {
		// Null on mismatch. On a match it always holds an attachment list, possibly empty when the
		// count is 0.
		Document item = null;
		if (this.getCommand() == CMD_DOCUMENT_CONTENT
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			item = new Document();
			item.setSendDepartmentName(stream.readString());// 发文机关名称
			item.setCopySendDepartmentName(stream.readString());// 抄送机关名称
			item.setDocumentNum(stream.readString());// 公文编号
			item.setDocumentName(stream.readString());// 公文标题
			item.setMainTopic(stream.readString());// 主送
			item.setCheckPeople(stream.readString());// 核稿人
			item.setAuditingOpinion(stream.readString());// 经手人意见
			item.setContentPath(stream.readString());// 正文路径
			int count = stream.readInt();// 附件数
			List<Attachment> attachments = new ArrayList<Attachment>();
			// Each attachment is read as its name, then its path.
			for (int i = 0; i < count; i++) {
				Attachment attachment = new Attachment();
				attachment.setAttachmentName(stream.readString());
				attachment.setAttachmentPath(stream.readString());
				attachments.add(attachment);
			}
			item.setAttachments(attachments);
		}

		return item;
	}

	/**
	 * Returns the leading result int of a pending-info response, or -1 when it does not match.
	 */
	public int getPendingInfo() {
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_PENDING_INFO
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 查询流程列表
	public PageData getProcessList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_DOCUMENT_PROCESS_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			// A single count serves as both the record count and the loop bound; this response has
			// no separate returned count.
			int count = stream.readInt();// 总记录数
			pageData.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				OptionNode item = getProcessItem(stream);
				pageData.getList().add(item);
			}
		}

		return pageData;
	}

	private OptionNode getProcessItem(StreamReader stream) {
		OptionNode item = null;
		try {
			item = new OptionNode();
			item.setNodeId(stream.readLong());
			item.setNodeName(stream.readString());
			item.setTransactTime(stream.readString());
			item.setTransactor(stream.readString());
		} catch (Exception e) {
			// Prints the stack trace and still adds a null item to the list.
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	// 查询待查岗列表
	public PageData getSearchList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_DOCUMENT_SEARCH_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			// Same total-versus-returned layout as getPendingList, but each record uses the search
			// field order.
			int count = stream.readInt();// 总记录数
			int length = stream.readInt();// 返回记录数
			pageData.setRecordCount(count);
			for (int i = 0; i < length; i++) {
				Document item = getSearchItem(stream);
				pageData.getList().add(item);
			}
		}

		return pageData;
	}

	/**
	 * Reads id, current node, name, priority, apply time, transactor name, state, then the recall
	 * boolean. This order differs from getPendingItem.
	 */
	private Document getSearchItem(StreamReader stream) {
		Document item = null;
		try {
			item = new Document();
			item.setDocumentId(stream.readLong());
			item.setCurNode(stream.readLong());
			item.setDocumentName(stream.readString());
			item.setPriorityStr(stream.readString());
			item.setApplyTime(stream.readString());
			item.setTransactorName(stream.readString());
			item.setState(stream.readString());
			item.setRecall(stream.readBoolean());
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * -1 unless the response belongs to the recall command; otherwise its leading int.
	 */
	public int getRecall() {
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_RECALL
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 查询模块详细信息
	public PageData getModuleList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_DOCUMENT_CONTENT_MODEL
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			// recordCount is the total, while the loop reads only the returned number of modules.
			int count = stream.readInt();// 总记录数
			int length = stream.readInt();// 返回记录数
			pageData.setRecordCount(count);
			for (int i = 0; i < length; i++) {
				Module item = getModuleItem(stream);
				pageData.getList().add(item);
			}
		}

		return pageData;
	}

	/**
	 * Reads three strings in a fixed order: module name, file name, file path.
	 */
	private Module getModuleItem(StreamReader stream) {
		Module item = null;
		try {
			item = new Module();
			item.setModuleName(stream.readString());
			item.setModuleFileName(stream.readString());
			item.setModuleFilePath(stream.readString());
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	// 获取流程信息设置
	public SettingInfo getSettingInfo() {
		// Null on mismatch. Otherwise it reads two booleans, then two strings.
		SettingInfo item = null;
		if (this.getCommand() == CMD_DOCUMENT_GET_SETTING_INFO
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			item = new SettingInfo();
			item.setAllowRecall(stream.readBoolean());
			item.setSendMessageDefault(stream.readBoolean());
			item.setTransactOpinion(stream.readString());
			item.setSignInOpioion(stream.readString());
		}

		return item;
	}

	// 提交会签，待签，返回，
	public int getTransResult() {
		// One parser serves sign-for, countersign and return, since each response is just a
		// leading result int.
		int result = -1;
		if ((this.getCommand() == CMD_DOCUMENT_SIGN_FOR
				|| this.getCommand() == CMD_DOCUMENT_COUNTERSIGN
				|| this.getCommand() == CMD_DOCUMENT_RETURN)
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 对已处理的协调公文或大批量发送的公文，是否可以转交下一节点处理
	public Boolean getIsAllowTranspond() {
		// Defaults to false. When the response matches, it reads the boolean that follows the
		// 4-byte result.
		Boolean result = false;
		if (this.getCommand() == CMD_DOCUMENT_GET_STATE
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			result = stream.readBoolean();// 已结束
		}

		return result;
	}

	// 转交
	public int getTranspondReult() {
		// Leading int of a transpond response, or -1.
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_TRANSPOND
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 督办列表查询
	public PageData getSupersiveList(int flag) {
		// The parameter shadows the flag field. Each set bit adds one field in ascending bit
		// order. For example, 641 (1+128+512) reads an id long, a title string and a
		// transactorName string, so each map gets three keys. The result is never null.
		PageData pageData = new PageData();
		if (this.getCommand() == CMD_DOCUMENT_SUPERVISE_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {

			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			int count = stream.readInt();// 总记录数
			int length = stream.readInt();// 返回记录数
			pageData.setRecordCount(count);// 总记录数

			for (int i = 0; i < length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// A bit cleared here but present in the server's data would shift every later
				// read, so the mask must match what the server sent.
				if ((flag & 1) != 0) {
					long id = stream.readLong();// 公文id
					hashMap.put("id", id);
				}

				if ((flag & 2) != 0) {
					String sendTime = stream.readString();// 发送时间
					hashMap.put("sendTime", sendTime);
				}

				if ((flag & 4) != 0) {
					int state = stream.readInt();// 公文状态
					hashMap.put("state", state);
				}

				if ((flag & 8) != 0) {
					int search_state = stream.readInt();// 督办状态
					hashMap.put("search_state", search_state);
				}

				if ((flag & 16) != 0) {
					String fileNum = stream.readString();// 文号
					hashMap.put("fileNum", fileNum);
				}

				if ((flag & 32) != 0) {
					String sendUnit = stream.readString();// 发文单位
					hashMap.put("sendUnit", sendUnit);
				}

				if ((flag & 64) != 0) {
					String sendDepartment = stream.readString();// 发送部门
					hashMap.put("sendDepartment", sendDepartment);
				}

				if ((flag & 128) != 0) {
					String title = stream.readString();// 标题
					hashMap.put("title", title);
				}

				if ((flag & 256) != 0) {
					int transactorId = stream.readInt();// 经手人id
					hashMap.put("transactorId", transactorId);
				}

				if ((flag & 512) != 0) {
					String transactorName = stream.readString();// 经手人名称
					hashMap.put("transactorName", transactorName);
				}

				if ((flag & 1024) != 0) {
					String other = stream.readString();// 预留项目
					hashMap.put("other", other);
				}
				pageData.getList().add(hashMap);
			}
		}
		return pageData;
	}

	// 催办
	public int getUrgeReult() {
		// Leading int of an urge response, or -1.
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_URGE
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 结束
	public int getFinishReult() {
		// Leading int of a finish response, or -1.
		int result = -1;
		if (this.getCommand() == CMD_DOCUMENT_FINISH
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			result = stream.readInt();
		}

		return result;
	}

	// 获取流程设置新
	public HashMap<String, Object> getSettingInfoNewResult(int flag) {
		// Always returns a map; keys appear only for bits that are set. For example, flag 3 reads
		// a boolean, then an int, giving both keys.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		if (this.getCommand() == CMD_DOCUMENT_GET_SETTING_INFO_NEW
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果

			if ((flag & 1) != 0) {
				boolean isHideFileNum = stream.readBoolean();// 是否隐藏发文模块文号
				// Logs the parsed boolean under the "doc" tag.
				Utils.showLog("doc", "ssss----" + isHideFileNum);
				hashMap.put("isHideFileNum", isHideFileNum);
			}

			if ((flag & 2) != 0) {
				int fileNumState = stream.readInt();// 文号状态
				hashMap.put("fileNumState", fileNumState);
			}
		}

		return hashMap;
	}

	// 查询协调公文及大批量发送的公文
	public boolean getNodeDetailNewResult(int flag) {
		// Returns false unless the response matches and bit 1 is set. No other bit is read.
		boolean result = false;
		if (this.getCommand() == CMD_DOCUMENT_GET_NODE_DETAIL_NEW
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			if ((flag & 1) != 0) {
				result = stream.readBoolean();
			}
		}
		return result;
	}

	// 查询模块详细信息新
	public PageData getModuleListNew(int flag) {
		// Null on mismatch. Every module is read with the same mask. For example, 51 (1+2+16+32)
		// reads the id int, the name, the file name and the file path, while fileNumStyle and
		// currentNum keep their defaults.
		PageData pageData = null;
		if (this.getCommand() == CMD_DOCUMENT_CONTENT_MODEL_NEW
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader stream = new StreamReader(this.getBody());
			stream.skip(4);// 结果
			int count = stream.readInt();// 记录数
			pageData.setRecordCount(count);// 总记录数

			for (int i = 0; i < count; i++) {
				Module module = new Module();
				if ((flag & 1) != 0) {
					int moduleId = stream.readInt();// 模块ID
					module.setModuleId(moduleId);
				}

				if ((flag & 2) != 0) {
					String moduleName = stream.readString();// 模块名称
					module.setModuleName(moduleName);
				}

				if ((flag & 4) != 0) {
					String fileNumStyle = stream.readString();// 文号风格
					module.setFileNumStyle(fileNumStyle);
				}

				if ((flag & 8) != 0) {
					int currentNum = stream.readInt();// 当前文号
					module.setCurrentNum(currentNum);
				}

				if ((flag & 16) != 0) {
					String moduleFileName = stream.readString();// 模块文件名称
					module.setModuleFileName(moduleFileName);
				}

				if ((flag & 32) != 0) {
					String moduleFilePath = stream.readString();// 模块文件路径
					module.setModuleFilePath(moduleFilePath);
				}

				pageData.getList().add(module);
			}
		}

		return pageData;
	}

	@Override
	public byte[] toByteArray() {
		// Stays null if any write or the superclass serialization throws, because the catch block
		// is empty.
		byte[] bytes = null;
		try {
			StreamWriter stream = new StreamWriter();
			// Written before the command-specific fields for every command.
			stream.write(getStockCodeByte());// 股票代码
			// These three commands carry only the prefix.
			if (this.getCommand() == CMD_DOCUMENT_APPLY_LIST
					|| this.getCommand() == CMD_DOCUMENT_CONTENT_MODEL
					|| this.getCommand() == CMD_DOCUMENT_GET_SETTING_INFO) {

			}

			// Uses the documentId and typeId fields rather than getId or getId2.
			if (this.getCommand() == CMD_DOCUMENT_FLOW_CHART) {
				stream.writeLong(documentId);// 公文ID
				stream.writeLong(typeId);// 公文类型ID
			}

			// Needs item, contentName and contentPath. The content file is embedded through
			// writeFile after its name.
			if (this.getCommand() == CMD_DOCUMENT_APPLY_SUBMIT) {
				stream.writeLong(item.getTypeId());// 公文类型ID

				stream.writeInt(item.getPriority());// 公文优先级

				stream.writeInt(item.getDepartmentId());// 发文部门
				stream.writeInt(item.getJobId());// 发布岗位
				stream.writeString(item.getSendDepartmentName());// 发文机关

				stream.writeString(item.getCopySendDepartmentName());// 抄送机关
				stream.writeString(item.getMainTopic());// 主送
				stream.writeString(item.getDocumentNum());// 公文字号
				stream.writeString(item.getDocumentName());// 公文名称

				stream.writeString(item.getCheckPeople());// 核稿人
				stream.writeLong(item.getNextStepId());// 下一步节点
				stream.writeString(item.getTransactorIds());// 经手人
				stream.writeBoolean(item.isSendMessage());// 是否短信提醒

				stream.writeBoolean(item.isSendStraight());// 是否直送
				stream.writeBoolean(isAllow());// 是否第一经手人以外办理
				stream.writeString(getContentName());// 正文名称
				stream.writeFile(getContentPath());// 正文

				stream.writeInt(getAttachmentNum());// 附件数目

				// Writes attachmentNum name/file pairs, the same count written just above, so the
				// reader can consume exactly that many pairs.
				for (int i = 0; i < attachmentNum; i++) {
					stream.writeString(getFileNameArray()[i]);
					stream.writeFile(pathArray[i]);
				}
			}

			// Page size is written before page number; the order must match the server.
			if (this.getCommand() == CMD_DOCUMENT_PENDING_LIST
					|| this.getCommand() == CMD_DOCUMENT_SEARCH_LIST) {
				stream.writeInt(this.getPageSize());
				stream.writeInt(this.getPageNum());
			}

			if (this.getCommand() == CMD_DOCUMENT_CONTENT) {
				stream.writeLong(this.getId());
			}

			// getId is the document id and getId2 is the current node id.
			if (this.getCommand() == CMD_DOCUMENT_GET_NODE_DETAIL) {
				stream.writeLong(this.getId());// 公文id
				stream.writeLong(this.getId2());// 当前节点id
			}

			// Writes the next step id and transactor ids but no execute action or SMS flag; the
			// send request below differs there.
			if (this.getCommand() == CMD_DOCUMENT_PENDING_INFO) {
				stream.writeLong(item.getCurNode());// 当前节点ID
				stream.writeLong(item.getDocumentId());// 公文ID
				stream.writeString(item.getAuditingOpinion());// 经手人意见
				stream.writeString(item.getTransactOpinion());// 转交意见

				stream.writeLong(item.getNextStepId());// 下一步节点
				stream.writeString(item.getTransactorIds());// 经手人

				stream.writeBoolean(isAllow());// 是否第一经手人以外办理
				stream.writeString(item.getDocumentNum());// 公文字号

				stream.writeString(item.getSendDepartmentName());// 发文机关
				stream.writeString(item.getCopySendDepartmentName());// 抄送机关
				stream.writeString(item.getDocumentName());// 公文名称
				stream.writeString(item.getMainTopic());// 主送

				stream.writeString(item.getCheckPeople());// 核稿人
				stream.writeInt(getAttachmentNum());// 附件数目

				for (int i = 0; i < attachmentNum; i++) {
					stream.writeString(getFileNameArray()[i]);
					stream.writeFile(pathArray[i]);
				}

				// The boolean is always written. The name and file follow only when it is true, so
				// the reader decides based on it.
				stream.writeBoolean(isReUploadOffice);// 是否重新上传文档
				if (isReUploadOffice) {
					stream.writeString(this.getNewOfficeFileName());// 重新上传文档文件名
					stream.writeFile(this.getNewOfficeFilePath());// 重新上传文档
				}

			}

			// Layout like pending-info, except executeAction and the SMS flag take the place of
			// the next step id.
			if (this.getCommand() == CMD_DOCUMENT_SEND) {
				stream.writeLong(item.getCurNode());// 当前节点ID
				stream.writeLong(item.getDocumentId());// 公文ID
				stream.writeString(item.getAuditingOpinion());// 经手人意见
				stream.writeString(item.getTransactOpinion());// 转交意见

				stream.writeInt(item.getExecuteAction());// 经手人行为
				stream.writeString(item.getTransactorIds());// 经手人
				stream.writeBoolean(item.isSendMessage());// 是否短信提醒
				stream.writeBoolean(isAllow());// 是否第一经手人以外办理

				stream.writeString(item.getDocumentNum());// 公文字号
				stream.writeString(item.getSendDepartmentName());// 发文机关
				stream.writeString(item.getCopySendDepartmentName());// 抄送机关
				stream.writeString(item.getDocumentName());// 公文名称

				stream.writeString(item.getMainTopic());// 主送
				stream.writeString(item.getCheckPeople());// 核稿人
				stream.writeInt(getAttachmentNum());// 附件数目

				for (int i = 0; i < attachmentNum; i++) {
					stream.writeString(getFileNameArray()[i]);
					stream.writeFile(pathArray[i]);
				}

				stream.writeBoolean(isReUploadOffice);// 是否重新上传文档
				if (isReUploadOffice) {
					stream.writeString(this.getNewOfficeFileName());// 重新上传文档文件名
					stream.writeFile(this.getNewOfficeFilePath());// 重新上传文档
				}

			}

			// Here getId carries the process id.
			if (this.getCommand() == CMD_DOCUMENT_PROCESS_LIST) {
				stream.writeLong(this.getId());// 流程ID	
			}

			if (this.getCommand() == CMD_DOCUMENT_RECALL) {
				stream.writeLong(this.getId());// 公文id
			}

			if (this.getCommand() == CMD_DOCUMENT_RETURN) {
				stream.writeLong(this.getId());// 公文ID
				stream.writeLong(this.getId2());// 当前节点ID
			}

			// Writes the current node but no document id, unlike pending-info and send.
			if (this.getCommand() == CMD_DOCUMENT_COUNTERSIGN) {

				stream.writeLong(item.getCurNode());// 当前节点ID
				stream.writeString(item.getAuditingOpinion());// 经手人意见
				stream.writeString(item.getTransactOpinion());// 转交意见

				stream.writeBoolean(isAllow());// 是否第一经手人以外办理
				stream.writeString(item.getDocumentNum());// 公文字号

				stream.writeString(item.getSendDepartmentName());// 发文机关
				stream.writeString(item.getCopySendDepartmentName());// 抄送机关
				stream.writeString(item.getDocumentName());// 公文名称
				stream.writeString(item.getMainTopic());// 主送

				stream.writeString(item.getCheckPeople());// 核稿人
				stream.writeInt(getAttachmentNum());// 附件数目

				for (int i = 0; i < attachmentNum; i++) {
					stream.writeString(getFileNameArray()[i]);
					stream.writeFile(pathArray[i]);
				}

			}

			// Writes only the document id, the two opinions and the attachment pairs.
			if (this.getCommand() == CMD_DOCUMENT_SIGN_FOR) {
				stream.writeLong(this.item.getDocumentId());// 公文ID
				stream.writeString(item.getAuditingOpinion());// 经手人意见
				stream.writeString(item.getTransactOpinion());// 转交意见

				stream.writeInt(getAttachmentNum());// 附件数目

				for (int i = 0; i < attachmentNum; i++) {
					stream.writeString(getFileNameArray()[i]);
					stream.writeFile(pathArray[i]);
				}

			}

			// 对已处理的协调公文或大批量发送的公文，是否可以转交下一节点处理
			if (this.getCommand() == CMD_DOCUMENT_GET_STATE) {
				stream.writeLong(this.getId());// 流程ID
			}

			// 转交
			if (this.getCommand() == CMD_DOCUMENT_TRANSPOND) {
				stream.writeLong(item.getDocumentId());// 公文id
				stream.writeString(item.getTransactorIds());// 经手人IDs
				stream.writeString(item.getTransactOpinion());// 转交意见
				stream.writeBoolean(item.isAllowTranspond());// 是否允许返回
			}

			// 督办列表
			if (this.getCommand() == CMD_DOCUMENT_SUPERVISE_LIST) {
				// Page size, page number, then a query type taken from getIdInt. No flag is sent,
				// yet getSupersiveList still needs a mask that matches the response.
				stream.writeInt(this.getPageSize());// 每页记录数
				stream.writeInt(this.getPageNum());// 起始页数
				stream.writeInt(this.getIdInt());// 查询类型
			}

			// 催办,结束
			if (this.getCommand() == CMD_DOCUMENT_URGE
					|| this.getCommand() == CMD_DOCUMENT_FINISH) {
				stream.writeLong(this.getId());// 公文ID
				stream.writeInt(this.getIdInt());// 经手人ID
			}

			// 新的文档的参数设置
			if (this.getCommand() == CMD_DOCUMENT_GET_SETTING_INFO_NEW) {
				// The same mask must later be passed to getSettingInfoNewResult, or its reads fall
				// out of step.
				stream.writeInt(getFlag());
			}

			// 根据节点Id查询节点的详细信息
			if (this.getCommand() == CMD_DOCUMENT_GET_NODE_DETAIL_NEW) {
				stream.writeLong(this.getId());// 公文id
				stream.writeLong(this.getId2());// 节点ID
				// The flag goes after the two ids. getNodeDetailNewResult reads its boolean only
				// when bit 1 is set.
				stream.writeInt(getFlag());
			}

			// 新的模块详细查询
			if (this.getCommand() == CMD_DOCUMENT_CONTENT_MODEL_NEW) {
				// getModuleListNew must receive this same mask to parse each record correctly.
				stream.writeInt(getFlag());
			}

			// The body must be set before super.toByteArray, which serializes it together with the
			// header.
			super.setBody(stream.toByteArray());
			bytes = super.toByteArray();
		} catch (Exception e) {
		}

		return bytes;
	}
}
