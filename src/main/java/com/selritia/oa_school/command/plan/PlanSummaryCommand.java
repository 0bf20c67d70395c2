/*
 * Builds requests for, and parses replies to, five plan/summary operations, each identified by a
 * command code constant. Callers set the command and the fields that operation needs, such as
 * item, the attachment count and arrays, paging, plan and share type, or the active flag. They
 * then call toByteArray, which writes a body for that command after the stock code bytes and hands
 * it to the superclass. Each reply parser first checks that the command matches its own code, that
 * the command type is 2 and that a body exists. It then reads fields from a StreamReader in a
 * fixed sequence.
 */
package com.selritia.oa_school.command.plan;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.plan.Attachment;
import com.selritia.oa_school.datamodel.plan.PlanSummary;
import com.selritia.oa_school.datamodel.plan.Type;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;

public class PlanSummaryCommand extends DataCommand {
	
	//计划总结列表
	public static final int CMD_PLAN_SUMMARY_LIST = 22301;
	//计划总结详情
	public static final int CMD_PLAN_SUMMARY_DETAIL = 22302;
	//写计划总结
	public static final int CMD_PLAN_SUMMARY_WRITE = 22303;
	//计划总结类型
	public static final int CMD_PLAN_SUMMARY_TYPE_LIST = 22304;
	//设置/取消设置 智能提醒
	public static final int CMD_PLAN_SUMMARY_SET_IS_ACTIVE = 22305;
	
	public final int PLAN_TYPE = 0;
	public final int SUMMARY_TYPE = 1;
	
	private boolean isActive;
	private int planType;
	private int shareType;
	private String timeString;
	private int attachmentNum;

	/**
	 * Both constructors size these to Global.attachmentNum. toByteArray reads the first
	 * attachmentNum entries, so attachmentNum must not exceed their length or serialization fails
	 * and returns null.
	 */
	private String[] pathArray;
	private String[] fileNameArray;

	private PlanSummary item;
	

	public PlanSummaryCommand() {
		pathArray = new String[Global.attachmentNum];
		fileNameArray=new String[Global.attachmentNum];
	}

	public PlanSummaryCommand(BaseCommand command) {
		super(command);
		pathArray = new String[Global.attachmentNum];
		fileNameArray=new String[Global.attachmentNum];
	}
	
