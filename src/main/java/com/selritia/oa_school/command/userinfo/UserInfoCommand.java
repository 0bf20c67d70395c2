/*
 * Builds and parses user-related messages: toByteArray writes the prefix from getStockCodeByte
 * plus the parameters for the current command code, and each parse method reads the matching
 * response body. Each parse method acts only when the command code is its own, the command type is
 * 2 and a body exists, and all but getOptionResult skip 4 bytes before reading fields in a fixed
 * order. getItem, getUserOtherInfo and getUserInfoDetail store what they read in static UserInfo
 * fields, so the values are shared by the whole process and are overwritten on each call. For 266
 * and 267 the flag sent in the request and the flag passed to the parser pick which optional
 * fields appear, so the two must agree or later reads fall out of step.
 */
package com.selritia.oa_school.command.userinfo;

import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoCommand extends DataCommand
{

	/**
	 * Command codes; each parse method accepts only its own code, and toByteArray picks the
	 * request parameters by them.
	 */
	public final static int CMD_USERINFO_GET = 1006;//内联
	public final static int CMD_USER_DEPARMENT_JOB_GET = 262;
	public final static int CMD_USER_AUTHORITY_GET = 263;
	public final static int CMD_USER_ICON = 264;
	public final static int CMD_USER_GET_USER_INFO = 266;
	public final static int CMD_USER_GET_USER_DETAIL = 267;
	public final static int CMD_USER_CHANGE_PASSWORD = 268;
	
	/**
	 * The old and new passwords are written only for CMD_USER_CHANGE_PASSWORD, after the id.
	 */
	private String oldPassword;
	private String newPassword;
	/**
	 * This class keeps its own flag in place of the superclass one; toByteArray sends it for
	 * CMD_USER_GET_USER_INFO and CMD_USER_GET_USER_DETAIL.
	 */
	private int flag;
	
	public UserInfoCommand() {
	}
	
	public UserInfoCommand(BaseCommand c){
		super(c);
	}
	
	/*
	 *get current user info (内联) 
	 *
	 * */
	public Boolean getItem(){
		Boolean result = false;
		
		if(this.getCommand() == UserInfoCommand.CMD_USERINFO_GET && this.getCommandType() == 2 && this.getBody() != null ){
			
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			UserInfo.userId = sr.readInt();
			UserInfo.userName = sr.readString();
			UserInfo.departmentId = sr.readInt();
			UserInfo.departmentName = sr.readString();
			UserInfo.companyId = sr.readInt();
			UserInfo.companyName = sr.readString();
			UserInfo.phoneNum = sr.readString();
		
			result = true; 
		}
		
		return result ;
	}
	
	/**
	 * 获取用户单位、部门、岗位列表
	 * */
	public PageData getUserInfoList(){
		PageData data = null;
		if(this.getCommand() == UserInfoCommand.CMD_USER_DEPARMENT_JOB_GET && this.getCommandType() == 2 && this.getBody() != null ){
			data = new PageData();
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			int size  = sr.readInt();
			data.setRecordCount(size);
			
			for(int i=0;i<size;i++){
				// An entry whose read throws is added to the list as null.
				User info = getUserInfo(sr);
				data.getList().add(info);
			}
		}
		
		return data;
	}

	/**
	 * Reads department id and name, then job id and name; any exception gives null instead of a
	 * partly filled User.
	 */
	private User getUserInfo(StreamReader sr) {
		User info = null;
		try{
			info = new User();
			info.setDepartmentId(sr.readInt());
			info.setDepartmentName(sr.readString());
			
			info.setJobId(sr.readInt());
			info.setJobName(sr.readString());
		}
		catch(Exception ex){
			ex.printStackTrace();
			info = null;
		}
		return info;
	}
	
	
	/**
	 * 获取用户权限字符串
	 * */
	public String getUserAuthority(){
		String result = null;
		if(this.getCommand() == UserInfoCommand.CMD_USER_AUTHORITY_GET && this.getCommandType() == 2 && this.getBody() != null ){

			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			result = sr.readString();
		}
		
		return result;
	}
	
	/**
	 * 获取用户图片地址
	 * */
	public String getUserIconPath(){
		String result = "";
		
		if(this.getCommand() == UserInfoCommand.CMD_USER_ICON && this.getCommandType() == 2 && this.getBody() != null ){
			
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
		
			result = sr.readString();
		}
		
		return result;
	}
	
	/**
	 * 获取用户的其他信息（民族，政治面貌，学历）
	 * */
	public void getUserOtherInfo(int flag){
		if(this.getCommand() == UserInfoCommand.CMD_USER_GET_USER_INFO && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			sr.skip(4);
			
			if((flag & 1) != 0){
				UserInfo.userNation = sr.readString();
				Utils.showLog("wf", "----民族："+UserInfo.userNation);
			}
			if((flag & 2) != 0){
				UserInfo.userDegree = sr.readString();
			}
			if((flag & 4) != 0){
				UserInfo.userParty = sr.readString();
			}
			if((flag & 8) != 0){
				UserInfo.userNationId = sr.readInt();
			}
			if((flag & 0x10) != 0){
				UserInfo.userDegreeId = sr.readInt();
			}
			if((flag & 0x20) != 0){
				UserInfo.userPartyId = sr.readInt();
			}
		}
	}
	
	/**
	 * 用户是否修改成功
	 */
	public int getOptionResult(){
		// Reads its int straight from the start of the body with no 4-byte skip; 0 means the guard
		// failed.
		int result = 0;
		if(this.getCommand() == UserInfoCommand.CMD_USER_CHANGE_PASSWORD && this.getCommandType() == 2 && this.getBody() != null ){
			StreamReader sr = new StreamReader(this.getBody());
			result = sr.readInt();
		}
		
		return result;
	}
	
	/**
	 * 获取用户的其他信息
	 * @param flag
	 * @return User
	 */
	public User getUserInfoDetail(int flag){
		User user = null;
		try{
			if(this.getCommand() == UserInfoCommand.CMD_USER_GET_USER_DETAIL && this.getCommandType() == 2 && this.getBody() != null ){
				StreamReader sr = new StreamReader(this.getBody());
			
				user = new User();
				sr.skip(4);
				
				if((flag & 1)!= 0){
					user.setUserId(sr.readInt());
				}
				if((flag & 2)!= 0){
					user.setUserName(sr.readString());
				}
				if((flag & 4)!= 0){
					user.setUserAccount(sr.readString());
					UserInfo.userAccount = user.getUserAccount();
				}
				if((flag & 8)!= 0){
					user.setSex(sr.readString());
					UserInfo.userSex = user.getSex();
				}
				if((flag & 0x10)!= 0){
					user.setUnitId(sr.readInt());
				}
				if((flag & 0x20)!= 0){
					user.setUnitName(sr.readString());
				}
				if((flag & 0x40)!= 0){
					user.setDepartmentId(sr.readInt());
				}
				if((flag & 0x80)!= 0){
					user.setDepartmentName(sr.readString());
				}
				if((flag & 0x100)!= 0){
					user.setJobId(sr.readInt());
					UserInfo.userJobId = user.getJobId();
				}
				if((flag & 0x200)!= 0){
					user.setJobName(sr.readString());
					UserInfo.userJobName = user.getJobName();
				}
				if((flag & 0x400)!= 0){
					user.setUserNumber(sr.readString());
					UserInfo.userNember = user.getUserNumber();
				}
				if((flag & 0x800)!= 0){
					user.setTelephone(sr.readString());
					UserInfo.userTelephone = user.getTelephone();
				}
				if((flag & 0x1000)!= 0){
					user.setPhone(sr.readString());
				}
				if((flag & 0x2000)!= 0){
					user.setMail(sr.readString());
					UserInfo.userMail = user.getMail();
				}
				if((flag & 0x4000)!= 0){
					user.setEmployDate(sr.readString());
					UserInfo.userEntryTime = user.getEmployDate();
				}
				if((flag & 0x8000)!= 0){
					user.setPhotoPath(sr.readString());
				}
				if((flag & 0x10000)!= 0){
					// Bit 0x10000 reads a count and then four strings per entry, stored under
					// fixed map keys.
					int count = sr.readInt();
					List<Map<String,Object>> otherJobList = new ArrayList<Map<String,Object>>();
					for(int i=0;i<count;i++){
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("unitName", sr.readString());
						map.put("departmentName", sr.readString());
						map.put("jobRankName", sr.readString());
						map.put("jobName", sr.readString());
						otherJobList.add(map);
					}
					user.setOtherJobList(otherJobList);
				}
				if((flag & 0x20000)!= 0){
					user.setRankId(sr.readInt());
					UserInfo.userRankId = user.getRankId();
				}
				if((flag & 0x40000)!= 0){
					user.setRankName(sr.readString());
					UserInfo.userRank = user.getRankName();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			user = null;
		}
		
		return user;
	}
	
	
	@Override
	public byte[] toByteArray(){
		byte[] result = null;
		
		try{
			StreamWriter stm = new StreamWriter();
			stm.write(getStockCodeByte());
			
			// CMD_USERINFO_GET sends nothing after the prefix.
			if(this.getCommand() == UserInfoCommand.CMD_USERINFO_GET ) {
			}
			
			if(this.getCommand() == UserInfoCommand.CMD_USER_DEPARMENT_JOB_GET ) {
				
				stm.writeInt(this.getIdInt());
			}
			
			if(this.getCommand() == UserInfoCommand.CMD_USER_AUTHORITY_GET ) {
				
				stm.writeInt(this.getIdInt());
				stm.writeString(this.getIdString());
				
			}
			
			if(this.getCommand() == UserInfoCommand.CMD_USER_ICON) {
				stm.writeInt(this.getIdInt());
			}
			
			if(this.getCommand() == UserInfoCommand.CMD_USER_CHANGE_PASSWORD ) {
				stm.writeInt(this.getIdInt());
				stm.writeString(this.getOldPassword());
				stm.writeString(this.getNewPassword());
			}
			
			if(this.getCommand() == UserInfoCommand.CMD_USER_GET_USER_INFO) {
				stm.writeInt(this.getIdInt());
				stm.writeInt(this.getFlag());
			}
			
			if(this.getCommand() == UserInfoCommand.CMD_USER_GET_USER_DETAIL){
				stm.writeInt(this.getIdInt2());
				stm.writeInt(this.getFlag());
			}
			
			// The body must be set before the superclass builds the bytes; any exception skips
			// both steps and the method returns null.
			super.setBody(stm.toByteArray());
			result = super.toByteArray();
		}
		catch(Exception ex){}
		
		return result;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	
	@Override
	public int getFlag() {
		return flag;
	}

	@Override
	public void setFlag(int flag) {
		this.flag = flag;
	}

	
}
