/*
 * Encodes requests for, and decodes replies to, report operations: writing a report, listing sent,
 * received and reply entries, fetching one report, replying, and counting unread reports.
 * toByteArray appends a body for the current command after the stock code bytes. setItem must be
 * called before a write or reply request, and the attachment count must agree with the name and
 * path arrays. Each parser accepts a reply only when the command code matches, the command type is
 * 2 and a body is present; it then skips four bytes and reads fields in order. The list parser and
 * the row reader both switch on the SEND_LIST, RECV_LIST and REPLY_LIST values.
 */
package com.selritia.oa_school.command.report;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

public class ReportCommand extends DataCommand {
	public static final int CMD_REPORT_WRITE = 1121;// 报告写信息
	public static final int CMD_REPORT_SEND_LIST = 1122;// 发出的报告列表
	public static final int CMD_REPORT_RECV_LIST = 1123;// 收到的报告列表
	public static final int CMD_REPORT_GET = 1124;// 报告信息
	public static final int CMD_REPORT_SEND_REPLY = 1125;// 报告回复
	public static final int CMD_REPORT_REPLY_LIST = 1126;// 报告回复列表
	public static final int CMD_REPORT_UNREAD_NUM = 2187;// 未读数量

	/**
	 * These are the values passed as listType to getList. They select both the count header and
	 * the layout of each row.
	 */
	public final int SEND_LIST = 1;
	public final int RECV_LIST = 2;
	public final int REPLY_LIST = 3;

	private int attachmentNum;
	private int reportType;
	private int state;

	/**
	 * Both constructors size these to Global.attachmentNum. Write and reply requests read the
	 * first attachmentNum entries, so the count must stay within that length.
	 */
	private String[] pathArray;
	private String[] fileNameArray;

	private Report item;

	public ReportCommand() {
		pathArray = new String[Global.attachmentNum];
		fileNameArray = new String[Global.attachmentNum];
	}

	public ReportCommand(BaseCommand command) {
		super(command);
		pathArray = new String[Global.attachmentNum];
		fileNameArray = new String[Global.attachmentNum];
	}

	/**0表示日報，1表示周報
	 * @return the reportType
	 */
	public int getReportType() {
		return reportType;
	}

	/**0表示日報，1表示周報
	 * @param reportType the reportType to set
	 */
	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	/**0表示全部，1表示已查阅，2表示未查阅
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**0表示全部，1表示已查阅，2表示未查阅
	 * @param state the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 有结果为ID无结果为：-5
	 */
	public int sendResult() {
		// The ID is read as an int after the first four bytes of the body; a mismatched reply
		// leaves -5.
		int result = -5;

		if (getCommand() == CMD_REPORT_WRITE && getCommandType() == 2
				&& getBody() != null) {
			StreamReader read = new StreamReader(getBody());
			read.skip(4);
			result = read.readInt();
		}
		return result;
	}

	/**
	 * 报告回复结果
	 * 
	 */
	public boolean replyResult() {
		// false covers both a mismatched reply and a reply whose flag is false, so callers cannot
		// tell them apart.
		boolean result = false;

		if (getCommand() == CMD_REPORT_SEND_REPLY && getCommandType() == 2
				&& getBody() != null) {
			StreamReader read = new StreamReader(getBody());
			read.skip(4);
			result = read.readBoolean();
		}
		return result;
	}

	/**
	 * listType1:发出 2:收到 3：回复
	 */
	public PageData getList(int listType) {
		// listType must agree with the command of the reply, because it alone decides how many
		// header counts and which row fields are read. The command check only limits the reply to
		// one of the three list codes.
		PageData result = null;

		if ((getCommand() == CMD_REPORT_SEND_LIST
				|| getCommand() == CMD_REPORT_RECV_LIST || getCommand() == CMD_REPORT_REPLY_LIST)
				&& getCommandType() == 2 && getBody() != null) {
			result = new PageData();
			StreamReader read = new StreamReader(getBody());
			read.skip(4);

			int recordCount = -1;

			int dataCount = -1;

			// Reply lists carry only one count, which is also the number of rows that follow.
			if (listType == REPLY_LIST)
				recordCount = dataCount = read.readInt();
			else {
				recordCount = read.readInt();
				dataCount = read.readInt();
			}

			result.setRecordCount(recordCount);

			// A row that throws comes back null from getItem and is still added to the list.
			for (int i = 0; i < dataCount; i++) {
				Report resultItem = getItem(read, listType);

				result.getList().add(resultItem);
			}
		}
		return result;
	}

