/*
 * Static holder for one user's profile: name, account, contact numbers, mail, picture, the
 * department and company IDs and names, and coded attributes, each with a text and a numeric ID,
 * plus lists of department and job maps. Being static, the values are shared by every screen in
 * the process. Numeric IDs start at -1 or 0 and text at "", so callers can tell fields that were
 * never set.
 */
package com.selritia.oa_school.activity.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public class UserInfo
{
    //部门列表
    public static List<HashMap<String,Object>> userDepartment = new ArrayList<HashMap<String,Object>>();
    /**
     * 用户姓名
     */
    public static String userName="";
    
    /**
     * 用户ID
     */
    public static int userId = -1;
    
    /**
     * 部门ID
     */
    public static int departmentId = -1;
    
    /**
     * 部门名称
     */
    public static String departmentName= "";
    
    /**
     * 单位ID
     */
    public static int companyId = -1;
    
    /**
     * 单位名称
     */
    public static String companyName= "";
    
    /**
     * 电话号码
     */
    public static String phoneNum = "";
    
    /**
     * 用户帐号
     */
    public static String userAccount = "";
    
    /**
     * 用户性别
     */
    public static String userSex= "";
    
    /**
     * 职位list
     */
    public static List<HashMap<String,Object>> userJob = new ArrayList<HashMap<String,Object>>();
    
    /**
     * 用户编号
     */
    public static String userNember= "";
        
    /**
     * 用户电话
     */
    public static String userTelephone = "";
    
    /**
     * 用户手机
     */
    public static String userPhone= "";
    
    /**
     * 用户邮箱
     */
    public static String userMail= "";
    
    /**
     * 用户入职时间
     */
    public static String userEntryTime= "";
    
    /**
     * 用户头像
     */
    public static String userPic= "";
    
    /**
     * 民族
     */
    public static String userNation= "";
    
    /**
     * 民族Id
     */
    public static int userNationId= 0;
    
    
    /**
     * 学历
     */
    public static String userDegree= "";
    
    /**
     * 学历Id
     */
    public static int userDegreeId= 0;
    
    /**
     * 政治面貌
     */
    public static String userParty= "";
    
    /**
     * 政治面貌Id
     */
    public static int userPartyId= 0;
    
    /**
     * 人员状态
     */
    public static String userRank= "";
    
    /**
     * 人员状态Id
     */
    public static int userRankId= 0;
    
    /**
     * 职位id
     */
    public static int userJobId = 0;
    
    /**
     * 职位名称
     */
    public static String userJobName = "";
    
    /**
     * 清空 用户信息
     */
    public static void clearUserInfo()
    {
        // Only the two lists are emptied; the scalar fields keep their values until they are
        // overwritten.
        userDepartment.clear();
        userJob.clear();
        
    }
  
}
