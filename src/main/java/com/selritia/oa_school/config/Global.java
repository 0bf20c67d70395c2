/*
 * Holds app-wide constants and static mutable settings: server name keys, network timeouts,
 * version and paging values, server addresses, the current user, message and mail type codes, and
 * resource type names. Most fields are plain statics that other code sets at runtime. Only
 * getSystemUrl has logic: it picks an address-file URL from the value Utils.getManifestValue
 * returns.
 */
package com.selritia.oa_school.config;

import android.content.Context;
import android.content.res.Resources;

import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;

//全局变量
public class Global {

	/**
	 * getSystemUrl compares the manifest value against SERVER_NAME_QWT only; the other two keys
	 * are not tested there.
	 */
	public final static String SERVER_NAME_TYB = "tyb";
	public final static String SERVER_NAME_YXT = "yxt";
	public final static String SERVER_NAME_QWT = "qwt";
	/**
	 * Not assigned here, so it stays null until other code sets it.
	 */
	public static String server_name;

	
	// 程序需要常用变量
	public final static int CONNECT_TIMEOUT = 120000;// 连接超时--当执行Socket.connect()方法时，连接发生超时
	public final static int SOCKET_TIMEOUT = 20000;// 超时--Socket网络操作超时，超时抛出异常

	// 版本号，对比新旧软件版本
	public static int localVersion = 0;
	/**
	 * Starts at 0 like localVersion, so the two compare equal until one of them is set.
	 */
	public static int serverVersion = 0;
	public static int reTry = 0;// 重试次数
	// 安装及更新文件
	public static final String appName = "OA.apk";
	public static final String path = "selritia/";// 文件根目录
	/**
	 * Pages are counted from 1, so with 20 rows per page, page 3 holds rows 41 to 60.
	 */
	public static int pageSize = 20;// 每页20条数据
	public static int pageNum = 1;// 记录开始页标注为1
	// 地址
	public static String WebServerPath = null;
	public static String fileRoot = null;
	// 结果信息
	public final static int FAIL = -10000;// 请求失败，异常原因
	public final static int SUCCEED = 100000;// 请求成功

	public static String VersionUrl = "http://mobile.oa-server.example/version.txt";// VersionUrl
	public static String baseUrl = "http://mobile.oa-server.example"; // 请求的链接
	
	// 教育局OA参数
	public static int isSchoolSystem = 1;// 辖区教育局OA系统

	// 政务云dll home中设置参数
	public static String plat = "";
	public static String address = "";// 服务器所在地址
	public static int port = 0;// 当前辖区端口
	public static String area = "";// 当前辖区名称
	public static long sysId = 0;
	/* 当前用户 */
	public static User user = null;

	// 编码
	public static String encoding = "Unicode";
	
	// 附件限制
	public static int attachmentNum = 10;

	public static long dispatchId = 0;

	/* 自动加载转译文件中文名称 */
	// 图片路径
	public static String DRAWABLE = "drawable";
	// 颜色信息
	public static String COLOR = "color";
	// 主界面布局
	public static String LAYOUT = "layout";
	// 样式
	public static String STYLE = "style";
	// 变量
	public static String DIMEN = "dimen";

	/**
	 * The DRAWABLE, COLOR, LAYOUT, STYLE and DIMEN strings above are Android resource type names.
	 * Together with a package name such as pkgName, they are what Resources.getIdentifier needs to
	 * look up a resource by name.
	 */
	public static Resources themeResources = null;
	public static String pkgName = "";// 包名
	// 维护用变量
	public static Context context = null;

	public static String districtName = "";
	public static int userWorkFlowCompetence = 0;

	public static String SC_DISTRICT_IP = "";
	/**
	 * These static lists are separate from App's instance fields of the same names.
	 */
	public static ArrayList transactNames = new ArrayList();
	public static ArrayList transactIds = new ArrayList();

	/**
	 * Mail action codes 10 to 12 sit apart from message types 0 to 3 and RESEND_MAIL 4, so none of
	 * these values collide.
	 */
	public static final int MAIL_TRANSPOND = 10;
	public static final int MAIL_REPLY = 11;
	public static final int MAIL_REPLY_ALL = 12;

	public static final int RESEND_MAIL = 4;

	// 区别消息类型
	public static final int SEND = 0;
	public static final int RECV = 1;
	public static final int SEND_TRANSPOND = 2;
	public static final int RECV_TRANSPOND = 3;

	// 访问路由跳转到单位页面标志码
	public final static int JUMP_TO_UNIT_PAGE_CODE = 100;
	// 访问路由跳转到部门页面标志码
	public final static int JUMP_TO_DEPARTMENT_CODE = 101;

	// yxt
	/** 系统启动和数据采集周期 **/
	public static int systemFlag = 0;
	/**
	 * systemFlag, systemStartTime and dataCycle match the Common model's flag, systemStartTime and
	 * dataCycle in name and type.
	 */
	public static String systemStartTime = "";
	/** 收集数据间隔 **/
	public static int dataCycle = 0;

	/** 回到自己的再一次回退 **/
	public static boolean isReturnSelf = false;

	public static String getSystemUrl() {
		// Only an exact, case-sensitive match with SERVER_NAME_QWT selects the alternate address
		// file. tyb, yxt and any other value fall through to the default one.
		return Utils.getManifestValue().equals(Global.SERVER_NAME_QWT) ? "http://mobile.portal-alt.example/address_qwt.xml" : "http://mobile.oa-server.example/address.xml";
	}
}
