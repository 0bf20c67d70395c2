/*
 * Builds the request bodies and parses the reply bodies for cooperation-task commands, all in one
 * object. Callers set the request fields, and the command code inherited from the base command
 * decides which layout toByteArray writes. On a reply, the parse method for that code reads the
 * body, but only when the command matches, the command type is 2 and a body is present. Otherwise
 * it returns null, -1 or false. Every reply body starts with a 4-byte prefix that is skipped, and
 * the rest is read in strict sequence, so the read order must match the sender's layout exactly.
 */
package com.selritia.oa_school.command.cooperation;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.cooperation.Attachment;
import com.selritia.oa_school.datamodel.cooperation.Cooperation;
import com.selritia.oa_school.datamodel.cooperation.CooperationType;
import com.selritia.oa_school.datamodel.cooperation.Member;
import com.selritia.oa_school.datamodel.cooperation.Priority;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 协作命令
 */
public class CooperationCommand extends DataCommand {

	private final String tag = "cooperation";
	/**
	 * Each code picks the request layout in toByteArray and is also checked by the matching parse
	 * method before it touches a reply body.
	 */
	public final static int CMD_COOPERATION_LIST = 22401;// 协作任务列表
	public final static int CMD_COOPERATION_DETAIL = 22402;// 协作任务详情
	public final static int CMD_COOPERATION_APPLY_SUBMIT = 22403;// 提交协作任务
	public final static int CMD_GET_COOPERATION_TYPE_LIST = 22404;// 协作任务类型列表
	public final static int CMD_GET_COOPERATION_PRIORITY_LIST = 22405;// 协作任务优先级别列表
	public final static int CMD_GET_COOPERATION_MEMBER_LIST = 22406;// 协作任务参与人反馈信息
	public final static int CMD_OPINION_SUBMIT = 22407;// 意见反馈
	public final static int CMD_ISACCEPT = 22408;// 是否接收
	public final static int CMD_ACCEPT = 22409;// 是否接收参与协作

	/**
	 * Written as the third int of the list request. getMemberList takes its own bit-mask parameter
	 * and does not read this field.
	 */
	private int requestType;
	private long cooperationId;
	private String title;
	private String type;
	private String chief;
	private String actor;
	private String cooperationStatus;
	private String memberStatus;
	private String startTime;
	private String endTime;
	private String priority;
	private String content;
	/**
	 * Number of entries, from index 0 upward, that toByteArray takes from fileNameArray and
	 * pathArray for submit and opinion requests. A value larger than those arrays throws inside
	 * toByteArray, which then returns null.
	 */
	private int attachmentNum;
	private String member;
	private String memberAcceptTime;
	private String memberFinishTime;
	private String memberOpinion;
	private int typeId;
	private int priorityId;
	private int pageNum;
	private int pageSize;
	private int finishType;
	private int checkType;
	private int timeoutType;
	private boolean canView;
	private boolean sendMsg;

	/**
	 * Each is sent as one string in the submit request; how the ids inside are joined is up to the
	 * caller.
	 */
	private String chiefIds;
	private String actorIds;

	public CooperationCommand() {
	}

	public CooperationCommand(BaseCommand other) {
		super(other);
	}

	public boolean isSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(boolean sendMsg) {
		this.sendMsg = sendMsg;
	}

	public boolean isCanView() {
		return canView;
	}

	public void setCanView(boolean canView) {
		this.canView = canView;
	}

	public String getChiefIds() {
		return chiefIds;
	}

	public void setChiefIds(String chiefIds) {
		this.chiefIds = chiefIds;
	}

	public String getActorIds() {
		return actorIds;
	}

	public void setActorIds(String actorIds) {
		this.actorIds = actorIds;
	}

	public int getTimeoutType() {
		return timeoutType;
	}