	 public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive){
		this.isActive = isActive;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	/**
	 * 有结果为ID无结果为：-5
	 */
	public long sendResult() {
		// The ID is the long that follows the first four bytes of the body, which are skipped
		// unread.
		long result = -5;

		if (getCommand() == CMD_PLAN_SUMMARY_WRITE
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader read = new StreamReader(getBody());
			read.skip(4);
			result = read.readLong();
		}
		return result;
	}

	/**
	 * 智能提醒或取消提醒返回结果
	 */
	public int activeResult() {
		// -1 means the reply did not match. Unlike the other parsers, this one reads the int from
		// the very start of the body without skipping four bytes.
		int result = -1;

		if (getCommand() == CMD_PLAN_SUMMARY_SET_IS_ACTIVE
				&& getCommandType() == 2 && getBody() != null) {
			StreamReader read = new StreamReader(getBody());
			result = read.readInt();
		}
		return result;
	}


	/**
	 * 计划总结列表数据
	 */
	public PageData getList(int listType) {
		PageData result = null;

		if (getCommand() == CMD_PLAN_SUMMARY_LIST && getCommandType() == 2
				&& getBody() != null) {
			result = new PageData();
			StreamReader read = new StreamReader(getBody());
			read.skip(4);

			// After the four skipped bytes the body holds the total record count, then the number
			// of rows in this page, then that many rows.
			int recordCount = read.readInt();

			int dataCount = read.readInt();

			result.setRecordCount(recordCount);

			// A row that throws while parsing comes back null from getItem and is still added, so
			// list entries can be null.
			for (int i = 0; i < dataCount; i++) {
				PlanSummary resultItem = getItem(read);

				result.getList().add(resultItem);
			}
		}

		return result;
	}
	
	/**
	 * Reads one list row in the order ID, title, type, department, share scope, sharer name, reply
	 * flag. The order must match the reply layout because the reader only moves forward. Returns
	 * null if any read throws.
	 */
	private PlanSummary getItem(StreamReader read)
	{
		PlanSummary result = null;

		try {
			result = new PlanSummary();
			
			
			result.setId(read.readLong());//计划总结ID
			result.setTitle(read.readString());//标题
			result.setType(read.readInt());//类型(0:计划，1:总结)
			result.setDepartment(read.readString());//所属部门
			result.setShareState(read.readString());//分享范围
			result.setShareUserName(read.readString());//分享人
			
			result.setReplay(read.readBoolean());//是否回复（true:已回复，false:未回复）
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 获取类型列表
	 * 
	 */
	public PageData getTypeList()
	{
		PageData result = null;
		
		if (getCommand() == CMD_PLAN_SUMMARY_TYPE_LIST && getCommandType() == 2 && getBody() != null)
		{
			result = new PageData();
			StreamReader read = new StreamReader(getBody());
			
			read.skip(4);
			
			// Type list replies carry a single count after the four skipped bytes, with no
			// separate total. Each entry is a long ID followed by a name.
			int count = read.readInt();			
			
			for (int i = 0; i < count; i++)
			{
				Type item = new Type();
				
				item.setTypeId(read.readLong());//分类ID
				item.setTypeName(read.readString());//分类名称
				
				result.getList().add(item);
			}				
		}
			
		return result;
	}	

	/**
	 * Returns an empty PlanSummary, not null, when the command, type or body check fails; it
	 * returns null only when a read throws. Each attachment is read as name then path and stored
	 * as old path and new path respectively.
	 */
	public PlanSummary getDetail(int detailtType) {

		PlanSummary result = null;

		try {
			result = new PlanSummary();

			if (getCommand() == CMD_PLAN_SUMMARY_DETAIL
					&& getCommandType() == 2 && getBody() != null) {
				StreamReader read = new StreamReader(getBody());
				read.skip(4);
				result.setTitle(read.readString());//标题名称
				result.setType(read.readInt());//类型(0:计划，1:总结)
				result.setDepartment(read.readString());//所属部门
				result.setCreateUserName(read.readString());//创建人姓名
				result.setActivityState(read.readString());//活动状态
				result.setCategory(read.readString());//分类
				result.setShareState(read.readString());//分享范围
				result.setReplay(read.readBoolean());//是否回复(true:已回复，false：未回复)
				
				result.setContentType(read.readInt());//内容类型（0：文本，1：语音，2：附件）
				
				result.setContent(read.readString());//内容
				//附件
				int attachmentNum = read.readInt();
				ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
				for (int i = 0; i < attachmentNum; i++) {
					Attachment resultItem = new Attachment();
					String fileName = read.readString();//附件名称
					Utils.showLog("AAA", "NAME:======================:"+fileName);
					resultItem.setOldPath(fileName);
					String filePath = read.readString();//附件路径
					resultItem.setNewPath(filePath);		
					attachmentList.add(resultItem);
				}
				result.setAttachmentList(attachmentList);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns null if anything throws, including a missing item for a write or an attachment count
	 * beyond the arrays. A command that matches no branch still sends a body holding only the
	 * stock code bytes.
	 */
	@Override
	public byte[] toByteArray() {

		byte[] result = null;

		try {
			StreamWriter write = new StreamWriter();

			write.write(getStockCodeByte());
			// setItem and setTimeString must be called before a write request. The ID comes from
			// the command itself via getId, while type, department, category, title, content and
			// reminder flag come from item.
			if (getCommand() == CMD_PLAN_SUMMARY_WRITE) {
				write.writeLong(getId());//计划总结ID
				write.writeInt(item.getType());//类型(0:计划，1:总结)
				write.writeString(getTimeString());//时间
				write.writeInt(item.getDepartmentId());//所属部门
				write.writeLong(item.getCategoryId());//所属分类
				write.writeString(item.getTitle());//标题
				write.writeInt(item.getContentType());//类型(0：文本，1：语音)
				write.writeString(item.getContent());//内容
				write.writeBoolean(item.isActivity());//true:活动(提醒)，false:不活动(不提醒)
				write.writeInt(getAttachmentNum());//附件个数
				// Each attachment is a name string followed by writeFile on the matching path.
				// Both arrays are indexed from 0 to attachmentNum minus 1, so attachmentNum 2
				// sends entries 0 and 1.
				for (int i = 0; i < getAttachmentNum(); i++) {
					write.writeString(getFileNameArray()[i]);//名称
					write.writeFile(pathArray[i]);//路径
				}
			}else if (getCommand()==CMD_PLAN_SUMMARY_LIST) {
				write.writeInt(getPageSize());//獲取當前列表類型的記錄條數
				write.writeInt(getPageNum());//當前列表類型的頁碼,從1開始
				write.writeInt(getPlanType());//0表示計劃，1表示總結
				write.writeInt(getShareType());//0表示網點共享，1表示公司共享
				write.writeInt(getIdInt2());//時間類型0表示本月，1表示本周
			}else if (getCommand()==CMD_PLAN_SUMMARY_DETAIL) {
				write.writeLong(getId());//計劃總結id
				write.writeInt(getIdInt());//計劃總結類型，0為計劃，1為總結。
			}else if (getCommand()==CMD_PLAN_SUMMARY_SET_IS_ACTIVE) {
				write.writeLong(getId());//計劃總結ID
				write.writeBoolean(isActive());
			}
			else if (getCommand()==CMD_PLAN_SUMMARY_TYPE_LIST)
			{
				write.writeInt(getIdInt());//0表示返回当前用户可以添加类型，1表示返回当前用户可查看类型
				write.writeInt(getIdInt2());//获取类型是计划类型还是总结类型(默认为0：计划，1：总结)
			}
			
			// The body is set first, then the final encoding is delegated to the superclass.
			super.setBody(write.toByteArray());

			result = super.toByteArray();
		} catch (Exception e) {

		}

		return result;
	}
	
	public void setItem(PlanSummary item) {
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
