/*
 * Turns the dispatch workflow messages into request bytes and back into data objects. Before
 * sending, the caller sets the command code and fills in either the inherited id and page values
 * or the shared item and attachment fields; toByteArray then writes the fields that code needs, in
 * a fixed order. When the reply arrives, the getter matching the command code reads its body with
 * a StreamReader into PageData lists, Dispatch, SearchContent, Transactor, maps or plain result
 * values. Each getter does this only if the command code matches, the command type is 2 and a body
 * exists. Otherwise it returns its default.
 */
package com.selritia.oa_school.command.dispatch;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Attachment;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.datamodel.dispatch.Node;
import com.selritia.oa_school.datamodel.dispatch.SearchContent;
import com.selritia.oa_school.datamodel.dispatch.SendDepartment;
import com.selritia.oa_school.datamodel.dispatch.Sign;
import com.selritia.oa_school.datamodel.dispatch.Transactor;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchCommand extends DataCommand {

	/** 新增-发文申请(单发) */
	public static final int CMD_DISPATCH_APPLY_SUBMIT = 1201;

	/** 新增-发文申请(直送) */
	public static final int CMD_DISPATCH_SEND_STRAIGHT = 21310;

	/** 发文流程-签收 */
	public static final int CMD_DISPATCH_SIGN_FOR = 21311;

	/** 发文流程-会签 */
	public static final int CMD_DISPATCH_COUNTERSIGN = 21312;

	/** 发文流程-转发权限配置 */
	public static final int CMD_GET_DISPATCH_FORM_STATE_INFO = 21313;

	/** 发文流程-转发 */
	public static final int CMD_DISPATCH_TRANSPOND = 21314;

	/** 发文流程-发文部门列表 */
	public static final int CMD_GET_SEND_DEPARTMENT_LIST = 21315;

	/** 发文流程-意见列表 */
	public static final int CMD_DISPATCH_OPINION = 21316;

	/** 发文流程-督办列表 */
	public static final int CMD_DISPATCH_SUPERVISE_LIST = 21317;

	/** 发文流程-催办 */
	public static final int CMD_DISPATCH_URGE = 21318;

	/** 发文流程-办结 */
	public static final int CMD_DISPATCH_FINISH = 21319;

	/** 发文流程-下一步操作人员 */
	public static final int CMD_DISPATCH_GET_NODE_INFO = 21320;

	/** 获取发文默认配置，主送和抄送默认除自己外 所有部门的人员列表 */
	public static final int CMD_DISPATCH_GET_SYSTEM_CONFIG = 21321;

	/** 发文流程,接收工作流发送过来的待办任务,即默认流程 */
	public static final int CMD_DISPATCH_ACCEPT_WORK = 21322;

	/** 发文登记-申请列表 */
	public static final int CMD_DISPATCH_APPLY_LIST = 1200;

	/** 发文登记-待办列表 */
	public static final int CMD_DISPATCH_PENDING_LIST = 1202;

	/** 发文登记-待办公文信息 */
	public static final int CMD_DISPATCH_PENDING_CONTENT = 1203;

	/** 发文登记-待办公文处理 */
	public static final int CMD_DISPATCH_PENDING_INFO = 1204;

	/** 发文登记-流程附件列表 */
	public static final int CMD_DISPATCH_ATTACHMENT_LIST = 1205;

	/** 发文查询-流程列表 */
	public static final int CMD_DISPATCH_PROCESS_LIST = 1206;

	/** 发文查询-检索列表 */
	public static final int CMD_DISPATCH_SEARCH_LIST = 1207;

	/** 发文查询-撤回 */
	public static final int CMD_DISPATCH_RECALL = 1208;

	/** 发文查询-公文信息 */
	public static final int CMD_DISPATCH_SEARCH_CONTENT = 1209;

	/** 发文监控列表 */
	public static final int CMD_DISPATCH_MONITOR_LIST = 1210;

	/**
	 * Used only as the log tag when a send-department row fails to parse.
	 */
	private final String tag = "dispatch";

	/**
	 * toByteArray takes the hint flag from item, not from this field, so setting it here does not
	 * change the request bytes.
	 */
	private boolean isMessageHint; // 短信提示

	/**
	 * 附件个数
	 */
	private int attachmentNum;
	/**
	 * 所有上传的附件文件路径
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	/**
	 * 所有上传的附件文件名
	 */
	private String[] fileNameArray = new String[Global.attachmentNum];

	/**
	 * The request payload for the submit, direct-send, pending-handling, sign, countersign and
	 * transpond commands. setItem must be called before toByteArray for those commands, or the
	 * dereference throws and toByteArray returns null.
	 */
	private Dispatch item;

	public DispatchCommand() {
		super();
	}

	/**
	 * Builds on an existing command by passing it to the DataCommand constructor.
	 */
	public DispatchCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public boolean isMessageHint() {
		return isMessageHint;
	}

	public void setMessageHint(boolean isMessageHint) {
		this.isMessageHint = isMessageHint;
	}

	/**
	 * The object is stored as given, so later changes to it show up in the next toByteArray call.
	 */
	public void setItem(Dispatch item) {
		this.item = item;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	/**
	 * Sets how many entries of the path and name arrays toByteArray writes. It must not exceed
	 * either array's length: with the default arrays of Global.attachmentNum slots, a larger count
	 * overruns the array and makes toByteArray return null.
	 */
	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	/**
	 * Entry i here must match entry i in the file-name array, because toByteArray writes name i
	 * followed by the file at path i.
	 */
	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	/**
	 * Parses the apply-type list reply. After skip(4) it reads the total record count and then the
	 * number of rows actually in this body. Only the second number drives the loop, so a reply
	 * with 120 records and 20 rows yields recordCount 120 and a list of 20.
	 */
	public PageData getApplyList() {
		PageData pd = null;
		if (getCommand() == CMD_DISPATCH_APPLY_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				// A row that fails to parse comes back as null and is still added, so the list
				// keeps one entry per row.
				Dispatch item = getApplyItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * 获取发文部门列表
	 * 
	 * @return PageData pd
	 */
	public PageData getSendDepartmentList() {
		PageData pd = null;
		// Unlike the other list parsers, this reply has a single count. It is used both as the
		// record count and as the loop bound.
		if (getCommand() == CMD_GET_SEND_DEPARTMENT_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < recordNum; i++) {
				SendDepartment item = getSendDepartmentItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * Reads a long number and then a name. Any exception is logged and turns the row into null
	 * rather than ending the loop.
	 */
	private SendDepartment getSendDepartmentItem(StreamReader sr) {
		SendDepartment item = null;
		try {
			item = new SendDepartment();
			item.setSnedDepartmentNum(sr.readLong());
			item.setSendDepartmentName(sr.readString());
		} catch (Exception ex) {
			Utils.showLog(tag, ex.getMessage());
			item = null;
		}
		return item;
	}

	/**
	 * Reads one apply-type row in the order type id (long), mode (int), type name (string). On an
	 * exception it returns null.
	 */
	private Dispatch getApplyItem(StreamReader sr) {
		Dispatch item = null;
		try {
			item = new Dispatch();
			item.setTypeId(sr.readLong());
			item.setMode(sr.readInt());
			item.setTypeName(sr.readString());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * 新增-发文申请(单发)
	 * 
	 * @return Boolean boo
	 */
	public Boolean getApplySubmit() {
		// Defaults to false when the reply does not match. Otherwise it is the boolean read after
		// skip(4).
		Boolean boo = false;
		if (getCommand() == CMD_DISPATCH_APPLY_SUBMIT
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			boo = sr.readBoolean();
		}
		return boo;
	}

	/**
	 * 新增-发文申请(直送)
	 * 
	 * @return int res
	 */
	public int getSendSubmit() {
		// Reads the result int from the start of the body with no skip, unlike the boolean
		// replies. A non-matching reply gives -1.
		int res = -1;
		if (getCommand() == CMD_DISPATCH_SEND_STRAIGHT
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * 待办列表
	 * 
	 * @return PageData pd
	 */
	public PageData getPendingList() {
		// Same layout as the apply list: skip(4), total records, rows in this page, then the rows.
		PageData pd = null;
		if (getCommand() == CMD_DISPATCH_PENDING_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				Dispatch item = getPendingItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * The field order must match the server's row layout exactly: dispatch id (long), node (long),
	 * mode, transact type, priority (ints), then name and apply time (strings).
	 */
	private Dispatch getPendingItem(StreamReader sr) {
		Dispatch item = null;
		try {
			item = new Dispatch();
			item.setDispatchId(sr.readLong());
			item.setNode(sr.readLong());
			item.setMode(sr.readInt());
			item.setTransactType(sr.readInt());
			item.setPriority(sr.readInt());
			item.setDispatchName(sr.readString());
			item.setApplyTime(sr.readString());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * 待办公文信息
	 * 
	 * @return Dispatch item
	 */
	public Dispatch getPendingContent() {
		// Fills only the content, send department, file number and receiving department of a new
		// Dispatch. There is no try block here, so anything StreamReader throws reaches the
		// caller.
		Dispatch item = null;
		if (getCommand() == CMD_DISPATCH_PENDING_CONTENT
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			item = new Dispatch();
			item.setContent(sr.readString());
			item.setSendDepartment(sr.readString());
			item.setFileNum(sr.readString());
			item.setReceiveDep(sr.readString());
		}
		return item;
	}

	/**
	 * 待办公文处理
	 * 
	 * @return Boolean res
	 */
	public Boolean getPendingInfo() {
		// Reports whether handling the pending document succeeded, as one boolean read after
		// skip(4).
		Boolean res = false;
		if (getCommand() == CMD_DISPATCH_PENDING_INFO
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			res = sr.readBoolean();
		}
		return res;
	}

	/**
	 * Attachment list, read with the same two-count header as the other paged lists.
	 */
	public PageData getAttachmentList() {
		PageData pd = null;
		if (getCommand() == CMD_DISPATCH_ATTACHMENT_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				Attachment item = getAttachmentItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	private Attachment getAttachmentItem(StreamReader sr) {
		Attachment item = null;
		try {
			item = new Attachment();
			item.setName(sr.readString());
			// Adding "" turns a null string into the text "null" before the replacement. The regex
			// turns each backslash into a forward slash, so a\b\c.doc becomes a/b/c.doc.
			item.setPath((sr.readString() + "").replaceAll("\\\\", "/"));
			item.setSerialNum(sr.readInt());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * Lists the process steps of one dispatch whose id was sent by toByteArray. Each row becomes a
	 * Node.
	 */
	public PageData getProcessList() {
		PageData pd = null;
		if (getCommand() == CMD_DISPATCH_PROCESS_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				Node item = getProcessItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * A step row is id (long), then transactor, time and content (strings).
	 */
	private Node getProcessItem(StreamReader sr) {
		Node item = null;
		try {
			item = new Node();
			item.setId(sr.readLong());
			item.setTransactor(sr.readString());
			item.setTime(sr.readString());
			item.setContent(sr.readString());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * Search result list, paged with the page size and number that toByteArray writes for this
	 * command.
	 */
	public PageData getSearchList() {
		PageData pd = null;
		if (getCommand() == CMD_DISPATCH_SEARCH_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				Dispatch item = getSearchItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * Reads id, mode, name, apply time, transactor, state and priority text, then a trailing
	 * boolean that becomes the recall flag.
	 */
	private Dispatch getSearchItem(StreamReader sr) {
		Dispatch item = null;
		try {
			item = new Dispatch();
			item.setDispatchId(sr.readLong());
			item.setMode(sr.readInt());
			item.setDispatchName(sr.readString());
			item.setApplyTime(sr.readString());
			item.setTransactor(sr.readString());
			item.setState(sr.readString());
			item.setPriorityStr(sr.readString());
			item.setIsRecall(sr.readBoolean());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * 发文查询-撤回
	 * 
	 * @return Boolean boo
	 */
	public Boolean getRecall() {
		// The recall outcome is one boolean after skip(4). The default is false.
		Boolean boo = false;
		if (getCommand() == CMD_DISPATCH_RECALL
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			boo = sr.readBoolean();
		}
		return boo;
	}

	/**
	 * Reads the name and content strings first, then the sign table that follows them in the same
	 * stream. The order is fixed by the body layout.
	 */
	public SearchContent getSearchContent() {
		SearchContent sc = null;
		if (getCommand() == CMD_DISPATCH_SEARCH_CONTENT
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			sc = new SearchContent();
			sc.setName(sr.readString());
			sc.setContent(sr.readString());
			sc.setPageData(getSearchContentPageData(sr));
		}
		return sc;
	}

	/**
	 * Continues on the reader left after the name and content, with the same record-count then
	 * row-count header. It has no guard of its own, so it relies on its caller's checks.
	 */
	private PageData getSearchContentPageData(StreamReader sr) {
		PageData pd = new PageData();
		int recordNum = sr.readInt();
		int count = sr.readInt();
		pd.setRecordCount(recordNum);
		for (int i = 0; i < count; i++) {
			Sign item = getSearchContentItem(sr);
			pd.getList().add(item);
		}
		return pd;
	}

	/**
	 * Each sign row is six strings: sender, receiver, send time, receive time, content and
	 * department.
	 */
	private Sign getSearchContentItem(StreamReader sr) {
		Sign item = null;
		try {
			item = new Sign();
			item.setSender(sr.readString());
			item.setReceiver(sr.readString());
			item.setSendTime(sr.readString());
			item.setRecvTime(sr.readString());
			item.setContent(sr.readString());
			item.setDepartment(sr.readString());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * 发文监控列表
	 * 
	 * @return PageData pd
	 */
	public PageData getMonitorList() {
		// Monitor list, paged like the pending and search lists.
		PageData pd = null;
		if (getCommand() == CMD_DISPATCH_MONITOR_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			pd = new PageData();

			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				Dispatch item = getMonitorItem(sr);
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * Monitor rows carry the id (long) and then six strings, ending with state. They have no mode
	 * or priority.
	 */
	private Dispatch getMonitorItem(StreamReader sr) {
		Dispatch item = null;
		try {
			item = new Dispatch();
			item.setDispatchId(sr.readLong());
			item.setDispatchName(sr.readString());
			item.setApplyTime(sr.readString());
			item.setEndTime(sr.readString());
			item.setApplicantName(sr.readString());
			item.setSender(sr.readString());
			item.setState(sr.readString());
		} catch (Exception ex) {
			item = null;
		}
		return item;
	}

	/**
	 * 发文流程-签收
	 * 
	 * @return int res
	 */
	public int getSignReult() {
		// The sign-for result is an int read from offset 0. It stays -1 if the reply does not
		// match.
		int res = -1;
		if (getCommand() == CMD_DISPATCH_SIGN_FOR
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * 发文流程-会签
	 * 
	 * @return int res
	 */
	public int getCounterSignReult() {
		// Countersign result, read the same way as the sign result.
		int res = -1;
		if (getCommand() == CMD_DISPATCH_COUNTERSIGN
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * 发文流程-转发权限配置
	 * 
	 * @return Boolean boo
	 */
	public Boolean getIsAllowTranspond() {
		// Returns whether forwarding is allowed, as a boolean after skip(4). It is false when the
		// reply does not match.
		Boolean boo = false;
		if (getCommand() == CMD_GET_DISPATCH_FORM_STATE_INFO
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			boo = sr.readBoolean();
		}
		return boo;
	}

	/**
	 * 发文流程-转发
	 * 
	 * @return int res
	 */
	public int getTranspondReult() {
		// Transpond result int from the body start. The default is -1.
		int res = -1;
		if (getCommand() == CMD_DISPATCH_TRANSPOND
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * 发文流程-意见列表
	 * 
	 * @return String opinoin
	 */
	public String getOpinion() {
		// The opinion text is one string after skip(4). A non-matching reply gives the empty
		// string, not null.
		String opinoin = "";
		if (getCommand() == CMD_DISPATCH_OPINION
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			opinoin = sr.readString();
		}
		return opinoin;
	}

	/**
	 * 发文流程-督办列表
	 * 
	 * @param type
	 *            列表中数据根据type来取
	 * @return PageData pageData
	 */
	public PageData getSupersiveList(int type) {
		// The mask must equal the one the server used to build the rows, since each set bit adds
		// one field to every row in bit order. For example, 0x13 reads id (long), type (string)
		// and title (string) per row. A 0 mask reads no fields and adds empty maps.
		int fieldMask = type;
		// Unlike the other list parsers, this one returns an empty PageData rather than null when
		// the reply does not match.
		PageData pd = new PageData();
		if (getCommand() == CMD_DISPATCH_SUPERVISE_LIST
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);

			int recordNum = sr.readInt();
			int count = sr.readInt();
			pd.setRecordCount(recordNum);
			for (int i = 0; i < count; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				// The checks run from the lowest bit upward. Reordering them would read the fields
				// out of step with the stream.
				if ((fieldMask & 0x01) != 0) {
					item.put("id", sr.readLong());
				}
				if ((fieldMask & 0x02) != 0) {
					String type_ = sr.readString();
					item.put("type", type_);
				}
				if ((fieldMask & 0x04) != 0) {
					item.put("fileNum", sr.readString());
				}
				if ((fieldMask & 0x08) != 0) {
					item.put("sendDepartment", sr.readString());
				}
				if ((fieldMask & 0x10) != 0) {
					item.put("title", sr.readString());
				}
				if ((fieldMask & 0x20) != 0) {
					item.put("applyDepartment", sr.readString());
				}
				if ((fieldMask & 0x40) != 0) {
					item.put("applyUserId", sr.readInt());
				}
				if ((fieldMask & 0x80) != 0) {
					item.put("applyUserName", sr.readString());
				}
				if ((fieldMask & 0x100) != 0) {
					item.put("transactorId", sr.readInt());
				}
				if ((fieldMask & 0x200) != 0) {
					item.put("transactorName", sr.readString());
				}
				if ((fieldMask & 0x400) != 0) {
					item.put("state", sr.readInt());
				}
				if ((fieldMask & 0x800) != 0) {
					item.put("search_state", sr.readInt());
				}
				if ((fieldMask & 0x1000) != 0) {
					item.put("applyTime", sr.readString());
				}
				if ((fieldMask & 0x2000) != 0) {
					item.put("other", sr.readString());
				}
				if ((fieldMask & 0x4000) != 0) {
					item.put("priority", sr.readInt());
				}
				pd.getList().add(item);
			}
		}
		return pd;
	}

	/**
	 * 发文流程-催办
	 * 
	 * @return int res
	 */
	public int getUrgeReult() {
		int res = -1;
		if (getCommand() == CMD_DISPATCH_URGE
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * 发文流程-办结
	 * 
	 * @return int res
	 */
	public int getFinishReult() {
		int res = -1;
		if (getCommand() == CMD_DISPATCH_FINISH
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * 发文流程-下一步操作人员
	 * 
	 * @return Transactor t
	 */
	public Transactor getNodeInfo(int type) {
		// A non-matching reply still returns an empty Transactor rather than null.
		Transactor t = new Transactor();
		if (getCommand() == CMD_DISPATCH_GET_NODE_INFO
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// The transactor count is always read, even when bit 0x01 is clear. In that case the
			// listed transactors are skipped, so the stream is only in step if the server sent
			// none.
			int transactorCount = sr.readInt();
			ArrayList<HashMap<String, Object>> transactors = new ArrayList<HashMap<String, Object>>();
			int applyId = 0;
			String applyName = "";
			// With type 3, all transactor id/name pairs are read first and then the applicant id
			// and name. With type 2, only the applicant is read, right after the count.
			if ((type & 0x01) != 0) {
				for (int i = 0; i < transactorCount; i++) {
					HashMap<String, Object> transactor_ = new HashMap<String, Object>();
					transactor_.put("transactorId", sr.readInt());
					transactor_.put("transactorName", sr.readString());
					transactors.add(transactor_);
				}
			}
			if ((type & 0x02) != 0) {
				// 申请人id
				applyId = sr.readInt();
				// 申请人name
				applyName = sr.readString();
			}
			// The unset parts keep their defaults: an empty list, applicant id 0 and an empty
			// name.
			t.setLastTransactors(transactors);
			t.setApplyUserId(applyId);
			t.setApplyUserName(applyName);
		}
		return t;
	}

	// 是否是默认用户
	boolean default_user;

	/**
	 * Meaningful only after getSystemConfig(5) has parsed a reply, since that is the one place the
	 * flag is set.
	 */
	public boolean isDefault_user() {
		return default_user;
	}

	public void setDefault_user(boolean default_user) {
		this.default_user = default_user;
	}

	/**
	 * 获取发文默认配置，主送和抄送默认除自己外 所有部门的人员列表
	 * 
	 * @param type
	 *            标记值
	 * @return ArrayList<HashMap<String, Object>> transactors
	 */
	public ArrayList<HashMap<String, Object>> getSystemConfig(int type) {
		// Only type 5 and type 2 parse anything. Any other type returns an empty list.
		ArrayList<HashMap<String, Object>> transactors = new ArrayList<HashMap<String, Object>>();
		if (getCommand() == CMD_DISPATCH_GET_SYSTEM_CONFIG
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);

			// Type 5 reads a count, that many userId/userName pairs, then a boolean stored through
			// setDefault_user as side effect.
			if (type == 5) {
				transactors.clear();
				int transactorCount = sr.readInt();
				for (int i = 0; i < transactorCount; i++) {
					HashMap<String, Object> transactor_ = new HashMap<String, Object>();
					transactor_.put("userId", sr.readInt());
					transactor_.put("userName", sr.readString());
					transactors.add(transactor_);
				}
				boolean boo = sr.readBoolean();
				this.setDefault_user(boo);
			}

			// Type 2 reads the same user pairs without the trailing flag.
			if (type == 2) {
				transactors.clear();
				int transactorCount = sr.readInt();
				for (int i = 0; i < transactorCount; i++) {
					HashMap<String, Object> transactor_ = new HashMap<String, Object>();
					transactor_.put("userId", sr.readInt());
					transactor_.put("userName", sr.readString());
					transactors.add(transactor_);
				}
			}

		}
		return transactors;
	}

	/**
	 * 接收工作流发送过来的待办任务,即默认流程
	 * 
	 * @return int res 结果
	 */
	public int getAcceptWorkReult() {
		// The accept-work result is an int from offset 0, or -1 if the reply does not match.
		int res = -1;
		if (getCommand() == CMD_DISPATCH_ACCEPT_WORK
				&& getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			res = sr.readInt();
		}
		return res;
	}

	/**
	 * Writes the stock code bytes, then the fields this command code needs, stores them as the
	 * body and lets DataCommand.toByteArray frame the result. Any exception, such as a missing
	 * item or an attachment index past the array, makes it return null.
	 */
	@Override
	public byte[] toByteArray() {
		byte[] buffer = null;
		try {
			StreamWriter writer = new StreamWriter();
			// The stock code bytes come first for every command, before any command-specific
			// field.
			writer.write(getStockCodeByte());
			if (getCommand() == CMD_DISPATCH_APPLY_LIST) {
				writer.writeInt(getIdInt());
			}
			// Attachments are written as a count followed by name and file pairs, with name i
			// before the file at path i.
			if (getCommand() == CMD_DISPATCH_APPLY_SUBMIT) {
				writer.writeLong(item.getTypeId());
				writer.writeInt(item.getPriority());
				writer.writeInt(item.getMode());
				writer.writeInt(item.getDepartmentId());
				writer.writeInt(item.getJobId());
				writer.writeString(item.getSendDepartment());
				writer.writeString(item.getFileNum());
				writer.writeString(item.getDispatchName());
				writer.writeString(item.getReceiveDep());
				writer.writeString(item.getContent());
				writer.writeInt(item.getTransactorId());
				writer.writeBoolean(item.getIsMessageHint());
				writer.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}
			// Same layout as the single submit, except that a transactor id list string takes the
			// place of one transactor id and the hint flag, just before the attachment count.
			if (getCommand() == CMD_DISPATCH_SEND_STRAIGHT) {
				writer.writeLong(item.getTypeId());
				writer.writeInt(item.getPriority());
				writer.writeInt(item.getMode());
				writer.writeInt(item.getDepartmentId());
				writer.writeInt(item.getJobId());
				writer.writeString(item.getSendDepartment());
				writer.writeString(item.getFileNum());
				writer.writeString(item.getDispatchName());
				writer.writeString(item.getReceiveDep());
				writer.writeString(item.getContent());
				writer.writeString(item.getTransactorIdList());
				writer.writeInt(attachmentNum);
				System.out.println("content--->" + item.getContent());
				for (int i = 0; i < attachmentNum; i++) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}
			// The three list commands share a request of page size then page number.
			if (getCommand() == CMD_DISPATCH_PENDING_LIST
					|| getCommand() == CMD_DISPATCH_SEARCH_LIST
					|| getCommand() == CMD_DISPATCH_MONITOR_LIST) {
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
			}
			if (getCommand() == CMD_DISPATCH_PENDING_CONTENT) {
				writer.writeLong(getId());
			}
			// Pending handling sends the dispatch id and node first, then mode, action, opinion,
			// transactor view and id list, the hint flag and the attachments.
			if (getCommand() == CMD_DISPATCH_PENDING_INFO) {
				writer.writeLong(item.getDispatchId());
				writer.writeLong(item.getNode());
				writer.writeInt(item.getMode());
				writer.writeInt(item.getExecAction());
				writer.writeString(item.getOpinion());
				writer.writeInt(item.getTransactorView());
				writer.writeString(item.getTransactorIdList());
				writer.writeBoolean(item.getIsMessageHint());
				writer.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}
			if (getCommand() == CMD_DISPATCH_PROCESS_LIST) {
				writer.writeLong(getId());
			}
			if (getCommand() == CMD_DISPATCH_ATTACHMENT_LIST) {
				writer.writeLong(getId());
			}
			if (getCommand() == CMD_DISPATCH_RECALL) {
				writer.writeLong(getId());
			}
			if (getCommand() == CMD_DISPATCH_SEARCH_CONTENT) {
				writer.writeLong(getId());
			}
			// Sign-for sends the dispatch id, auditing text and opinion, then attachments. It
			// carries no hint flag.
			if (getCommand() == CMD_DISPATCH_SIGN_FOR) {
				writer.writeLong(item.getDispatchId());
				writer.writeString(item.getAuditing());
				writer.writeString(item.getOpinion());
				writer.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}
			if (getCommand() == CMD_DISPATCH_COUNTERSIGN) {
				writer.writeLong(item.getNode());
				writer.writeString(item.getOpinion());
				writer.writeBoolean(item.getIsMessageHint());
				writer.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}
			if (getCommand() == CMD_GET_DISPATCH_FORM_STATE_INFO) {
				writer.writeLong(getId());
			}
			// Two separate ints come from getIdInt and getIdInt2, in that order.
			if (getCommand() == CMD_GET_SEND_DEPARTMENT_LIST) {
				writer.writeInt(getIdInt());
				writer.writeInt(getIdInt2());
			}
			if (getCommand() == CMD_DISPATCH_TRANSPOND) {
				writer.writeLong(item.getDispatchId());
				writer.writeString(item.getTransactorIdList());
				writer.writeString(item.getOpinion());
				writer.writeBoolean(item.getIsMessageHint());
			}
			if (getCommand() == CMD_DISPATCH_OPINION) {
				writer.writeLong(getId());
				writer.writeInt(getIdInt());
			}
			if (getCommand() == CMD_DISPATCH_GET_NODE_INFO) {
				writer.writeLong(getId());
				writer.writeInt(getIdInt());
			}
			if (getCommand() == CMD_DISPATCH_GET_SYSTEM_CONFIG) {
				writer.writeInt(getIdInt());
			}
			// The supervise list adds an int after the paging values. Its reply is read by
			// getSupersiveList with a caller-chosen mask.
			if (getCommand() == CMD_DISPATCH_SUPERVISE_LIST) {
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeInt(getIdInt());
			}
			if (getCommand() == CMD_DISPATCH_URGE
					|| getCommand() == CMD_DISPATCH_FINISH) {
				writer.writeLong(getId());
				writer.writeInt(getIdInt());
			}
			// Accept-work writes the int before the long, the reverse of the urge, finish, opinion
			// and node-info commands.
			if (getCommand() == CMD_DISPATCH_ACCEPT_WORK) {
				writer.writeInt(getIdInt());
				writer.writeLong(getId());
			}

			// The body must be set before calling super.toByteArray, which builds the final bytes
			// from it.
			super.setBody(writer.toByteArray());
			buffer = super.toByteArray();
		} catch (Exception ex) {
		}
		return buffer;
	}
}
