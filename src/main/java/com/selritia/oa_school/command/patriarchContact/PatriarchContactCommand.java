/*
 * Requests and decodes three parent-contact lookups: contact types, the groups under a given type
 * and group, and the contacts in a group. This class keeps its own paging, flag and filter fields,
 * and toByteArray writes them after the stock-code bytes in an order fixed per command. Each
 * reader needs the matching command code, command type 2 and a body, skips four bytes, and returns
 * null otherwise. The group reader needs the same field-selection bits the request sent, because
 * those bits decide which fields each group entry holds.
 */
package com.selritia.oa_school.command.patriarchContact;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.patriarchContact.Group;
import com.selritia.oa_school.datamodel.patriarchContact.Patriarch;
import com.selritia.oa_school.datamodel.patriarchContact.Type;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

public class PatriarchContactCommand extends DataCommand {
	public static final int GET_TYPE_LIST = 22001;
	public static final int GET_NEXT_GROUP = 22002;
	public static final int GET_PATRIARCHCONTACT_LIST = 22003;

	/**
	 * groupId and typeId are both sent in the group and contact requests, but in opposite order:
	 * type then group for groups, group then type for contacts.
	 */
	private long groupId;
	private int typeId;

	private int flag;

	/**
	 * Sent only in the group request; its bits choose which group fields the reply contains.
	 */
	private int byteFlag;
	private int pageSize;
	private int pageNum;

	private int userType;
	private String phone;
	private String name;

	

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public PatriarchContactCommand() {
	}

	public PatriarchContactCommand(BaseCommand base) {
		super(base);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Here a single count serves as both the record count and the number of items read.
	 */
	public PageData getTypeList() {
		if (super.getCommand() == GET_TYPE_LIST && getCommandType() == 2
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int count = sr.readInt();
			pageData.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				Type type = getItem(sr);
				pageData.getList().add(type);
			}
			return pageData;
		}
		return null;
	}

	/**
	 * A type entry is an int id followed by a name; a failed read yields null, which the caller
	 * still adds to the list.
	 */
	private Type getItem(StreamReader sr) {
		try {
			Type item = new Type();
			item.setTypeId(sr.readInt());
			item.setTypeName(sr.readString());
			return item;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The flag passed in should equal the byteFlag that was sent. Any bit that differs shifts
	 * every later read in the body.
	 */
	public PageData getGroupList(int flag) {
		if (super.getCommand() == GET_NEXT_GROUP && getCommandType() == 2
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int count = sr.readInt();
			pageData.setRecordCount(count);
			for (int i = 0; i < count; i++) {
				Group group = getGroupItem(sr,flag);
				pageData.getList().add(group);
			}
			return pageData;
		}
		return null;
	}

	/**
	 * Fields are read in the fixed order id, name, parent id, each only if its bit is set. For
	 * example, flag 6 (0x02|0x04) reads an id and a name and leaves the parent id unset. Any other
	 * bits are ignored.
	 */
	private Group getGroupItem(StreamReader sr,int flag) {
		try {
			Group item = new Group();
			if((flag&0x02)!=0){
				item.setGroupId(sr.readLong());
			}
			if((flag&0x04)!=0){
				item.setGroupName(sr.readString());
			}
			if((flag&0x08)!=0){
				item.setParentId(sr.readLong());
			}
			Log.i("AAA","item:"+JSON.toJSONString(item)+"  flag:"+flag);
			return item;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * As with the message list, the first int is the record count and the second is the number of
	 * entries in this page.
	 */
	public PageData getPatriarchList() {
		if (super.getCommand() == GET_PATRIARCHCONTACT_LIST
				&& getCommandType() == 2 && getBody() != null) {
			PageData pageData = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordCountFlag = sr.readInt();
			Log.i("AAA", "recordCount:" + recordCountFlag);
			int count = sr.readInt();
			pageData.setRecordCount(recordCountFlag);
			for (int i = 0; i < count; i++) {
				Patriarch patriarch = getPatriarchItem(sr);
				pageData.getList().add(patriarch);
			}
			return pageData;
		}
		return null;
	}

	/**
	 * Each entry is a long id, a name and two phone strings.
	 */
	private Patriarch getPatriarchItem(StreamReader sr) {
		try {
			Patriarch item = new Patriarch();
			item.setId(sr.readLong());
			item.setName(sr.readString());
			item.setPhone(sr.readString());
			item.setPhone2(sr.readString());
			return item;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null if encoding throws.
	 */
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(this.getStockCodeByte());
			if (super.getCommand() == GET_TYPE_LIST) {
				sw.writeInt(this.getFlag());
			}
			if (super.getCommand() == GET_NEXT_GROUP) {
				sw.writeInt(this.getTypeId());
				sw.writeLong(this.getGroupId());
				sw.writeInt(this.getByteFlag());
			}
			// Eight fields in this order: group id, type id, user type, name, phone, flag, page
			// size, page number.
			if (super.getCommand() == GET_PATRIARCHCONTACT_LIST) {
				sw.writeLong(this.getGroupId());
				sw.writeInt(this.getTypeId());
				sw.writeInt(this.getUserType());
				sw.writeString(this.getName());
				sw.writeString(this.getPhone());
				sw.writeInt(this.getFlag());
				sw.writeInt(this.getPageSize());
				sw.writeInt(this.getPageNum());
			}
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public int getByteFlag() {
		return byteFlag;
	}

	public void setByteFlag(int byteFlag) {
		this.byteFlag = byteFlag;
	}

}
