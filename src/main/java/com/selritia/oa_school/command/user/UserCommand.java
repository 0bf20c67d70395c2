/*
 * Builds the request bodies for user-directory commands (units, departments, users, jobs, job
 * ranks) and parses their reply bodies into PageData pages or a single User. A caller sets the
 * command plus the fields its request needs, then calls toByteArray, which writes the bytes from
 * getStockCodeByte followed by the command's own fields and hands the result to the superclass.
 * Each reply parser runs only when getCommand() matches its code, getCommandType() is 2 and a body
 * is present; otherwise the list parsers return null. Parsers skip the first four bytes, read
 * header ints, then read a fixed per-item field order, so that order must match the peer's
 * exactly. getUserList also writes the static Variable.preDepartment and preDepartmentName, which
 * other code can read.
 */
package com.selritia.oa_school.command.user;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.Department;
import com.selritia.oa_school.datamodel.user.JobRank;
import com.selritia.oa_school.datamodel.user.Unit;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.HashMap;
import java.util.Map;

public class UserCommand extends DataCommand {

    /**
     * Each code is compared with getCommand() both to choose the request layout in toByteArray and
     * to allow the matching parser to read a reply.
     */
    public static final int CMD_USER_SEARCH = 282;
    public static final int CMD_GET_JOB_RANK = 273;
    public static final int CMD_GET_JOB_LIST = 274;
    public static final int CMD_USER_INFO = 283;
    public static final int CMD_SEARCH_USER_LIST = 284;

    public static final int CMD_UNIT_LIST = 1013;
    public static final int CMD_USER_DEPARTMENT_LIST = 1007;
    public static final int CMD_USER_USER_LIST = 1008;

    public static final int CMD_USER_SEARCH_2 = 286;

    /**
     * Request parameters: toByteArray reads these through their getters and writes them in a
     * command-specific order.
     */
    private boolean hasActivated;
    private int searchFlag;
    private int departmentId;
    private String content;
    private Boolean isNeedPhone;
    private Boolean isGetPhone;
    private Boolean isGetIcon;
    private boolean isContainSubDep;
    private int unitId;
    private Unit unit;
    private User item;
    private int searchCondition;
    private int flag;

    /**
     * Read only for CMD_SEARCH_USER_LIST, under the keys unitId, depId, jobId and jobRankId,
     * chosen by searchCondition bits.
     */
    Map<String, Object> ids;

    public int getSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public Map<String, Object> getIds() {
        return ids;
    }

    public void setIds(Map<String, Object> ids) {
        this.ids = ids;
    }

    /**
     * Overridden so this class stores its own flag; toByteArray writes this value for
     * CMD_USER_SEARCH_2 and CMD_SEARCH_USER_LIST.
     */
    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(int searchCondition) {
        this.searchCondition = searchCondition;
    }

    public boolean isHasActivated() {

        return hasActivated;
    }

