/*
 * Serializes requests and parses replies for mail commands: paged inbox/outbox listing, reading
 * one mail, sending or forwarding with attachments, deleting, fetching related users, and
 * per-recipient read status with an urge action. toByteArray writes the leading bytes, then one
 * command's fields chosen by an if/else chain, and hands the body to the superclass. After the
 * reply is loaded, the caller picks the parser for the same command code. Each parser acts only
 * when the code matches, the command type is 2 and a body exists, and otherwise returns its
 * default. The read-detail reply changes shape, so its parser takes a bit flag that decides which
 * fields are read.
 */
package com.selritia.oa_school.command.mail;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.datamodel.mail.RelatedPersonnel;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.HashMap;

/**
 * 邮件命令辅助类
 * 
 */
public class MailCommand extends DataCommand
{
	/**
	 * 邮箱列表
	 */
	public static final int CMD_MAIL_LIST = 0x451;
	/**
	 * 根据ID获取邮件信息
	 */
	public static final int CMD_MAIL_GET = 0x452;
	/**
	 * 发送邮件
	 */
	public static final int CMD_MAIL_SEND = 0x453;
	/**
	 * 删除邮件
	 */
	public static final int CMD_MAIL_DELETE = 0x467;
	/**
	 * 转发邮件
	 */
	public static final int CMD_MAIL_TRANSPOND = 0x84D;
	/**
	 * 获取邮件的相关人员信息
	 */
	public static final int CMD_MAIL_USERS_INFO = 0x84E;
	/**
	 * 查询邮件阅读详情
	 */
	public static final int CMD_MAIL_RECEIVER_DETAIL = 0x84F;
	/**
	 * "查询邮件阅读详情"界面中的“催办”功能
	 */
	public final static int CMD_MAIL_RECEIVER_URGE = 0x850;

	/**********************************************************************/
	/****************************** 调接口辅助字段 ***************************/
	/**********************************************************************/
	/** 上传文件的个数 */
	private int attachmentNum;
	/** 上传文件的路径 */
	private String[] pathArray;
	/** 关联文件名 */
	private String[] fileNameArray;

	/**********************************************************************/
	/*************************** client response filed *****************/
	/**********************************************************************/
	public static final int TYPE_SEND = 0;
	public static final int TYPE_REV = 1;

	private final String tag = "mail";
	private Mail item;

	/********************************************************/
	/******************** 调接口字段 ***************************/
	/********************************************************/
	/** 过滤条件，0为发件箱，1为收件箱 */
	private int type;
	/** 邮件主题 */
	private String title;
	/** 接收列表 */
	private String receiverList;
	/** 邮件内容 */
	private String content;
	/** 邮件内容类型 */
	private int contentType;
	/** 邮件ID列表 */
	private String mailId;
	/** 是否发送站内短信 */
	private boolean sendMessage;

	/**
	 * 标志
	 */
	private int flag;
	/**
	 * 原始附件的的个数
	 */
	private int oldPathNum;
	/**
	 * 原始附件的路径
	 */
	private String[] oldPathArrays;
	public MailCommand()
	{
		// Attachment arrays start with Global.attachmentNum slots. Send and forward index them up
		// to attachmentNum, which must stay within that length.
		pathArray = new String[Global.attachmentNum];
		fileNameArray = new String[Global.attachmentNum];
	}

	public MailCommand(BaseCommand cmd)
	{
		super(cmd);
		pathArray = new String[Global.attachmentNum];
		fileNameArray = new String[Global.attachmentNum];
	}

	public boolean sendMessage()
	{
		return sendMessage;
	}

	public void setSendMessage(boolean sendMessage) {
		this.sendMessage = sendMessage;
	}

	public String getMailId()
	{
		return mailId;
	}

	public void setMailId(String mailId)
	{
		this.mailId = mailId;
	}

	/**
	 * Overrides the inherited accessor to return this class's own flag field, which toByteArray
	 * sends for CMD_MAIL_RECEIVER_DETAIL.
	 */
	@Override
	public int getFlag()
	{
		return flag;
	}

