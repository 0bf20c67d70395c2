/*
 * Builds and parses messages for business items: listing, detail, creation, the start, finish and
 * end steps of handling, and the work-place list. toByteArray writes the stock-code prefix and
 * then fields taken from item, so item must be set through setItem before encoding any command
 * except CMD_GET_WORK_PLACE. Without it a NullPointerException is swallowed and null is returned.
 * Each parse method follows one pattern: the code must match, the command type must be 2 and a
 * body must exist; it then skips 4 bytes and reads in a fixed order. getYewuList takes a flag from
 * the caller that decides which fields each record carries.
 */
package com.selritia.oa_school.command.yewu;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.yewu.WorkPlace;
import com.selritia.oa_school.datamodel.yewu.Yewu;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

public class YewuCommand extends DataCommand{

	/**
	 *业务中介接口
	 */
	
	
	public final static int CMD_YEWU_LIST = 22601;
	public final static int CMD_YEWU_DETAIL = 22602;
	public final static int CMD_YEWU_CREATE = 22603;
	public final static int CMD_START_DEAL = 22604;
	public final static int CMD_FINISH_DEAL = 22605;
	public final static int CMD_END_DEAL = 22606;
	public final static int CMD_GET_WORK_PLACE = 22607;
	/**
	 * Page size and page number are written at the start of a CMD_YEWU_LIST request and replace
	 * the superclass accessors.
	 */
	public int pageSize;
	public int pageNum;
	/**
	 * The request source: most toByteArray cases read their fields from it, and getItem returns
	 * it, not a parsed result.
	 */
	public Yewu item;
	public int requestType;
	
	public Yewu yewu = new Yewu();
	
	public Yewu getItem() {
		return item;
	}
	
	public void setItem(Yewu item) {
		this.item = item;
	}
	
	public YewuCommand() {
	}
	
	
	public YewuCommand(BaseCommand c){
		super(c);
	}
	
	@Override
	public int getPageSize() { return pageSize; }

