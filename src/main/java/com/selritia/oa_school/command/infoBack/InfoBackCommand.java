/*
 * Serializes requests and parses replies for the citizen-mailbox command family: listing received
 * items, reading one, sending a new one with file attachments, listing and posting replies, and
 * listing sent items. Callers set the command code and the relevant fields, then call toByteArray
 * to get the framed request. Once the reply is loaded, they call the parser that matches the same
 * code. Every parser first checks the command code, a command type of 2 and a non-null body, and
 * otherwise returns its default (null, false, -1 or the stored item). The list parsers share one
 * pattern: skip four bytes, read counts, then hand each record to a private reader for that
 * layout.
 */
package com.selritia.oa_school.command.infoBack;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.datamodel.infoBack.InfobackAttachment;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 市民信箱命令
 * 
 */
public class InfoBackCommand extends DataCommand {

	public final static int CMD_INFOBACK_LIST = 0x456;
	public final static int CMD_INFOBACK_GET = 0x457;
	public final static int CMD_INFOBACK_UPDATE = 0x458;

	public final static int CMD_INFOBACK_GET_REPLY_LIST = 0x86A;
	public final static int CMD_INFOBACK_REPLY = 0x86B;

	public final static int CMD_INFOBACK_GET_SEND_LIST = 0x86C;

	private final String tag = "infoBack";

	/********************************************************/
	/***************** 调接口辅助字段 **************************/
	/********************************************************/
	/** 上传文件的个数 */
	private int attachmentNum;
	/** 上传文件的路径 */
	private String[] pathArray;
	/** 关联文件名 */
	private String[] fileNameArray;

	/********************************************************/
	/******************** 调接口字段 ***************************/
	/********************************************************/
	/** 市民信箱 */
	private InfoBack item;
	/** 接收者列表 */
	private String receiverList;
	/** 部门列表 */
	private String departmentList;
	/** 主题 */
	private String topic;
	/** 正文 */
	private String content;

	public InfoBackCommand() {
		// Both constructors size the path and file-name arrays to Global.attachmentNum. That
		// length caps how many attachments toByteArray can index unless callers replace the
		// arrays.
		this.pathArray = new String[Global.attachmentNum];
		this.fileNameArray = new String[Global.attachmentNum];
	}