    public void setHasActivated(boolean hasActivated) {
        this.hasActivated = hasActivated;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public UserCommand() {
    }

    public UserCommand(BaseCommand command) {
        super(command);
    }

    public void setItem(User item) {
        this.item = item;
    }

    public Boolean getIsGetPhone() {
        return isGetPhone;
    }

    public void setIsGetPhone(Boolean isGetPhone) {
        this.isGetPhone = isGetPhone;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public boolean isContainSubDep() {
        return isContainSubDep;
    }

    public void setContainSubDep(boolean isContainSubDep) {
        this.isContainSubDep = isContainSubDep;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Boolean getIsNeedPhone() {
        return isNeedPhone;
    }

    public void setIsNeedPhone(Boolean isNeedPhone) {
        this.isNeedPhone = isNeedPhone;
    }

    public Boolean getIsGetIcon() {
        return isGetIcon;
    }

    public void setIsGetIcon(Boolean isGetIcon) {
        this.isGetIcon = isGetIcon;
    }

    /**
     * The reply starts with a super id, then an int stored as the record count, then the number of
     * Unit entries that follow.
     */
    public PageData getUnitList() {

        PageData pageData = null;
        if (getCommand() == CMD_UNIT_LIST && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                // The first four body bytes are not used here; every parser below skips them the
                // same way before its header.
                stream.skip(4);

                int superId = stream.readInt();
                int pageNum = stream.readInt();
                int count = stream.readInt();

                pageData.setRecordCount(pageNum);
                pageData.setSuperId(superId);
                // count decides how many entries are read; with count 3, three units are read in
                // sequence, each starting right after the previous one's name.
                for (int i = 0; i < count; i++) {
                    Unit unit = getUnitItem(stream);
                    // getUnitItem returns null when a read fails, and that null is still added, so
                    // the list can hold null entries.
                    pageData.getList().add(unit);
                }
            }
        }
        return pageData;
    }

    /**
     * Reads one unit as an int id followed by a string name; any exception makes it return null
     * instead of throwing.
     */
    public Unit getUnitItem(StreamReader stream) {
        Unit item = null;
        try {
            item = new Unit();
            item.setUnitId(stream.readInt());
            item.setUnitName(stream.readString());
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * Same layout as getUnitList but without the leading super id: the record-count int, the entry
     * count, then the entries.
     */
    public PageData getDepartmentList() {
        PageData pageData = null;
        if (getCommand() == CMD_USER_DEPARTMENT_LIST && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);

                int pageNum = stream.readInt();
                int count = stream.readInt();

                pageData.setRecordCount(pageNum);
                for (int i = 0; i < count; i++) {
                    Department item = getDepartmentItem(stream);
                    pageData.getList().add(item);
                }
            }
        }
        return pageData;
    }

    /**
     * A department is an int id followed by two strings, the name and then the encoding.
     */
    private Department getDepartmentItem(StreamReader stream) {
        Department item = null;
        try {
            item = new Department();
            item.setDepartmentId(stream.readInt());
            item.setDepartmentName(stream.readString());
            item.setDepartmentEncoding(stream.readString());
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * User entries here use the four-field getUserItem2 layout, and the body carries a trailing
     * department id and name after them.
     */
    public PageData getUserList() {
        PageData pageData = null;
        if (getCommand() == CMD_USER_USER_LIST && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);
                int pageNum = stream.readInt();
                int count = stream.readInt();
                pageData.setRecordCount(pageNum);
                for (int i = 0; i < count; i++) {
                    User user = getUserItem2(stream);
                    pageData.getList().add(user);
                }
                // These reads must come after the loop, since they follow the last user entry;
                // they overwrite static state shared across the app on every call.
                Variable.preDepartment = stream.readInt();
                Variable.preDepartmentName = stream.readString();
            }
        }
        return pageData;
    }

    /**
     * Seven-field layout used by getUserSearchList: id, name, then five strings for hidden phone,
     * telephone, department, job and icon path.
     */
    private User getUserItem(StreamReader stream) {
        User item = null;
        try {
            item = new User();
            item.setUserId(stream.readInt());
            item.setUserName(stream.readString());
            item.setPhoneHide(stream.readString());
            item.setTelephone(stream.readString());
            item.setDepartmentName(stream.readString());
            item.setJobName(stream.readString());
            item.setIconPath(stream.readString());
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * 获取单个用户信息
     */
    private User getUserItem_2(StreamReader stream) {
        // Same field count as getUserItem, but the third and fourth strings fill telephone and
        // telephone2 instead of hidden phone and telephone.
        User item = null;
        try {
            item = new User();
            item.setUserId(stream.readInt());
            item.setUserName(stream.readString());
            item.setTelephone(stream.readString());
            item.setTelephone2(stream.readString());
            item.setDepartmentName(stream.readString());
            item.setJobName(stream.readString());
            item.setIconPath(stream.readString());
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * Shortest user layout: id, name, hidden phone and telephone; if the peer sends more fields
     * per user, every later entry would be misread.
     */
    private User getUserItem2(StreamReader stream) {
        User item = null;
        try {
            item = new User();
            item.setUserId(stream.readInt());
            item.setUserName(stream.readString());
            item.setPhoneHide(stream.readString());
            item.setTelephone(stream.readString());
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * Reply to CMD_USER_SEARCH; each entry uses the seven-field getUserItem layout.
     */
    public PageData getUserSearchList() {
        PageData pageData = null;
        if (getCommand() == CMD_USER_SEARCH && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);

                int pageNum = stream.readInt();
                int count = stream.readInt();

                pageData.setRecordCount(pageNum);
                for (int i = 0; i < count; i++) {
                    User user = getUserItem(stream);
                    pageData.getList().add(user);
                }
            }
        }
        return pageData;
    }

    /**
     * Reply to CMD_USER_SEARCH_2; each entry uses the getUserItem_2 layout with two telephone
     * fields.
     */
    public PageData getUserSearchList_2() {
        PageData pageData = null;
        if (getCommand() == CMD_USER_SEARCH_2 && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);

                int pageNum = stream.readInt();
                int count = stream.readInt();

                pageData.setRecordCount(pageNum);
                for (int i = 0; i < count; i++) {
                    User user = getUserItem_2(stream);
                    pageData.getList().add(user);
                }
                // Logs the whole parsed page as JSON under the tag "AAA" on each successful parse.
                Log.i("AAA", "pageData:" + JSON.toJSONString(pageData));
            }
        }
        return pageData;
    }


    /**
     * Unlike the list parsers, this returns an empty User, not null, when the command or type does
     * not match or the body is null; it returns null only when a read throws.
     */
    public User getUserInfo() {
        User user = null;
        try {
            user = new User();
            if (getCommand() == CMD_USER_INFO && getCommandType() == 2) {
                if (getBody() != null) {
                    // After the four skipped bytes the reply holds eleven strings with no id, read
                    // in the fixed order below.
                    StreamReader stream = new StreamReader(getBody());
                    stream.skip(4);
                    user.setUserName(stream.readString());
                    user.setUserAccount(stream.readString());
                    user.setSex(stream.readString());
                    user.setDepartmentName(stream.readString());
                    user.setJobName(stream.readString());
                    user.setUserNumber(stream.readString());
                    user.setTelephone(stream.readString());
                    user.setPhone(stream.readString());
                    user.setMail(stream.readString());
                    user.setEmployDate(stream.readString());
                    user.setPhotoPath(stream.readString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * A single total serves as both the record count and the number of entries; with total 4, four
     * id-and-name pairs are read.
     */
    public PageData getJobRankList() {
        PageData pageData = null;
        if (getCommand() == CMD_GET_JOB_RANK && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);

                int total = stream.readInt();
                pageData.setRecordCount(total);

                for (int i = 0; i < total; i++) {
                    JobRank rank = new JobRank();
                    rank.setId(stream.readInt());
                    rank.setName(stream.readString());
                    pageData.getList().add(rank);
                }
            }
        }
        return pageData;
    }

    /**
     * Entries are returned as maps with keys jobId (an autoboxed Integer) and jobName rather than
     * model objects.
     */
    public PageData getJobList() {
        PageData pageData = null;
        if (getCommand() == CMD_GET_JOB_LIST && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);

                int pageNum = stream.readInt();
                int count = stream.readInt();

                pageData.setRecordCount(pageNum);
                for (int i = 0; i < count; i++) {
                    Map<String, Object> items = new HashMap<String, Object>();
                    int jobId = stream.readInt();
                    String jobName = stream.readString();
                    items.put("jobId", jobId);
                    items.put("jobName", jobName);
                    pageData.getList().add(items);
                }
            }
        }
        return pageData;
    }

    /**
     * Same header and map form as getJobList, with keys userId and userName.
     */
    public PageData searchUserList() {
        PageData pageData = null;
        if (getCommand() == CMD_SEARCH_USER_LIST && getCommandType() == 2) {
            if (getBody() != null) {
                pageData = new PageData();
                StreamReader stream = new StreamReader(getBody());
                stream.skip(4);

                int pageNum = stream.readInt();
                int count = stream.readInt();

                pageData.setRecordCount(pageNum);
                for (int i = 0; i < count; i++) {
                    Map<String, Object> items = new HashMap<String, Object>();
                    int userId = stream.readInt();
                    String userName = stream.readString();
                    items.put("userId", userId);
                    items.put("userName", userName);
                    pageData.getList().add(items);
                }
            }
        }
        return pageData;
    }

    /**
     * The request body is the bytes from getStockCodeByte followed by the fields of the current
     * command; CMD_GET_JOB_RANK and any unlisted code get that prefix alone. Any exception is
     * swallowed and the method returns null.
     */
    @Override
    public byte[] toByteArray() {
        try {
            StreamWriter stream = new StreamWriter();
            stream.write(getStockCodeByte());
            if (getCommand() == CMD_UNIT_LIST) {
                // unit must have been set with setUnit before this call; if it is null the call
                // throws and toByteArray returns null.
                stream.writeInt(unit.getUnitId());
                stream.writeInt(unit.getSign());
                stream.writeInt(getPageSize());
                stream.writeInt(getPageNum());
            } else if (getCommand() == CMD_USER_DEPARTMENT_LIST) {
                stream.writeInt(getDepartmentId());
            } else if (getCommand() == CMD_USER_USER_LIST) {
                stream.writeInt(getPageSize());
                stream.writeInt(getPageNum());
                stream.writeInt(getDepartmentId());
                // The three user-list and search branches write the boxed flags with writeBoolean,
                // so those flags must be set before this call.
                stream.writeBoolean(getIsNeedPhone());
            } else if (getCommand() == CMD_USER_SEARCH) {
                stream.writeInt(getUnitId());
                stream.writeInt(getDepartmentId());
                stream.writeString(getContent());
                stream.writeInt(getPageSize());
                stream.writeInt(getPageNum());
                stream.writeBoolean(getIsNeedPhone());
                stream.writeBoolean(getIsGetPhone());
                stream.writeBoolean(getIsGetIcon());
                stream.writeBoolean(isContainSubDep());
            } else if (getCommand() == CMD_USER_SEARCH_2) {
                stream.writeInt(getUnitId());
                stream.writeInt(getDepartmentId());
                stream.writeString(getContent());
                stream.writeInt(getPageSize());
                stream.writeInt(getPageNum());
                stream.writeInt(getFlag());
                stream.writeInt(getSearchFlag());
                stream.writeBoolean(getIsNeedPhone());
                stream.writeBoolean(isContainSubDep());
                stream.writeBoolean(isHasActivated());
            } else if (getCommand() == CMD_USER_INFO) {
                // CMD_USER_INFO and CMD_GET_JOB_LIST take their target from getIdInt() of the base
                // command.
                stream.writeInt(getIdInt());
            } else if (getCommand() == CMD_GET_JOB_LIST) {
                stream.writeInt(getIdInt());
                stream.writeInt(getPageSize());
                stream.writeInt(getPageNum());
            }

            // Kept outside the else-if chain; since no branch above matches CMD_SEARCH_USER_LIST,
            // its fields are written only once.
            if (getCommand() == CMD_SEARCH_USER_LIST) {
                stream.writeInt(getPageSize());
                stream.writeInt(getPageNum());

                // Flag and condition are written before the ids so the peer can tell from
                // condition which ids follow.
                int flag = getFlag();
                int condition = getSearchCondition();
                stream.writeInt(flag);
                stream.writeInt(condition);

                // condition bits select which ids follow: 1 unit, 2 department, 4 job, 8 job rank
                Map<String, Object> idMap = getIds();
                // Ids are written in the fixed order unit, department, job, job rank; with
                // condition 5 (1 and 4) only unitId and then jobId are written.
                if ((condition & 1) != 0) {
                    // Concatenating with "" lets an Integer or a numeric String work; a missing
                    // key becomes "null", parseInt throws, and toByteArray returns null.
                    stream.writeInt(Integer.parseInt("" + idMap.get("unitId")));
                }
                if ((condition & 2) != 0) {
                    stream.writeInt(Integer.parseInt("" + idMap.get("depId")));
                }
                if ((condition & 4) != 0) {
                    stream.writeInt(Integer.parseInt("" + idMap.get("jobId")));
                }
                if ((condition & 8) != 0) {
                    stream.writeInt(Integer.parseInt("" + idMap.get("jobRankId")));
                }
            }

            // The body is replaced with the request bytes before the superclass serialises the
            // whole command.
            super.setBody(stream.toByteArray());
            return super.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }
}