	@Override
	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public int getOldPathNum() {
		return oldPathNum;
	}
	public void setOldPathNum(int oldPathNum) {
		this.oldPathNum = oldPathNum;
	}
	public String[] getOldPathArrays() {
		return oldPathArrays;
	}
	public void setOldPathArrays(String[] oldPathArrays) {
		this.oldPathArrays = oldPathArrays;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	/**
	 * 上传文件的个数
	 * 
	 * @param value
	 */
	public void setAttachmentNum(int value)
	{
		attachmentNum = value;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	/**
	 * 设置上传文件的路径
	 * 
	 * @param value
	 */
	public void setPathArray(String[] value)
	{
		pathArray = value;
	}

	/**
	 * @return 发送结果<br>
	 *    <li><b>true</b> : 发送成功</li>
	 *    <li><b>false</b> : 发送失败</li>
	 */
	public Boolean getSendResult()
	{
		// Boxed Boolean defaulting to false, so a non-matching command reads the same as a failed
		// send.
		Boolean ok = false;
		if (getCommand() == CMD_MAIL_SEND && getCommandType() == 2 && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			ok = sr.readBoolean();
		}
		return ok;
	}

	/**
	 * @return 返回删除条目数
	 */
	public int getDeleteResult()
	{
		int result = 0;
		if (getCommand() == CMD_MAIL_DELETE && getCommandType() == 2 && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// The int after four skipped bytes is the number of mails deleted; 0 also covers a
			// non-matching reply.
			result = sr.readInt();
		}
		return result;
	}

	public Mail getItem()
	{
		// Returns the stored item, unless this command holds a CMD_MAIL_GET reply; then it returns
		// a new Mail parsed from the body.
		Mail result = item;
		if (getCommand() == CMD_MAIL_GET && getCommandType() == 2 && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			result = new Mail();
			// Detail layout in exact order: an int sender id; sender name, title, state, send
			// time, receiver list and receiver id list; content; an int content type; attachment
			// path; then copy and blind-copy lists.
			result.setSenderId(sr.readInt());
			result.setSenderName(sr.readString());
			result.setTitle(sr.readString());
			result.setState(sr.readString());
			result.setSendTime(sr.readString());
			result.setReceiverList(sr.readString());
			result.setReceiverListId(sr.readString());
			result.setContent(sr.readString());
			result.setContentType(sr.readInt());
			result.setAttachmentPath(sr.readString());
			//抄送
			result.setCopyTo(sr.readString());
			//密送
			result.setSecretCopyTo(sr.readString());
			
			// Logs the parsed mail as JSON at info level under the tag AAA.
			Log.i("AAA", "item:"+JSON.toJSONString(result));
		}
		return result;
	}

	/**
	 * @param item The item to set.
	 */
	public void setItem(Mail item)
	{
		this.item = item;
	}

	/**
	 * @return The PageData contains the list of items returned by server
	 */
	public PageData getList()
	{
		PageData result = null;
		if (getCommand() == CMD_MAIL_LIST && getCommandType() == 2 && getBody() != null)
		{
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int pageCount = sr.readInt();
			// The loop runs on this second int, while the first int is kept as the record count.
			int itemNum = sr.readInt();
			result.setRecordCount(pageCount);

			for (int i = 0; i < itemNum; i++)
			{
				// Calls the private getItem(StreamReader); a record that throws is added as null.
				Mail item = getItem(sr);
				result.getList().add(item);
			}
		}
		return result;
	}

	/**
	 * 解析相关人员信息
	 */
	public RelatedPersonnel getRelatedPersonnelInfo()
	{
		RelatedPersonnel result = null;
		if (getCommand() == CMD_MAIL_USERS_INFO && getCommandType() == 2 && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);// skip stock code field
			result = new RelatedPersonnel();
			// The sender id is read as an int, but receiver, copy and secret ids are each read as
			// a single string.
			result.setSenderId(sr.readInt());
			result.setSenderName(sr.readString());
			result.setReceiverId(sr.readString());
			result.setReceiverName(sr.readString());
			result.setCopySenderId(sr.readString());
			result.setCopySenderName(sr.readString());
			result.setSecretSenderId(sr.readString());
			result.setSecretSenderName(sr.readString());
		}
		return result;
	}

	/**
     * 获取单个Mail元素
     * @param sr StreamReader
     * @return {@link Mail}
     */
	private Mail getItem(StreamReader sr)
	{
		Mail item = null;
		try
		{
			item = new Mail();
			// List record: two longs (mail id, then id), an int sender id, then sender name,
			// title, state, send time and receiver list strings.
			item.setMailId(sr.readLong());
			item.setId(sr.readLong());
			item.setSenderId(sr.readInt());
			item.setSenderName(sr.readString());
			item.setTitle(sr.readString());
			item.setState(sr.readString());
			item.setSendTime(sr.readString());
			item.setReceiverList(sr.readString());
		}
		catch (Exception e)
		{
			item = null;
		}
		return item;
	}

	/**
	 * 获取转发邮件的结果
	 * 
	 * @return 服务端返回的结果，无结果时为 -2
	 */
	public int getTranspondResult()
	{
		int result = -2;
		if (getCommand() == CMD_MAIL_TRANSPOND && getCommandType() == 2 && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			// Reads the first int of the body with no skip. -2 signals that the reply did not
			// match.
			result = sr.readInt();
		}
		return result;
	}

	/**
	 * <pre>
	 * 按 flag 各位读取返回项，存入 HashMap：
	 * readedUserCount 已阅读人数
	 * readedUserDetail 阅读详情
	 * unreadUserCount 未阅读人数
	 * unreadUserDeatil 未阅读详情
	 * userPageData 用户条目（PageData 列表，每个条目用 Map 存储用户字段）
	 * </pre>
	 * 
	 * @param flag
	 */
	public HashMap<String, Object> getReceiverDtail(int flag)
	{
		// Returns an empty map, not null, when the reply does not match.
		HashMap<String, Object> item = new HashMap<String, Object>();
		if (getCommand() == CMD_MAIL_RECEIVER_DETAIL && getCommandType() == 2 && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// The flag passed in must carry the same bits as the flag sent in the request, because
			// each bit decides whether a field is read; a mismatch shifts every later read.
			// Example: flag 0x35 (bits 1, 4, 0x10, 0x20) reads readedUserCount and unreadUserCount
			// as ints, then the two counts, then an int id and a name string for each user.
			if ((flag & 1) != 0) {// 已阅读人数
				item.put("readedUserCount",sr.readInt());
			}
			if ((flag & 2) != 0) {// 阅读详情
				item.put("readedUserDetail",sr.readString());
			}
			if ((flag & 4) != 0) {// 未阅读人数
				item.put("unreadUserCount",sr.readInt());
			}
			if ((flag & 8) != 0) {// 未阅读详情
				item.put("unreadUserDeatil",sr.readString());
			}
			// Within a matching reply these two ints are read whatever the flag: the total kept as
			// the record count, and the number of user entries that follow.
			int total = sr.readInt();// pageCount
			int itemNum = sr.readInt();// dataCount
			PageData pd = new PageData();
			pd.setRecordCount(total);
			for (int i = 0; i < itemNum; i++) {
				HashMap<String, Object> user = new HashMap<String, Object>();
				// Bits 0x10 through 0x200 select the fields of each user, read in this fixed order
				// for every entry.
				if ((flag & 0x10) != 0) {// 接收人的ID
					user.put("receiverId", sr.readInt());
				}
				if ((flag & 0x20) != 0) {// 接收人姓名
					user.put("receiverName", sr.readString());
				}
				if ((flag & 0x40) != 0) {// 是否阅读
					user.put("state", sr.readInt());
				}
				if ((flag & 0x80) != 0) {// 阅读日期
					user.put("readedTime", sr.readString());
				}
				if ((flag & 0x100) != 0) {// 催办标志
					user.put("isUrge", sr.readBoolean());
				}
				if ((flag & 0x200) != 0) {// mailId
					user.put("userMailId", sr.readLong());
				}
				pd.getList().add(user);
			}
			item.put("userPageData",pd);
		}
		return item;
	}

	/**
	 * 查询邮件阅读详情界面催办功能的返回结果
	 */
	public int getUrgeResult()
	{
		int result = 0;
		if (getCommand() == CMD_MAIL_RECEIVER_URGE
				&& getCommandType() == 2
				&& getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			// The result int is read from the start of the body with no skip; 0 when the reply
			// does not match.
			result = sr.readInt();
		}
		return result;
	}

	@Override
	public byte[] toByteArray()
	{
		byte[] bytes = null;
		try
		{
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());// 股票代码
			// Only one branch of this chain runs; a command not listed sends just the leading
			// bytes.
			if (getCommand() == CMD_MAIL_LIST)
			{
				sw.writeInt(getPageSize());// 每页数量
				sw.writeInt(getPageNum());// 当前页号
				// Folder filter, TYPE_SEND (0) or TYPE_REV (1).
				sw.writeInt(type);// 过滤条件，0为发件箱，1为收件箱
			}
			else if (getCommand() == CMD_MAIL_GET)
			{
				sw.writeLong(getId());
			}
			else if (getCommand() == CMD_MAIL_SEND)
			{
				sw.writeString(getTitle());// 邮件主题
				sw.writeString(getReceiverList());// 接收列表
				sw.writeString(getContent());// 邮件内容
				sw.writeInt(getContentType());// 邮件内容的类型
				sw.writeBoolean(sendMessage());// 是否发送站内短信
				sw.writeInt(getAttachmentNum());// 上传文件的个数
				// Each attachment adds a name string and then the file bytes; for example, 2
				// attachments write name0, file0, name1, file1.
				for (int i = 0; i < getAttachmentNum(); i++)
				{// 附件的个数
					sw.writeString(getFileNameArray()[i]);
					sw.writeFile(pathArray[i]);
				}
			}
			else if (getCommand() == CMD_MAIL_DELETE)
			{
				sw.writeLong(getId());// 邮件id
			}
			else if (getCommand() == CMD_MAIL_TRANSPOND)
			{
				sw.writeString(getTitle());// 邮件标题
				sw.writeString(getReceiverList());// 邮件接收者列表
				sw.writeString(getContent());// 转发邮件内容
				sw.writeInt(getContentType());// 邮件内容类型
				// Forwarding sends existing attachments as stored path strings, then uploads new
				// files the same way as a send. oldPathNum must not exceed the length of
				// oldPathArrays.
				sw.writeInt(getOldPathNum());// 原始附件的的个数
				for (int i = 0; i < getOldPathNum(); i++)
				{// 原始附件的的个数
					sw.writeString(getOldPathArrays()[i]);
				}
				sw.writeInt(getAttachmentNum());// 上传新文件的个数
				for (int i = 0; i < getAttachmentNum(); i++)
				{// 新增的附件的个数
					sw.writeString(getFileNameArray()[i]);
					sw.writeFile(pathArray[i]);
				}
			}
			else if (getCommand() == CMD_MAIL_USERS_INFO)
			{
				sw.writeLong(getId()); // 邮件id
				// Sends the mail id as a long, followed by a second id from getIdInt as an int.
				sw.writeInt(getIdInt()); // 邮件对用用户的id
			}
			else if (getCommand() == CMD_MAIL_RECEIVER_DETAIL)
			{
				sw.writeInt(getPageSize());// 每页数量
				sw.writeInt(getPageNum());// 当前页号
				sw.writeLong(getId()); // 邮件id
				// This flag sets the reply layout, so getReceiverDtail must be given the same
				// value.
				sw.writeInt(getFlag()); // 邮件阅读详情可选项(按位进行组合)
			}
			else if (getCommand() == CMD_MAIL_RECEIVER_URGE)
			{
				sw.writeString(getIdString());// id=userMailId
			}
			super.setBody(sw.toByteArray());
			// Any exception leaves bytes null, for example when oldPathArrays is unset or an
			// attachment count runs past the arrays' length.
			bytes = super.toByteArray();
		}
		catch (Exception e)
		{
		}
		return bytes;
	}
}
