/*
 * Encodes school-notice list and detail requests and decodes their replies from the command body.
 * The readers act only for the matching command code, command type 2 and a non-null body, and they
 * skip four leading bytes. A list item carries an id, title, time and read flag; a detail reply
 * carries a fuller set of fields with no id.
 */
package com.selritia.oa_school.command.notice;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.notice.Notice;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 校讯
 * 
 */
public class NoticeCommand extends DataCommand {
	/** 校讯列表 */
	public static final int CMD_NOTICE_LIST = 1100;
	/** 校讯详情 */
	public static final int CMD_NOTICE_GET = 1101;

	private Notice item;

	public NoticeCommand() {
	}

	public NoticeCommand(BaseCommand base) {
		super(base);
	}

	/**
	 * When this is not a detail reply with a body, returns the value given to setItem.
	 */
	public Notice getItem() {
		if (super.getCommand() == CMD_NOTICE_GET && getCommandType() == 2
				&& getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			Notice item = new Notice();

			item.setNoticeTitle(sr.readString());
			item.setNoticeTime(sr.readString());
			item.setNoticeAuthor(sr.readString());
			// The regex matches one backslash, so "a\b\c.doc" becomes "a/b/c.doc". Concatenating
			// with "" turns a null read into the text "null".
			item.setNoticeAttachmentPath((sr.readString() + "").replaceAll(
					"\\\\", "/"));
			item.setNoticeContent(sr.readString());
			
			// The format is the only int in the detail layout; it sits between the content and
			// type strings.
			item.setNoticeFormat(sr.readInt());
			item.setNoticeType(sr.readString());
			item.setNoticePriority(sr.readString());

			return item;

		}
		return this.item;
	}

	public void setItem(Notice item) {
		this.item = item;
	}

	/**
	 * The first int goes to the record count and the second bounds the loop. A null from a failed
	 * item read is added as is.
	 */
	public PageData getList() {
		if (super.getCommand() == CMD_NOTICE_LIST && getCommandType() == 2
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int countFlag = sr.readInt();
			int count = sr.readInt();
			pageData.setRecordCount(countFlag);
			for (int i = 0; i < count; i++) {
				Notice dataObj = this.getItem(sr);
				pageData.getList().add(dataObj);
			}
			return pageData;
		}
		return null;
	}

	private Notice getItem(StreamReader sr) {
		try {

			Notice dataObj = new Notice();
			dataObj.setNoticeId(sr.readLong());
			dataObj.setNoticeTitle(sr.readString());
			dataObj.setNoticeTime(sr.readString());
			dataObj.setIsRead(sr.readBoolean());

			return dataObj;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A list request writes page size then page number; a detail request writes the id as a long.
	 * Returns null on any exception.
	 */
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(this.getStockCodeByte());
			if (super.getCommand() == CMD_NOTICE_LIST) {
				sw.writeInt(this.getPageSize());
				sw.writeInt(this.getPageNum());
			}
			if (super.getCommand() == CMD_NOTICE_GET) {
				sw.writeLong(this.getId());
			}
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

}
