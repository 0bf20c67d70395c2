/*
 * Encodes requests and decodes responses for two document commands, a paged list and a single
 * document's details. A caller sets the command and its parameters, then toByteArray writes the
 * stock code bytes and the command-specific fields into the body before the base class frames it.
 * On the reply, getPendingList or getContent checks the command code, a command type of 2 and a
 * non-null body, skips the first four bytes and reads fields in a fixed order. Each field is
 * present only when its flag bit is set, so the caller must pass the same bits the response was
 * built with or every later read lands on the wrong bytes.
 */
package com.selritia.oa_school.command.mydocument;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Attachment;
import com.selritia.oa_school.datamodel.mydocument.MyDocument;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDocumentCommand extends DataCommand {

	/**
	 * 我的公文
	 */
	public static final int CMD_MYDOCUMENT_PAGE = 0x58ad;
	/**
	 * Detail command: its request carries a document id and a flag, and its response is read by
	 * getContent.
	 */
	public static final int CMD_GET_MYDOCUMENT_INFO = 0x58ae;
	/**
	 * 我的公文
	 */
	private final String tag = "mydocument";
	// 文件对象，文件名，文件路径
	private int attachmentNum;
	private MyDocument item;
	/**
	 * Both arrays get Global.attachmentNum slots when the command is created; the setters swap in
	 * the caller's array reference, so its length need not match.
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];

	
	public MyDocumentCommand() {
		super();
	}
	
	public MyDocumentCommand(BaseCommand cmd) {
		super(cmd);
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
	
	public void setItem(MyDocument item) {
		this.item = item;
	}
	
	/**
	 * 解析数据包，生成MyDocument数据对象列表
	 * @param dataType
	 * @param keyword
	 * @param sortField
	 * @param flag
	 * @return
	 */
	public PageData getPendingList(int dataType, String keyword, int sortField,
			int flag) {
		// Stays null, and is returned as null, for any reply that is not a page-list response of
		// type 2 with a body.
		PageData result = null;
		
		if ((CMD_MYDOCUMENT_PAGE == getCommand() && 2 == getCommandType() && null != getBody())) {
			result = new PageData();
			
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4); //跳过代码
			// The total record count is kept on the result, while the second int is how many items
			// follow in this body and bounds the loop.
			int recordCount = reader.readInt();
			int pageCount = reader.readInt();
			result.setRecordCount(recordCount);

			for (int i = 0; i < pageCount; i++) {
				MyDocument myDocument = new MyDocument();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				
				// Bits are tested in ascending order, matching the order of fields in the body;
				// with flag 0x05 a long id and then a title string are read, and the boolean and
				// all other fields are left unset.
				if ((flag & 0x01) != 0) {
					myDocument.setDocumentId(reader.readLong());
				}
				if ((flag & 0x02) != 0) {
					myDocument.setIsShouWen(reader.readBoolean());
				}
				if ((flag & 0x04) != 0) {
					myDocument.setTitle(reader.readString());
				}
				if ((flag & 0x08) != 0) {
					myDocument.setDocCreateTime(reader.readString());
				}
				if ((flag & 0x10) != 0) {
					myDocument.setDocDepartment(reader.readString());
				}
				if ((flag & 0x20) != 0) {
					myDocument.setLevel(reader.readString());
				}
				if ((flag & 0x40) != 0) {
					myDocument.setCurrentTranstorStep(reader.readString());
				}
				
				result.getList().add(myDocument);
			}
		}
		
		return result;
	}
	
	/**
	 * 解析数据包，公文中心-公文-详情，数据项标识符
	 * 
	 * @param dataFlag
	 *            数据项标识符
	 * @return 返回公文详细信息
	 */
	public MyDocument getContent(int dataFlag) {
		MyDocument result = null;
		if ((CMD_GET_MYDOCUMENT_INFO == getCommand() && 2 == getCommandType() && null != getBody())) {
			StreamReader reader = new StreamReader(getBody());
			// Unlike the list reply, no counts follow the four skipped bytes; the requested fields
			// begin immediately.
			reader.skip(4);
			result = new MyDocument();
			if ((dataFlag & 0x01) != 0) {
				result.setTitle(reader.readString());
			}
			if ((dataFlag & 0x02) != 0) {
				result.setIsShouWen(reader.readBoolean());
			}
			if ((dataFlag & 0x04) != 0) {
				result.setDocNum(reader.readString());
			}
			if ((dataFlag & 0x08) != 0) {
				result.setShouWenNum(reader.readString());
			}
			if ((dataFlag & 0x10) != 0) {
				result.setShouWenTime(reader.readString());
			}
			if ((dataFlag & 0x20) != 0) {
				result.setDocType(reader.readString());
			}
			if ((dataFlag & 0x40) != 0) {
				result.setFlowNum(reader.readString());
			}
			if ((dataFlag & 0x80) != 0) {
				result.setLevel(reader.readString());
			}
			if ((dataFlag & 0x100) != 0) {
				result.setSecretLevel(reader.readString());
			}
			if ((dataFlag & 0x200) != 0) {
				result.setSecretDeadLine(reader.readString());
			}
			if ((dataFlag & 0x400) != 0) {
				result.setTheme(reader.readString());
			}
			if ((dataFlag & 0x800) != 0) {
				result.setFawenDepartment(reader.readString());
			}
			if ((dataFlag & 0x1000) != 0) {
				result.setDocDepartment(reader.readString());
			}
			if ((dataFlag & 0x2000) != 0) {
				result.setMainSendDepartment(reader.readString());
			}
			if ((dataFlag & 0x4000) != 0) {
				result.setCopySendDepartment(reader.readString());
			}
			if ((dataFlag & 0x8000) != 0) {
				result.setReadRound(reader.readString());
			}
			if ((dataFlag & 0x10000) != 0) {

				result.setOpinion(reader.readString());
			}
			if ((dataFlag & 0x20000) != 0) {
				result.setContentPath(reader.readString());
			}
			if ((dataFlag & 0x40000) != 0) {
				// Attachments arrive as a count followed by that many name and path string pairs;
				// a count of zero still sets an empty list, while a clear 0x40000 bit leaves
				// attachments unset.
				int count = reader.readInt();
				List<Attachment> attachmentlist = new ArrayList<Attachment>();
				for (int i = 0; i < count; i++) {
					Attachment attachment = new Attachment();
					attachment.setAttachmentName(reader.readString());
					attachment.setAttachmentPath(reader.readString());
					attachmentlist.add(attachment);
				}
				result.setAttachments(attachmentlist);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads all seven list fields unconditionally, in the same order as getPendingList with flag
	 * 0x7F; any exception while reading makes the whole item null rather than a partly filled
	 * object.
	 */
	private MyDocument getPendingItem(StreamReader reader) {
		MyDocument myDocument = null;
		
		try {
			myDocument = new MyDocument();
			myDocument.setDocumentId(reader.readLong());
			myDocument.setIsShouWen(reader.readBoolean());
			myDocument.setTitle(reader.readString());
			myDocument.setDocCreateTime(reader.readString());
			myDocument.setDocDepartment(reader.readString());
			myDocument.setLevel(reader.readString());
			myDocument.setCurrentTranstorStep(reader.readString());
		} catch (Exception e) {
			myDocument = null;
		}
		
		return myDocument;
	}
	
	@Override
	public byte[] toByteArray() {
		byte[] result = null;

		try {
			StreamWriter writer = new StreamWriter();
			// The stock code bytes lead the body, before any command-specific field.
			writer.write(getStockCodeByte());

			// Page request layout: page size, page number, an int id, a string id, a second int
			// id, then the flag.
			if (CMD_MYDOCUMENT_PAGE == getCommand()) {
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeInt(getIdInt());
				writer.writeString(getIdString());
				writer.writeInt(getIdInt2());
				writer.writeInt(getFlag());
			}
			if (CMD_GET_MYDOCUMENT_INFO == getCommand()) {
				writer.writeLong(getId());
				writer.writeInt(getFlag());
			}
			// The body must be set before the base class serialises the packet; any exception is
			// swallowed and null is returned instead of bytes.
			setBody(writer.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
		}
		
		return result;
	}
}