	public InfoBackCommand(BaseCommand cmd) {
		super(cmd);
		this.pathArray = new String[Global.attachmentNum];
		this.fileNameArray = new String[Global.attachmentNum];
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	/**
	 * 上传文件的个数
	 * 
	 * @param attachmentNum
	 */
	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	/**
	 * 设置上传文件的路径
	 * 
	 * @param pathArray
	 */
	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	/**
	 * 设置关联文件名
	 * 
	 * @param fileNameArray
	 */
	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(String departmentList) {
		this.departmentList = departmentList;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setItem(InfoBack item) {
		this.item = item;
	}

	public InfoBack getItem() {
		// Returns the item given to setItem, unless this command holds a CMD_INFOBACK_GET reply;
		// in that case it returns a freshly parsed InfoBack instead.
		InfoBack result = item;
		if (getCommand() == CMD_INFOBACK_GET && getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			result = new InfoBack();
			result.setSenderId(sr.readInt());
			result.setSenderName(sr.readString());
			result.setTopic(sr.readString());
			result.setContent(sr.readString());
			result.setSendTime(sr.readString());
			// An attachment count followed by that many name/path string pairs. A count of 0
			// yields an empty list, not null.
			int count = sr.readInt();
			List<InfobackAttachment> infobackAttachments = new ArrayList<InfobackAttachment>();
			InfobackAttachment attachment;
			for (int i = 0; i < count; i++) {
				attachment = new InfobackAttachment();
				attachment.setAttName(sr.readString());
				attachment.setAttPaht(sr.readString());
				infobackAttachments.add(attachment);
			}
			result.setAttachments(infobackAttachments);
		}
		return result;
	}

	/**
	 * 获取发送结果
	 * 
	 * @return 发送结果
	 */
	public boolean getSendResult() {
		boolean res = false;
		if (getCommand() == CMD_INFOBACK_UPDATE && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// False is returned both for a failed send and for a command that is not a
			// CMD_INFOBACK_UPDATE reply.
			res = sr.readBoolean();
		}
		return res;
	}

	public PageData getList() {
		PageData result = null;
		if (getCommand() == CMD_INFOBACK_LIST && getCommandType() == 2 && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int pageCount = sr.readInt();
			// Only this second int bounds the loop; the first is kept through setRecordCount.
			int infoBackNum = sr.readInt();
			result.setRecordCount(pageCount);

			for (int i = 0; i < infoBackNum; i++) {
				// Resolves to the private getItem(StreamReader) overload, not the public
				// getItem(). A record that throws is added as null.
				InfoBack item = getItem(sr);
				result.getList().add(item);
			}
		}
		return result;
	}

	/**
	 * 解析单个InfoBack元素
	 * 
	 * @param sr StreamReader
	 * @return {@link InfoBack}
	 */
	private InfoBack getItem(StreamReader sr) {
		InfoBack item = null;
		try {
			item = new InfoBack();
			// Received-list record: a long id, an int type, then sender name, topic and send time
			// strings.
			item.setInfoBackId(sr.readLong());
			item.setType(sr.readInt());
			item.setSenderName(sr.readString());
			item.setTopic(sr.readString());
			item.setSendTime(sr.readString());
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	public PageData getReplyList() {
		PageData result = null;
		if (getCommand() == CMD_INFOBACK_GET_REPLY_LIST && getCommandType() == 2 && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// The reply list carries a single count, used both as the record count and as the loop
			// bound; for example, 3 reads three reply records.
			int recordCount = sr.readInt();
			result.setRecordCount(recordCount);

			for (int i = 0; i < recordCount; i++) {
				InfoBack item = getReplyItem(sr);
				result.getList().add(item);
			}
		}
		return result;
	}

	/**
	 * 解析单个InfoBack元素（用于获取回复的）
	 * 
	 * @param sr StreamReader
	 * @return {@link InfoBack}
	 */
	private InfoBack getReplyItem(StreamReader sr) {
		InfoBack item = null;
		try {
			item = new InfoBack();
			// Reply record: an int sender id, then sender name, content and send time strings.
			item.setSenderId(sr.readInt());
			item.setSenderName(sr.readString());
			item.setContent(sr.readString());
			item.setSendTime(sr.readString());
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	public int getReplyResult() {
		int result = -1;
		if (getCommand() == CMD_INFOBACK_REPLY && getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			// Reads the first int of the body directly with no skip. -1 means the reply did not
			// match.
			result = sr.readInt();
		}
		return result;
	}

	public PageData getSendList() {
		PageData result = null;
		if (getCommand() == CMD_INFOBACK_GET_SEND_LIST && getCommandType() == 2 && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int pageCount = sr.readInt();
			int infoBackNum = sr.readInt();
			result.setRecordCount(pageCount);

			for (int i = 0; i < infoBackNum; i++) {
				// Sent-list records go through getSendItem, whose layout carries a state string in
				// place of type and sender name.
				InfoBack item = getSendItem(sr);
				result.getList().add(item);
			}
		}
		return result;
	}

	/**
	 * 解析单个InfoBack元素
	 * 
	 * @param sr StreamReader
	 * @return {@link InfoBack}
	 */
	private InfoBack getSendItem(StreamReader sr) {
		InfoBack item = null;
		try {
			item = new InfoBack();
			// Sent-list record: a long id, then state, topic and send time strings.
			item.setInfoBackId(sr.readLong());
			item.setState(sr.readString());
			item.setTopic(sr.readString());
			item.setSendTime(sr.readString());
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	@Override
	public byte[] toByteArray() {
		byte[] bytes = null;
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());// 股票代码
			// Both paged lists send the page size and then the page number after the leading
			// bytes.
			if (getCommand() == CMD_INFOBACK_LIST || getCommand() == CMD_INFOBACK_GET_SEND_LIST) {
				sw.writeInt(getPageSize());// 每页数量
				sw.writeInt(getPageNum());// 当前页号
			}

			if (getCommand() == CMD_INFOBACK_GET) {
				sw.writeLong(getId());
			}

			if (getCommand() == CMD_INFOBACK_UPDATE) {

				// Receiver list, department list, topic and content are taken from item, not from
				// this command's own fields of the same names, so item must be set before
				// serializing.
				sw.writeString(item.getReceiverList());// 接收者ID列表
				sw.writeString(item.getDepartmentList());// 部门列表
				sw.writeString(item.getTopic());// 主题
				sw.writeString(item.getContent());// 正文
				sw.writeInt(attachmentNum);// 上传文件的个数
				// Each attachment is a file name followed by the file written by writeFile; for
				// example, attachmentNum 2 writes name0, file0, name1, file1. attachmentNum must
				// not exceed either array's length, or indexing throws and toByteArray returns
				// null.
				for (int i = 0; i < attachmentNum; i++) {// 附件的个数
					sw.writeString(getFileNameArray()[i]);
					sw.writeFile(pathArray[i]);
				}
			}
			// id
			if (getCommand() == CMD_INFOBACK_GET_REPLY_LIST) {
				sw.writeLong(getId());
			}

			//回复市民信箱
			if (getCommand() == CMD_INFOBACK_REPLY) {
				// Reply request: the target id, the isOpen flag and the reply text, all taken from
				// item.
				sw.writeLong(item.getInfoBackId());
				sw.writeBoolean(item.isOpen());
				sw.writeString(item.getContent());
			}

			super.setBody(sw.toByteArray());
			// Any exception while building leaves bytes null, so callers must check the result for
			// null.
			bytes = super.toByteArray();
		} catch (Exception e) {
		}
		return bytes;
	}

}
