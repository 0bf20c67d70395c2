/*
 * Loads parent contact data in three levels: type categories (command 22001), groups within a type
 * (22002) and the people in a group (22003). Each method fills a PatriarchContactCommand and
 * submits it through the shared transport. It then passes the reply to checkValid and parses it
 * into a PageData. Any exception is printed and the method returns null.
 */
package com.selritia.oa_school.service.patriarchContact;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.patriarchContact.PatriarchContactCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class PatriarchContactService extends BaseService {
	
	/**
	 * One instance serves all three methods, and none of them replaces it.
	 */
	Transport transport = new Transport();			
	
	/**获取家长类别
	 * @param flag
	 * @return
	 */
	public PageData getTypeList(int flag){
		PageData list = null;
		try {
			PatriarchContactCommand command = new PatriarchContactCommand();
			command.setCommand(22001);
			command.setFlag(flag);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			PatriarchContactCommand patriarchContactCommand=new PatriarchContactCommand(baseCommand);
			list =patriarchContactCommand.getTypeList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**获取家长分组列表
	 * @param typeId
	 * @param groupId
	 * @param byteFlag
	 * @return
	 */
	public PageData getGroupList(int typeId,long groupId,int byteFlag){
		PageData list = null;
		try {
			PatriarchContactCommand command = new PatriarchContactCommand();
			command.setCommand(22002);
			command.setTypeId(typeId);
			command.setGroupId(groupId);
			// byteFlag is sent in the request and also handed to getGroupList below, so the reply
			// is parsed with the same value the request carried.
			command.setByteFlag(byteFlag);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			PatriarchContactCommand patriarchContactCommand=new PatriarchContactCommand(baseCommand);
			list =patriarchContactCommand.getGroupList(byteFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**获取家长列表
	 * @param groupId
	 * @param typeId
	 * @param userTypeId
	 * @param userName
	 * @param userId
	 * @param isSearch
	 * @param endNum
	 * @param nextPage
	 * @return
	 */
	public PageData getPatriarchList(long groupId,int typeId,int userTypeId,String userName,String userId,int isSearch,int endNum,int nextPage){
		PageData patriarchData = null;
		try {
			PatriarchContactCommand command = new PatriarchContactCommand();
			command.setCommand(22003);
			command.setGroupId(groupId);
			command.setTypeId(typeId);
			// The arguments go to differently named fields. userTypeId becomes the user type,
			// userId the phone, isSearch the flag, endNum the page size and nextPage the page
			// number.
			command.setUserType(userTypeId);
			command.setName(userName);
			command.setPhone(userId);
			command.setFlag(isSearch);						
			command.setPageSize(endNum);
			command.setPageNum(nextPage);
			BaseCommand baseCommand = transport.submit(command);
			checkValid(baseCommand);
			PatriarchContactCommand patriarchContactCommand=new PatriarchContactCommand(baseCommand);
			patriarchData =patriarchContactCommand.getPatriarchList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return patriarchData;
	}
}