	public void setTimeoutType(int timeoutType) {
		this.timeoutType = timeoutType;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public long getCooperationId() {
		return cooperationId;
	}

	public void setCooperationId(long cooperationId) {
		this.cooperationId = cooperationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChief() {
		return chief;
	}

	public void setChief(String chief) {
		this.chief = chief;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getCooperationStatus() {
		return cooperationStatus;
	}

	public void setCooperationStatus(String cooperationStatus) {
		this.cooperationStatus = cooperationStatus;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	/**
	 * Both arrays are sized by Global.attachmentNum and share indexes: fileNameArray[i] is the
	 * name sent for the file at pathArray[i].
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];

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
	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getMemberAcceptTime() {
		return memberAcceptTime;
	}

	public void setMemberAcceptTime(String memberAcceptTime) {
		this.memberAcceptTime = memberAcceptTime;
	}

	public String getMemberFinishTime() {
		return memberFinishTime;
	}

	public void setMemberFinishTime(String memberFinishTime) {
		this.memberFinishTime = memberFinishTime;
	}

	public String getMemberOpinion() {
		return memberOpinion;
	}

	public void setMemberOpinion(String memberOpinion) {
		this.memberOpinion = memberOpinion;
	}

	/**
	 * Widens the int field to long; the setter still takes an int.
	 */
	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	/**
	 * Like getTypeId, this returns the int field widened to long.
	 */
	public long getPriorityId() {
		return priorityId;
	}

	public void setPriorityId(int priorityId) {
		this.priorityId = priorityId;
	}

	public int getFinishType() {
		return finishType;
	}

	public void setFinishType(int finishType) {
		this.finishType = finishType;
	}

	/**
	 * The reply holds a total row count followed by the number of items in this page. recordCount
	 * gets the total, not the page size: with rowCount 45 and count 10, recordCount is 45 and the
	 * list holds 10 items.
	 */
	public PageData getCooperationList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_COOPERATION_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			// Every parser skips these 4 bytes before reading any payload.
			sr.skip(4);// stockCode
			int rowCount = sr.readInt();
			int count = sr.readInt();
			pageData.setRecordCount(rowCount);
			for (int i = 0; i < count; i++) {
				// On a read failure getCooperationItem returns null, and that null is added to the
				// list as is.
				Cooperation cooperation = getCooperationItem(sr);
				pageData.getList().add(cooperation);
			}
		}
		return pageData;
	}

	/**
	 * Reads one list row as a long id followed by eight strings in this exact order. Any exception
	 * drops the partly filled object and yields null.
	 */
	private Cooperation getCooperationItem(StreamReader sr) {
		Cooperation cooperation = null;
		try {
			cooperation = new Cooperation();
			cooperation.setCooperationId(sr.readLong());
			cooperation.setTitle(sr.readString());
			cooperation.setType(sr.readString());
			cooperation.setChief(sr.readString());
			cooperation.setActor(sr.readString());
			cooperation.setCooperationStatus(sr.readString());
			cooperation.setMemberStatus(sr.readString());
			cooperation.setStartTime(sr.readString());
			cooperation.setEndTime(sr.readString());
		} catch (Exception exception) {
			return null;
		}
		return cooperation;
	}

	/**
	 * The detail layout is ten strings, then an int attachment count, then name/path pairs. It
	 * carries no id, so cooperationId is left unset, and read exceptions are not caught here.
	 */
	public Cooperation getDetail() {
		Cooperation mCooperation = null;
		if (this.getCommand() == CMD_COOPERATION_DETAIL
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			mCooperation = new Cooperation();
			mCooperation.setTitle(sr.readString());
			mCooperation.setType(sr.readString());
			mCooperation.setPriority(sr.readString());
			mCooperation.setChief(sr.readString());
			mCooperation.setActor(sr.readString());
			mCooperation.setCooperationStatus(sr.readString());
			mCooperation.setMemberStatus(sr.readString());
			mCooperation.setStartTime(sr.readString());
			mCooperation.setEndTime(sr.readString());
			mCooperation.setContent(sr.readString());
			// A count of 0 still produces an empty list rather than null. Each attachment is read
			// as its name first, then its path.
			int recordNum = sr.readInt();
			List<Attachment> attachmentList = new ArrayList<Attachment>();
			for (int i = 0; i < recordNum; i++) {
				Attachment attachment = new Attachment();
				attachment.setAttachmentName(sr.readString());
				attachment.setAttachmentPath(sr.readString());
				attachmentList.add(attachment);
			}
			mCooperation.setAttachments(attachmentList);
		}
		return mCooperation;
	}

	/**
	 * Returns -1 when the reply does not match; otherwise it returns the long that follows the
	 * prefix.
	 */
	public long getApplySubmit() {
		long cooperationId = -1;
		if (this.getCommand() == CMD_COOPERATION_APPLY_SUBMIT
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			cooperationId = sr.readLong();
		}
		return cooperationId;
	}

	/**
	 * A single count serves both as recordCount and as the number of type records read.
	 */
	public PageData getCooperationTypeList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_GET_COOPERATION_TYPE_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			int count = sr.readInt();
			pageData.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				CooperationType ct = getCooperationType(sr);
				pageData.getList().add(ct);
			}
		}
		return pageData;
	}

	/**
	 * Each type record is an int id followed by a string name.
	 */
	private CooperationType getCooperationType(StreamReader sr) {
		CooperationType cooperationType = new CooperationType();
		cooperationType.setTypeId(sr.readInt());
		cooperationType.setTypeName(sr.readString());
		return cooperationType;
	}

	/**
	 * Same shape as the type list: one count, then records of an int id and a string name.
	 */
	public PageData getPriorityList() {
		PageData pageData = null;
		if (this.getCommand() == CMD_GET_COOPERATION_PRIORITY_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			int recordNum = sr.readInt();
			pageData.setRecordCount(recordNum);
			for (int i = 0; i < recordNum; i++) {
				Priority priority = getPriority(sr);
				pageData.getList().add(priority);
			}
		}
		return pageData;
	}

	private Priority getPriority(StreamReader sr) {
		Priority priority = new Priority();
		priority.setId(sr.readInt());
		priority.setName(sr.readString());
		return priority;
	}

	/**
	 * The requestType bits decide which fields each member record contains, so the mask must match
	 * the one the reply was built for, or later reads fall out of step. The request in toByteArray
	 * sends 63, with all six bits set. With mask 0x03, each record is read as just a name and a
	 * status.
	 */
	public PageData getMemberList(int requestType) {
		PageData pageData = null;
		if (this.getCommand() == CMD_GET_COOPERATION_MEMBER_LIST
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			pageData = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			int recordNum = sr.readInt();
			pageData.setRecordCount(recordNum);
			for (int i = 0; i < recordNum; i++) {
				Member member = new Member();
				// Bits are tested in ascending order, 0x01 through 0x20, which is the order the
				// fields appear inside each record.
				if ((requestType & 0x01) != 0) {
					member.setName(sr.readString());
				}
				if ((requestType & 0x02) != 0) {
					member.setMemberStatus(sr.readString());
				}
				if ((requestType & 0x04) != 0) {
					member.setMemberAcceptTime(sr.readString());
				}
				if ((requestType & 0x08) != 0) {
					member.setMemberFinishTime(sr.readString());
				}
				if ((requestType & 0x10) != 0) {
					member.setMemberOpinion(sr.readString());
				}
				// When bit 0x20 is set, an int count comes next, followed by that many name/path
				// pairs. The count is also stored on the member.
				if ((requestType & 0x20) != 0) {
					int count = sr.readInt();
					member.setAttachmentNum(count);
					List<Attachment> attachmentList = new ArrayList<Attachment>();
					for (int j = 0; j < count; j++) {
						Attachment attachment = new Attachment();
						attachment.setAttachmentName(sr.readString());
						attachment.setAttachmentPath(sr.readString());
						attachmentList.add(attachment);
					}
					member.setAttachments(attachmentList);
				}
				pageData.getList().add(member);
			}
		}
		return pageData;
	}

	/**
	 * Reads one member in the same order getMemberList uses when all six bits (mask 63) are set.
	 */
	private Member getMember(StreamReader sr) {
		Member member = new Member();
		member.setName(sr.readString());
		member.setMemberStatus(sr.readString());
		member.setMemberAcceptTime(sr.readString());
		member.setMemberFinishTime(sr.readString());
		member.setMemberOpinion(sr.readString());
		int recordNum = sr.readInt();
		member.setAttachmentNum(recordNum);
		List<Attachment> attachmentList = new ArrayList<Attachment>();
		for (int i = 0; i < recordNum; i++) {
			Attachment attachment = new Attachment();
			attachment.setAttachmentName(sr.readString());
			attachment.setAttachmentPath(sr.readString());
			attachmentList.add(attachment);
		}
		member.setAttachments(attachmentList);
		return member;
	}

	/**
	 * Returns false both when the reply says false and when the reply does not match this command.
	 */
	public boolean getOpinionSubmit() {
		boolean flag = false;
		if (this.getCommand() == CMD_OPINION_SUBMIT
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			flag = sr.readBoolean();
		}
		return flag;
	}

	/**
	 * Same pattern as getOpinionSubmit: false unless a matching reply carries true.
	 */
	public boolean getIsAccept() {
		boolean flag = false;
		if (this.getCommand() == CMD_ISACCEPT
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			flag = sr.readBoolean();
		}
		return flag;
	}

	/**
	 * Same pattern again, gated on CMD_ACCEPT.
	 */
	public boolean getAccept() {
		boolean flag = false;
		if (this.getCommand() == CMD_ACCEPT
				&& this.getCommandType() == 2
				&& this.getBody() != null) {
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);// stockCode
			flag = sr.readBoolean();
		}
		return flag;
	}

	/**
	 * The stock code bytes are written first, then the fields for the current command. The result
	 * becomes the body, and the base class frames the message. Any exception returns null, and a
	 * command code not listed here produces a body with only the stock code bytes.
	 */
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(this.getStockCodeByte());
			switch (this.getCommand()) {
			case CMD_COOPERATION_LIST:// 协作任务列表
				// Written as pageSize, pageNum, requestType and title, followed by a fixed
				// constant that does not depend on any field.
				sw.writeInt(pageSize);
				sw.writeInt(pageNum);
				sw.writeInt(requestType);
				sw.writeString(title);
				sw.writeInt(511);
				break;
			case CMD_COOPERATION_DETAIL:// 协作任务详情
				// The detail request is the id plus a fixed constant.
				sw.writeLong(cooperationId);
				sw.writeInt(2047);
				break;
			case CMD_COOPERATION_APPLY_SUBMIT:// 提交协作任务
				// The field order here is the wire layout, so reordering these writes changes what
				// the receiver reads.
				sw.writeLong(cooperationId);
				sw.writeInt(typeId);
				sw.writeInt(priorityId);
				sw.writeString(startTime);
				sw.writeString(endTime);
				sw.writeInt(finishType);
				sw.writeInt(checkType);
				sw.writeInt(timeoutType);
				sw.writeString(title);
				sw.writeString(content);
				sw.writeString(chiefIds);
				sw.writeString(actorIds);
				sw.writeBoolean(canView);
				sw.writeBoolean(sendMsg);
				// The count goes first, then for each index a file name string followed by
				// writeFile for that path.
				sw.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					sw.writeString(this.getFileNameArray()[i]);
					sw.writeFile(pathArray[i]);
				}
				break;
			case CMD_GET_COOPERATION_TYPE_LIST:// 协作任务类型列表
				// The type-list and priority-list requests each send only the fixed value 3 after
				// the stock code.
				sw.writeInt(3);
				break;
			case CMD_GET_COOPERATION_PRIORITY_LIST:// 协作任务优先级别列表
				sw.writeInt(3);
				break;
			case CMD_GET_COOPERATION_MEMBER_LIST:// 协作任务参与人反馈信息
				sw.writeLong(cooperationId);
				// 63 sets bits 0x01 through 0x20, the six flags getMemberList tests, so a reply to
				// this request should be parsed with getMemberList(63).
				sw.writeInt(63);
				break;
			case CMD_OPINION_SUBMIT:// 意见反馈
				sw.writeLong(cooperationId);
				// The opinion request is the id, the opinion text, then the count and file pairs
				// in the same form as the submit request.
				sw.writeString(memberOpinion);
				sw.writeInt(attachmentNum);
				for (int i = 0; i < attachmentNum; i++) {
					sw.writeString(this.getFileNameArray()[i]);
					sw.writeFile(pathArray[i]);
				}
				break;
			case CMD_ISACCEPT:// 是否接收
				sw.writeLong(cooperationId);
				break;
			// CMD_ACCEPT sends the same body as CMD_ISACCEPT: just the cooperation id.
			case CMD_ACCEPT:// 是否接收
				sw.writeLong(cooperationId);
				break;
			}
			// This replaces the object's body, so any reply body held by the same instance is
			// overwritten and must be parsed before serializing again.
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}
}