	@Override
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }

	@Override
	public int getPageNum() {return pageNum;}

	@Override
	public void setPageNum(int pageNum) {this.pageNum = pageNum;}
	
	/**
	 * 获取业务列表
	 * @param flag
	 */
	public PageData getYewuList(int flag){
		PageData pageData = null;
		if(this.getCommand() == YewuCommand.CMD_YEWU_LIST && this.getCommandType() == 2 && this.getBody() != null ){
			pageData = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			//总记录
			int rec = sr.readInt();
			//当前页记录数
			int size  = sr.readInt();
			
			pageData.setRecordCount(rec);
			
			for(int i=0;i<size;i++){
				Yewu item = new Yewu();
				if((flag & 1) != 0){
					//业务ID
					item.setId(sr.readLong());
				}
				if((flag & 2) != 0){
					//编号
					item.setDealId(sr.readString());
				}
				if((flag & 4) != 0){
					//委托人
					item.setCustomer(sr.readString());
				}
				if((flag & 8) != 0){
					//代办人
					item.setDealer(sr.readString());
				}
				if((flag & 0x10) != 0){
					//联系电话
					item.setConnectPhone(sr.readString());
				}
				if((flag & 0x20) != 0){
					//日期
					item.setDealDate(sr.readString());
				}
				// Bit 0x40 reads the amount as a double, whereas getYewuItem reads it as a string.
				if((flag & 0x40) != 0){
					//金额
					item.setDealPaylong(sr.readDouble());
				}
				if((flag & 0x80) != 0){
					//代办点
					item.setDaibandian(sr.readString());
				}
				if((flag & 0x100) != 0){
					//状态
					item.setStatus(sr.readString());
				}
				pageData.getList().add(item);
			}
		}
		return pageData;
	}
	
	
	/**
	 * Reads one record with every field present, the amount as a string and the work place as a
	 * name wrapped in a WorkPlace; any exception gives null.
	 */
	private Yewu getYewuItem(StreamReader sr) {
		Yewu item = null;
		try{
			item = new Yewu();
			//业务ID
			item.setId(sr.readLong());
			//编号
			item.setDealId(sr.readString());
			//委托人
			item.setCustomer(sr.readString());
			//代办人
			item.setDealer(sr.readString());
			//联系电话
			item.setConnectPhone(sr.readString());
			//日期
			item.setDealDate(sr.readString());
			//金额
			item.setDealPay(sr.readString());
			//代办点
			WorkPlace workPlace = new WorkPlace();
			workPlace.setName(sr.readString());
			item.setWorkPlace(workPlace);
			
			//状态
			item.setStatus(sr.readString());
		}
		catch(Exception ex){
			item = null;
		}
		return item;
	}
	
	/**
	 * 业务详情
	 * @return Yewu
	 */
	public Yewu getDetail(){
		Yewu item = null;
		if(this.getCommand() == YewuCommand.CMD_YEWU_DETAIL && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			item = new Yewu();
			item.setDealDate(sr.readString());
			item.setCustomer(sr.readString());
			item.setPreDate(sr.readString());
			item.setConnectPhone(sr.readString());
			item.setDealItems(sr.readString());
			item.setChangeItem(sr.readString());
			item.setOtherItem(sr.readString());
			item.setZiliao(sr.readString());
			item.setDealPayStr(sr.readString());
			item.setDaibandian(sr.readString());
			item.setDaibanPhone(sr.readString());
			//业务编号
			item.setDealId(sr.readString());
			item.setDealer(sr.readString());
			item.setJingbanren(sr.readString());
			item.setNote(sr.readString());
			item.setFazhengren(sr.readString());
			item.setQianshouren(sr.readString());
			item.setQianshouPhone(sr.readString());
			item.setQianshouDate(sr.readString());
			item.setStatusType(sr.readInt());
			
		}
		return item;
	}
	
	/**
	 * 新建业务
	 * @return 返回业务ID
	 */
	public long getYewuCreate(){
		long id = -1;
		if(this.getCommand() == YewuCommand.CMD_YEWU_CREATE && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			//业务ID
			id = sr.readLong();
		}
		return id;
	}
	
	/**
	 * 开始办理
	 * @return boolean
	 */
	public boolean getStartDeal(){
		boolean isSuccess = false;
		if(this.getCommand() == YewuCommand.CMD_START_DEAL && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			isSuccess = sr.readBoolean();
		}
		return isSuccess;
	}
	
	/**
	 * 完成办理
	 * @return boolean
	 */
	public boolean getFinishDeal(){
		boolean isSuccess = false;
		if(this.getCommand() == YewuCommand.CMD_FINISH_DEAL && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			isSuccess = sr.readBoolean();
		}
		return isSuccess;
	}
	
	
	/**
	 * 结束办理
	 * @return boolean
	 */
	public boolean getEndDeal(){
		boolean isSuccess = false;
		if(this.getCommand() == YewuCommand.CMD_END_DEAL && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			isSuccess = sr.readBoolean();
		}
		return isSuccess;
	}
	
	/**
	 * 获取工作地点列表
	 */
	public PageData getWorkPlaceList(){
		PageData pageData = null;
		if(this.getCommand() == YewuCommand.CMD_GET_WORK_PLACE && this.getCommandType() == 2 && this.getBody() != null ){
			pageData = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			int size  = sr.readInt();
			pageData.setRecordCount(size);
			
			for(int i=0;i<size;i++){
				WorkPlace item = new WorkPlace();
				//工作地点ID
				item.setId(sr.readLong());
				//地点名称
				item.setName(sr.readString());
				//电话
				item.setPhone(sr.readString());
				
				pageData.getList().add(item);
			}
		}
		
		return pageData;
	}
	
	@Override
	public byte[] toByteArray() {
		byte[] result = null;
		
		try{
			StreamWriter stm = new StreamWriter();
			stm.write(getStockCodeByte());
			switch (this.getCommand()) {
				//获取业务列表
				case CMD_YEWU_LIST: 
					// getYewuList reads fields by the flag its caller passes, so that flag has to
					// agree with the item flag written here.
					stm.writeInt(this.getPageSize());
					stm.writeInt(this.getPageNum());
					stm.writeInt(item.getRequestType());
					stm.writeString(item.getCustomer());
					stm.writeString(item.getConnectPhone());
					stm.writeInt(item.getFlag());
					break;
				//业务详情
				case CMD_YEWU_DETAIL: 
					stm.writeLong(item.getId());
					break;
				//新建业务
				case CMD_YEWU_CREATE: 
					stm.writeLong(item.getId());
					stm.writeString(item.getDealDate());
					stm.writeString(item.getCustomer());
					stm.writeString(item.getPreDate());
					stm.writeString(item.getConnectPhone());
					stm.writeString(item.getDealItems());
					stm.writeString(item.getChangeItem());
					stm.writeString(item.getOtherItem());
					stm.writeString(item.getZiliao());
					// Creation sends the amount as a string and the work place as a long id plus
					// phone, where the list and detail responses return a work-place name.
					stm.writeString(item.getDealPay());
					stm.writeLong(item.getDaibanId());
					stm.writeString(item.getDaibanPhone());
					stm.writeInt(item.getJingbanrenId());
					stm.writeString(item.getNote());
					break;
				//开始办理
				case CMD_START_DEAL: 
					stm.writeLong(item.getId());
					stm.writeString(item.getNote());
					break;
				//完成办理
				case CMD_FINISH_DEAL: 
					stm.writeLong(item.getId());
					stm.writeInt(item.getFazhengrenId());
					break;
				// Ending sends the item id and the receiver's name, phone and date, in that order.
				case CMD_END_DEAL: 
					stm.writeLong(item.getId());
					stm.writeString(item.getQianshouren());
					stm.writeString(item.getQianshouPhone());
					stm.writeString(item.getQianshouDate());
					break;
				//获取工作地点列表
				case CMD_GET_WORK_PLACE: 
					// Writes a fixed int 7 and reads nothing from item, so it is the only case
					// that needs no setItem call.
					stm.writeInt(7);
					break;
			}
			
			super.setBody(stm.toByteArray());
			result = super.toByteArray();
		}
		catch(Exception ex){}
		
		// null means encoding failed, since the empty catch leaves result unset; callers must
		// check for it before sending.
		return result;
	}
	
	
	
	
}
