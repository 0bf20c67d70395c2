/*
 * Builds the requests for the short-message commands (list, detail, send, signature) and reads the
 * matching replies from the command body. The reply readers act only when the command code
 * matches, getCommandType() returns 2 and a body is present. Each of them skips the first four
 * bytes of the body and then reads fields in a fixed order. toByteArray writes the stock-code
 * bytes, then the fields for the current command, stores them as the body and hands off to the
 * parent encoder.
 */
package com.selritia.oa_school.command.message;

import android.util.Log;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.message.Message;
import com.selritia.oa_school.datamodel.message.Signature;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信命令
 * 
 */
public class MessageCommand extends DataCommand {
	/** 短信列表 */
	public static final int CMD_MESSAGE_LIST = 1102;

	/** 短信详情 */
	public static final int CMD_MESSAGE_GET = 1103;
	
	/** 发送短信 */
	public static final int CMD_MESSAGE_SEND = 1104;
	
	/**获取签名*/
	public static final int CMD_MESSAGE_SIGNATURE = 2114;

	/**
	 * The send fields are written only for CMD_MESSAGE_SEND, in the order content, time,
	 * recvPhone, userIds, contactIds.
	 */
	private String content;

	private String time;

	private String recvPhone;
	
	private String userIds;
	
	private String contactIds;
	
	
	/**
	 * Fallback value that getItem returns when the command is not a detail reply carrying a body.
	 */
	private Message item;

	/**
	 * Written as the third int of a list request, after page size and page number.
	 */
	private int type;
	
	private final String tag = "message"; 

	public MessageCommand() {

	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRecvPhone() {
		return recvPhone;
	}

	public void setRecvPhone(String recvPhone) {
		this.recvPhone = recvPhone;
	}
	
	

	public MessageCommand(BaseCommand base) {
		super(base);
	}

	
	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getContactIds() {
		return contactIds;
	}

	public void setContactIds(String contactIds) {
		this.contactIds = contactIds;
	}

	/**
	 * Parses a fresh Message on every call when this holds a detail reply. Unlike the private
	 * reader, nothing here catches a read failure, so it reaches the caller.
	 */
	public Message getItem() {
		if (super.getCommand() == CMD_MESSAGE_GET && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			// The four skipped bytes come before every reply field, so the message id starts at
			// offset 4.
			sr.skip(4);
			Message item = new Message();

			// Field order matches the private getItem(StreamReader); a change to one layout must
			// be made in both.
			item.setMessageId(sr.readString());
			item.setSenderId(sr.readInt());
			item.setSenderName(sr.readString());
			item.setSenderPhone(sr.readString());
			item.setMessageContent(sr.readString());
			item.setSendTime(sr.readString());
			item.setState(sr.readString());
			item.setRecvPhone(sr.readString());
			item.setReceiverName(sr.readString());
			
			return item;

		}
		return this.item;
	}
	
	/**
	 * A false result comes both from a reply whose boolean is false and from a command that is not
	 * a send reply with a body.
	 */
	public boolean getSendResult(){
		if (super.getCommand() == CMD_MESSAGE_SEND && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			return sr.readBoolean();
		}
		return false;
	}
	
	/**
	 * Returns null unless this holds a signature reply; otherwise reads a boolean, then a pair
	 * count.
	 */
	public Signature getSignature(){
		if (super.getCommand() == CMD_MESSAGE_SIGNATURE && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			Signature signature = new Signature();
			
			signature.isAllowedChange = sr.readBoolean();
			int len = sr.readInt();
			Map<String, String> map=new HashMap<String, String>();
			// With a count of zero or less the loop does not run and the map stays empty.
			for(int i=0;i<len;i++){
				String key=sr.readString();
				String value=sr.readString();
				// HashMap.put overwrites, so a repeated key keeps the value read last.
				map.put(key, value);
			}
			signature.map = map;
			
			return signature;
		}
		return null;
	}
	
	
	public void setItem(Message item) {
		this.item = item;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The first int after the skip becomes the record count, and the second sets how many items
	 * follow. For example, 57 then 10 gives a record count of 57 and ten parsed messages.
	 */
	public PageData getList() {
		if (super.getCommand() == CMD_MESSAGE_LIST && getCommandType() == 2
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int countFlag = sr.readInt();
			int count = sr.readInt();
			pageData.setRecordCount(countFlag);
			for (int i = 0; i < count; i++) {
				// A failed read makes getItem return null, and that null is still added to the
				// list.
				Message dataObj = this.getItem(sr);
				pageData.getList().add(dataObj);
			}
			return pageData;
		}
		return null;
	}

	private Message getItem(StreamReader sr) {
		try {

			Message dataObj = new Message();
			dataObj.setMessageId(sr.readString());
			dataObj.setSenderId(sr.readInt());
			dataObj.setSenderName(sr.readString());
			dataObj.setSenderPhone(sr.readString());
			dataObj.setMessageContent(sr.readString());
			dataObj.setSendTime(sr.readString());
			dataObj.setState(sr.readString());
			dataObj.setRecvPhone(sr.readString());
			dataObj.setReceiverName(sr.readString());

			return dataObj;
		} catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Returns null if any write or the parent encoding throws.
	 */
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			// The stock-code bytes always come first, whatever the command.
			sw.write(this.getStockCodeByte());
			if (super.getCommand() == CMD_MESSAGE_LIST) {
				sw.writeInt(this.getPageSize());
				sw.writeInt(this.getPageNum());
				sw.writeInt(this.getType());
			}
			if (super.getCommand() == CMD_MESSAGE_GET) {
				sw.writeString(this.getIdString());
			}
			if (super.getCommand() == CMD_MESSAGE_SEND) {
				sw.writeString(this.getContent());
				sw.writeString(this.getTime());
				sw.writeString(this.getRecvPhone());
				sw.writeString(this.getUserIds());
				sw.writeString(this.getContactIds());
				Log.i("AAA", "this.getContent():"+this.getContent());
				Log.i("AAA", "this.getTime():"+this.getTime());
				Log.i("AAA", "this.getRecvPhone():"+this.getRecvPhone());
				Log.i("AAA", "this.getUserIds():"+this.getUserIds());
				Log.i("AAA", "this.getContactIds():"+this.getContactIds());
			}
			if (super.getCommand() == CMD_MESSAGE_SIGNATURE) {
				sw.writeInt(this.getFlag());
			}
			// The body must be set before super.toByteArray(), which encodes it.
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

}
