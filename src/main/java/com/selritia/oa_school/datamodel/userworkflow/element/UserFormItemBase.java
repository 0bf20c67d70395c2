package com.selritia.oa_school.datamodel.userworkflow.element;

import android.view.View;

import com.selritia.oa_school.datamodel.workflow.Form;

/**
 * Base for user workflow form fields; the constants are the display type codes the server sends,
 * grouped by hundreds: 1-3 single-line text, 101 text area, 2xx date and time, 3xx choice boxes,
 * 4xx user data fields, 43x related-user fields, 6xx attachments.
 */
public abstract class UserFormItemBase {

    public static final int INPUTTYPE_NVARCHAR = 0;

    public static final int INPUTTYPE_INT = 2;

    public static final int CHECKTYPE_NULL = 0;

    public static final int CHECKTYPE_PASSWORD = 1;

    public static final int CHECKTYPE_INTERGER = 2;

    public static final int CHECKTYPE_NUMBER = 3;

    public static final int CHECKTYPE_WEB = 4;

    public static final int CHECKTYPE_EMAIL = 5;

    public static final int CHECKTYPE_DOMAIN = 6;

    /**
     * Comma-separated extensions with no dots or spaces, passed as allowType for image uploads.
     */
    public static final String defaultImageType = "jpg,jpeg,gif,bmp,png";

    /** 单行文本框*/
    public static final int TEXTBOX = 1;
    /** 整数单行文本框*/
    public static final int TEXTBOX_INTERGRT = 2;
    /** 数字单行文本框*/
    public static final int TEXTBOX_NUMBER = 3;
    /** 文本域 多行文本框*/
    public static final int TEXTAREA = 101;
    /** 下拉框*/
    public static final int DROPDOWN_BOX = 301;
    /** 列表框*/
    public static final int LIST_BOX = 302;
    /** 选择按钮*/
    public static final int SELECT_BUTTON = 303;
    /** 完整时间*/
    public static final int DATETIME_FULLTIME = 201;
    /** 完整日期*/
    public static final int DATETIME_FULLDATE = 202;
    /** 年月*/
    public static final int DATETIME_YEARMONTH = 203;
    /** 时间段（时+分）*/
    public static final int TIMSPAN_HOUR_MINUTE = 204;
    /** 时间段（天+时+分）*/
    public static final int TIMSPAN_DAY_HOUR_MINUTE = 205;
    /** 时间段（时+分）只在字段的备注中标注语义*/
    public static final int TIMSPAN_HOUR_MINUTE_SHORT = 206;

    /** 附件—文档*/
    public static final int DOCUMENT = 601;
    /** 附件—图片*/
    public static final int IMAGE = 602;

    /** "姓名", "名字", "自动获取系统中当前流程关联用户的“姓名”字段数据", true*/
    public static final int NAME = 401;
    /** "所属单位", "单位", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int UNIT = 402;
    /** "所属部门", "部门", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int DEPARTMENT = 403;
    /** "级别", "级别"*/
    public static final int RANK = 404;
    /** "职务", "职务", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int JOB = 405;
    /** "职位", "职位"*/
    public static final int DETAILJOB = 406;
    /** "工号", "工号", "自动获取用户姓名字段对应的字段数据", true*/
    public static final int ACCOUNT = 407;
    /** "身份证号",  "自动获取用户姓名字段对应的字段数据", true*/
    public static final int ID = 408;
    /** "电话", "电话", "自动获取用户姓名字段数据相对应的字段数据", true*/
    public static final int TELL = 409;
    /** "电子邮箱", "电子邮箱", "自动获取用户姓名字段数据相对应的字段数据", true*/
    public static final int EMAIL = 410;
    /** "入职时间","入职时间", "自动获取用户姓名字段数据相对应的字段数据", true*/
    public static final int ENTRY_DATE = 411;
    /** "籍贯","籍贯"*/
    public static final int NATION = 412;
    /** "学历", "学历"*/
    public static final int DEGREE = 413;
    /** "政治面貌", "政治面貌"*/
    public static final int PARTY = 414;
    /** "手写签名", "发送短信,手写签名"*/
    public static final int SIGNATURE = 415;
    /**
     * These four codes in the 46x range have no comment; going by their names they are date and
     * time values, distinct from the 20x picker types.
     */
    public static final int DATE = 461;
    public static final int TIME = 462;
    public static final int DATE_TIME = 463;
    public static final int WEEK = 464;


    /** "用户", "用户", "自动获取用户姓名字段对应的字段数据", true*/
    public static final int RELATION_USER = 431;
    /** "单位", "单位", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int RELATION_UNIT = 432;
    /** "部门", "部门", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int RELATION_DEPARTMENT = 433;
    /** "级别", "级别", "自动获取用户姓名字段相对应的级别数据", true"*/
    public static final int RELATION_RANK = 434;
    /** "职务", "职务", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int RELATION_JOB = 435;
    /** "职位", "职位", "自动获取用户姓名字段相对应的订货部门数据", true*/
    public static final int RELATION_DETAILJOB = 436;
    /** "工号", "工号", "自动获取用户姓名字段对应的字段数据", true*/
    public static final int RELATION_ACCOUNT = 437;
    /** "身份证号", "身份证号", "自动获取用户姓名字段对应的字段数据", true*/
    public static final int RELATION_ID = 438;
    /** "电话", "电话", "自动获取用户姓名字段数据相对应的字段数据", true*/
    public static final int RELATION_TELL = 439;
    /** "电子邮箱", "电子邮箱", "自动获取用户姓名字段数据相对应的字段数据", true*/
    public static final int RELATION_EMAIL = 440;
    /** "入职时间", "入职时间", "自动获取用户姓名字段数据相对应的字段数据", true*/
    public static final int RELATION_ENTRY_DATE = 441;
    /** "籍贯", "籍贯"*/
    public static final int RELATION_NATION = 442;
    /** "学历", "学历"*/
    public static final int RELATION_DEGREE = 443;
    /** "政治面貌", "政治面貌"*/
    public static final int RELATION_PARTY = 444;
    /** "印章", "印章"*/
    public static final int RELATION_SEAL = 445;

    /**
     * Starts true; subclasses may clear it to mark a field that failed its check.
     */
    public boolean isOk = true;

    /**
     * 根据业务要求，返回显示view
     */
    public abstract View drawView();

    /**
     * Always returns null here.
     */
    public static Form getSaveFrom(Form userForm) {
        return null;
    }

    /**
     * 获取当前控件的value
     */
    public abstract String getValue();
    
}