	/**
	 * A RECV_LIST row is long ID, title, int sender ID, receiver name, state, time, attachment
	 * flag, late flag. A SEND_LIST row drops the sender and receiver fields but adds a reply flag
	 * after the attachment flag. A REPLY_LIST row is reply ID, sender ID, receiver name, time,
	 * content, attachment name and attachment path. Returns null if any read throws.
	 */
	private Report getItem(StreamReader read, int listType) {
		Report result = null;

		try {
			result = new Report();

			if (listType == REPLY_LIST) {
				result.setReplyId(read.readLong());
				result.setSenderId(read.readInt());
				result.setReceiverName(read.readString());
				result.setTime(read.readString());
				result.setContent(read.readString());
				result.setAttachmentName(read.readString());
				result.setAttachmentPath(read.readString());
			} else {
				result.setReportId(read.readLong());//ID
				result.setTitle(read.readString());//标题
				if (listType == RECV_LIST) {
					result.setSenderId(read.readInt());//发送人ID
					result.setReceiverName(read.readString());//接收人名称
				}
				result.setState(read.readString());//状态
				result.setTime(read.readString());//发送时间
				result.setHaveAtt(read.readBoolean());//是否有附件（ true：有 false：没有）

				if (listType == SEND_LIST) {
					result.setReply(read.readBoolean());//是否回复（true:已回复 false:未回复）
				}
				result.setIslate(read.readBoolean());//是否迟到（true：是 false：否）
			}

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns an empty Report, not null, when the reply does not match; only a failing read gives
	 * null. Only one attachment name and path are read.
	 */
	public Report getReport() {
		Report result = null;

		try {
			result = new Report();

			if (getCommand() == CMD_REPORT_GET && getCommandType() == 2
					&& getBody() != null) {
				StreamReader read = new StreamReader(getBody());
				read.skip(4);

				result.setTitle(read.readString());//标题
				result.setSenderName(read.readString());//发送人名字
                result.setReceiverName(read.readString());//接收人名字
                result.setTime(read.readString());//发送时间
                result.setContent(read.readString());//内容
                result.setType(read.readInt());//报告类型0为日报，1为周报。
                result.setAttachmentName(read.readString());//附件名称
                result.setAttachmentPath(read.readString());//附件路径

			}

		} catch (Exception e) {
			result = null;
		}
		return result;
	}
    
    public int getUnreadNum()
    {
    	// 0 is returned both for a mismatched reply and for a real count of zero.
    	int result = 0;
    			
		if (getCommand() == CMD_REPORT_UNREAD_NUM && getCommandType() == 2 && getBody() != null)
		{
			StreamReader read = new StreamReader(getBody());
			read.skip(4);

			result = read.readInt();
		}
    	return result;
    }

	/**
	 * Returns null when any step throws, such as a write or reply request with no item set or an
	 * attachment count beyond the array lengths.
	 */
	@Override
	public byte[] toByteArray() {
		byte[] result = null;

		try {
			StreamWriter write = new StreamWriter();
			write.write(getStockCodeByte());
			if (getCommand() == CMD_REPORT_WRITE) {
				write.writeInt(item.getType());
				write.writeString(item.getTime());
				write.writeString(item.getSecondTitle());
				write.writeString(item.getReceiverID());
				write.writeString(item.getContent());
				write.writeInt(getAttachmentNum());

				for (int i = 0; i < getAttachmentNum(); i++) {
					write.writeString(getFileNameArray()[i]);
					write.writeFile(pathArray[i]);
				}
			} else if (getCommand() == CMD_REPORT_SEND_LIST
					|| getCommand() == CMD_REPORT_RECV_LIST  ) {
				// Sent and received lists share one request layout: the value from getIdInt, then
				// page size, then page number.
				write.writeInt(getIdInt());
				write.writeInt(getPageSize());
				write.writeInt(getPageNum());
			}else if (getCommand() == CMD_REPORT_GET) {
				write.writeLong(getId());
			}
			else if (getCommand() == CMD_REPORT_SEND_REPLY) {
				// Reply requests take the report ID and other fields from item, not from getId.
				// They carry attachments in the same name-then-file layout as a write.
				write.writeLong(item.getReportId());//报告id 
				write.writeString(item.getTime());//发送时间 
				write.writeString(item.getContent());//内容 
				write.writeBoolean(item.isPublic());//是否公开（true：公开 false：不公开）
				write.writeInt(getAttachmentNum());//附件个数                    

				for (int i = 0; i < getAttachmentNum(); i++) {
					write.writeString(getFileNameArray()[i]);
					write.writeFile(pathArray[i]);
				}
			}
			else if (getCommand() == CMD_REPORT_REPLY_LIST) {
				// The reply list request sends only the report ID, with no paging. This matches
				// getList reading a single count for REPLY_LIST.
				write.writeLong(getId());
			}
			else if (getCommand() == CMD_REPORT_UNREAD_NUM) 
			{
				write.writeInt(getReportType());//0表示日報，1表示周報
				write.writeInt(getState());//0表示全部，1表示已查阅，2表示未查阅
			}

			// The body is set before delegating to the superclass, which produces the final bytes.
			super.setBody(write.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {

		}
		return result;
	}

	public void setItem(Report item) {
		this.item = item;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}
}
