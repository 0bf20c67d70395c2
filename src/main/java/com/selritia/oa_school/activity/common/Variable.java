/*
 * Static state shared between screens: attachment picks (fileArray, fileNum, file) filled by
 * FileScanNewActivity and reset by initFileScan, separate office and document file slots, selected
 * users and contacts, Search's backup list, and the chosen unit, department and group. Nothing
 * here is synchronized or reset as a whole; each field is changed by whichever screen uses it.
 */
package com.selritia.oa_school.activity.common;

import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.patriarchContact.Patriarch;
import com.selritia.oa_school.datamodel.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Variable
{

    public static int fileNum = 0;

    /**
     * Sized from Global.attachmentNum when the class loads; initFileScan replaces it with a new
     * array of the same size.
     */
    public static File[] fileArray = new File[Global.attachmentNum];

    public static File file = null;

    public static int officeFileNum = 0;

    /**
     * Fixed at ten slots, unlike the other file arrays.
     */
    public static File[] officeFileArray = new File[10];

    public static File officeFile = null;

    public static int pathNum = 0;

    public static String contentName = "";

    public static String contentPath = "";

    public static int docFileNum = 0;

    public static File[] docFileArray = new File[Global.attachmentNum];

    public static File docFile = null;

    public static String userPhone = "";

    public static String userName = "";
    
    public static String userIdStr = "";

    public static HashMap<String, Integer> map = null;

    public static List<String> userPhoneList = new ArrayList<String>();

    public static List<String> userNameList = new ArrayList<String>();
    
    public static List<String> userIdStrList = new ArrayList<String>();

    public static List<User> userList = new ArrayList<User>();
    
    public static List<User> selectUserList = new ArrayList<User>();
    
    public static List<Patriarch> patriarchList = new ArrayList<Patriarch>();
    

    public static String[] oldPath;

    public static String[] oldAttName;

    /**
     * Size of the largest list Search has backed up; 0 means no backup yet, so the first non-empty
     * search stores its list.
     */
    public static int listNum = 0;

    public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    // 组织单位相关
    public static int preDepartment = -1;
    // 部门名称
    public static String preDepartmentName = "";
    //单位ID
    public static int unitId = -1;
    //部门ID
    public static int departmentId = -1;
    //单位名称
    public static String unitName = "";
    //部门名称
    public static String departmentName= "";
    //部门
    public static List<Map<String,String>> departmentList = new ArrayList<Map<String,String>>();
    //备份部门
    public static List<Map<String,String>> copyDepartmentList = new ArrayList<Map<String,String>>();
    //分组ID
    public static long groupId = 0;
    //分组名称
    public static String groupName = "";
    //标记通讯录哪个layout
    public static int index = -1;
    
    
}
