/*
 * Builds the binary requests and parses the replies for login and system lookups. toByteArray
 * writes the state code block, then the fields for the current command number. When a reply comes
 * back, the parser for that command checks the command, the reply type and the result code through
 * isReply and isOk, then reads the body in a fixed order. A successful login reply saves the
 * online code as the state code, so every later request carries it.
 */
package com.selritia.oa_school.command.system;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.system.Login;
import com.selritia.oa_school.datamodel.system.OnlineInfo;
import com.selritia.oa_school.datamodel.system.Verification;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

/**
 * 登录及系统查询Command
 * 
 * 请求体 = 80 字节状态码块 + 下列字段；应答体 = int 结果码(1 成功) + 下列字段。
 * 字符串为 int 字节长度 + UTF-16LE，long 为 8 字节。各解析方法在命令号不符、
 * 不是应答或结果码不为 1 时返回空值（null / false / -1），登录解析除外（见 readOnlineInfo）。
 */
public class LoginCommand extends DataCommand {
	// 帐号登录 CMD_ACCOUNT_LOGIN(1001)、CMD_LOGIN_BY_YXT(213)、CMD_LOGIN_BY_RRT(214) 见 BaseCommand
	/** 按系统地址登录（login3） */
	public static final int CMD_LOGIN_BY_URL = 212;
	/**
	 * Each command number below picks both the request layout in toByteArray and the one parser
	 * that accepts its reply.
	 */
	public static final int CMD_AREA_LIST = 1011;
	public static final int CMD_SYS_LIST = 1012;
	public static final int CMD_SEARCH_SYS = 204;
	public static final int CMD_SYSTEM_INFO = 203;
	public static final int CMD_SYSTEM_INFO_NEW = 205;
	public static final int CMD_SYSTEM_SETUP_INFO = 254;
	public static final int CMD_SYSTEM_SETUP_INFO_UNLOGIN = 256;
	public static final int CMD_FILE_ROOT = 1005;
	public static final int CMD_VERIFICATION_CODE = 2112;

	/**
	 * sysId is written by commands 1001, 256, 203, 205 and 2112.
	 */
	private long sysId;
	private String username;
	private String password;
	private String imsi;
	private String verificationCode;
	private String systemName;
	private String requestToken;
	private String yxtPlatformKeys;
	private String oaToken;
	private String oaPlatformKey;
	/**
	 * item supplies areaId, sign, pageSize and pageNum for 1011 and 1012. It must be set before
	 * toByteArray for those commands, or the null access is caught and null is returned.
	 */
	private Login item;
	private long districtId;
	private String searchName;
	private int verificationType;

	public LoginCommand() {
		// The no-argument form prepares an account login request.
		setCommand(CMD_ACCOUNT_LOGIN);
	}

	public LoginCommand(int code) {
		setCommand(code);
	}

	public LoginCommand(BaseCommand command) {
		// Wraps an existing command, such as a received reply, so that the parsers can read its
		// body.
		super(command);
	}

	/**
	 * 解析应答用；第二个参数不使用
	 */
	public LoginCommand(BaseCommand command, int type) {
		super(command);
	}

	/**
	 * 请求体（状态码块之后）：
	 * 1001 登录：long sysId, str username, str password, str imsi, str verificationCode
	 * 212：str systemName, str username, str password
	 * 213：str requestToken, str yxtPlatformKeys
	 * 214：str oaToken, str oaPlatformKey
	 * 1011 区域：long areaId(父区域, -1 为顶层), int sign
	 * 1012 系统：long areaId, int pageSize, int pageNum
	 * 204 搜索：long districtId(-1 不限), str searchName, int flag(系统类型), int pageSize, int pageNum
	 * 254：int flag；256：long sysId, int flag；203：long sysId；205：long sysId(-1 当前系统), int flag
	 * 2112：long sysId, int verificationType, str username；1005：无
	 */
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());
			// Each case writes its fields in the order listed above. Commands without a case send
			// only the state code block.
			switch (getCommand()) {
			case CMD_ACCOUNT_LOGIN:
				sw.writeLong(getSysId());
				sw.writeString(getUsername());
				sw.writeString(getPassword());
				sw.writeString(getImsi());
				sw.writeString(verificationCode); // getVerificationCode() 是 2112 的解析方法
				break;
			case CMD_LOGIN_BY_URL:
				sw.writeString(getSystemName());
				sw.writeString(getUsername());
				sw.writeString(getPassword());
				break;
			case CMD_LOGIN_BY_YXT:
				sw.writeString(getRequestToken());
				sw.writeString(getYxtPlatformKeys());
				break;
			case CMD_LOGIN_BY_RRT:
				sw.writeString(getOaToken());
				sw.writeString(getOaPlatformKey());
				break;
			case CMD_AREA_LIST:
				sw.writeLong(item.getAreaId());
				sw.writeInt(item.getSign());
				break;
			case CMD_SYS_LIST:
				sw.writeLong(item.getAreaId());
				sw.writeInt(item.getPageSize());
				sw.writeInt(item.getPageNum());
				break;
			case CMD_SEARCH_SYS:
				sw.writeLong(getDistrictId());
				sw.writeString(getSearchName());
				// For 204 the paging fields come from DataCommand, not from item.
				sw.writeInt(getFlag());
				sw.writeInt(getPageSize());
				sw.writeInt(getPageNum());
				break;
			case CMD_SYSTEM_SETUP_INFO:
				sw.writeInt(getFlag());
				break;
			case CMD_SYSTEM_SETUP_INFO_UNLOGIN:
				sw.writeLong(getSysId());
				sw.writeInt(getFlag());
				break;
			case CMD_SYSTEM_INFO:
				sw.writeLong(getSysId());
				break;
			case CMD_SYSTEM_INFO_NEW:
				sw.writeLong(getSysId());
				sw.writeInt(getFlag());
				break;
			case CMD_VERIFICATION_CODE:
				sw.writeLong(getSysId());
				sw.writeInt(getVerificationType());
				sw.writeString(getUsername());
				break;
			default: // 1005 等：只有状态码块
				break;
			}
			// The base class turns this body into the full message.
			super.setBody(sw.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned only when building threw, after the stack trace is printed.
		return null;
	}

	/** 是否为指定命令的应答 */
	private boolean isReply(int code) {
		return getCommand() == code && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null;
	}

	/** 是否为指定命令的成功应答（结果码 1） */
	private boolean isOk(int code) {
		return isReply(code) && getResultState() == RESPONSE_SUCCESS;
	}

	/** 跳过结果码后的读取器 */
	private StreamReader reader() {
		StreamReader sr = new StreamReader(getBody());
		sr.skip(4);
		return sr;
	}

	/**
	 * 登录应答（1001/212/213/214）：bool loginState, str onlineCode, str errorMessage。
	 * 失败时（如 26002）服务端同样写这三项（loginState=false）；结果码为 1 且登录成功时
	 * 把 onlineCode 存为状态码，之后每个请求的状态码块都带上它。不是该命令的应答时返回 null。
	 */
	private OnlineInfo readOnlineInfo(int code) {
		if (!isReply(code))
			return null;
		// All three values are read before the result code is checked, so errorMessage is
		// available even for a failed login.
		StreamReader sr = reader();
		OnlineInfo info = new OnlineInfo();
		info.setLoginState(sr.readBoolean());
		info.setOnlineCode(sr.readString());
		info.setErrorMessage(sr.readString());
		// Example: a result code of 26002 with loginState read as true still returns loginState
		// false and keeps the old state code. A result of 1 with loginState true stores
		// onlineCode.
		if (getResultState() != RESPONSE_SUCCESS) {
			info.setLoginState(false);
		} else if (info.isLoginState()) {
			setStateCode(info.getOnlineCode());
		}
		return info;
	}

	/** login（1001，布局同 readOnlineInfo）：登录成功返回 true */
	public boolean getResult() {
		OnlineInfo info = readOnlineInfo(CMD_ACCOUNT_LOGIN);
		// A reply to another command and a refused login both give false.
		return info != null && info.isLoginState();
	}

	/** login2（1001） */
	public OnlineInfo getResult2() {
		return readOnlineInfo(CMD_ACCOUNT_LOGIN);
	}

	/** login3（212） */
	public OnlineInfo getResult3() {
		return readOnlineInfo(CMD_LOGIN_BY_URL);
	}

	/** login4（213） */
	public OnlineInfo getResult4() {
		return readOnlineInfo(CMD_LOGIN_BY_YXT);
	}

	/** login5（214） */
	public OnlineInfo getResult5() {
		return readOnlineInfo(CMD_LOGIN_BY_RRT);
	}

	/**
	 * 1011 应答：int recordCount, int count, count × {long areaId, str areaName}
	 */
	public PageData getAreaList() {
		if (!isOk(CMD_AREA_LIST))
			return null;
		StreamReader sr = reader();
		PageData data = new PageData();
		data.setRecordCount(sr.readInt());
		// Example: recordCount 25 and count 10 give ten Login items in the list, with
		// getRecordCount returning 25.
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			Login area = new Login();
			// Only areaId and areaName are filled; other Login fields keep their defaults.
			area.setAreaId(sr.readLong());
			area.setAreaName(sr.readString());
			data.getList().add(area);
		}
		return data;
	}

	/**
	 * 1012 应答：int recordCount, int count, count × {long sysId, str sysName, str sysSite}
	 */
	public PageData getSysList() {
		if (!isOk(CMD_SYS_LIST))
			return null;
		StreamReader sr = reader();
		PageData data = new PageData();
		data.setRecordCount(sr.readInt());
		int count = sr.readInt();
		// Same loop as getAreaList, but with three fields per row.
		for (int i = 0; i < count; i++) {
			Login sys = new Login();
			sys.setSysId(sr.readLong());
			sys.setSysName(sr.readString());
			sys.setSysSite(sr.readString());
			data.getList().add(sys);
		}
		return data;
	}

	/**
	 * 204 应答：int recordCount, int count, count × {long systemId, str systemName}。
	 * SysSetActivityNew2 从 areaId/areaName 取系统编号和名称，所以存在这两个字段里。
	 */
	public PageData searchSysList() {
		if (!isOk(CMD_SEARCH_SYS))
			return null;
		StreamReader sr = reader();
		PageData data = new PageData();
		data.setRecordCount(sr.readInt());
		int count = sr.readInt();
		for (int i = 0; i < count; i++) {
			Login sys = new Login();
			sys.setAreaId(sr.readLong());
			sys.setAreaName(sr.readString());
			data.getList().add(sys);
		}
		return data;
	}

	/**
	 * 254 应答（请求 flag=1）：int sendWay（即 Global.isSchoolSystem）。与 common.CommonCommand
	 * 同号：flag 位 1 int, 2 str systemStartTime, 4 int dataCycle 依次出现。失败返回 -1。
	 */
	public int getSystemSetupInfo() {
		if (!isOk(CMD_SYSTEM_SETUP_INFO))
			return -1;
		// Reads only the first int, which is the whole reply when the request used flag 1.
		return reader().readInt();
	}

	/** 256 应答：bool */
	public boolean getSystemSetupInfo_unLogin() {
		if (!isOk(CMD_SYSTEM_SETUP_INFO_UNLOGIN))
			return false;
		// false covers both a failed reply and a false value in the reply.
		return reader().readBoolean();
	}

	/** 2112 应答：int time（有效秒数）, str code */
	public Verification getVerificationCode() {
		if (!isOk(CMD_VERIFICATION_CODE))
			return null;
		StreamReader sr = reader();
		int time = sr.readInt();
		return new Verification(time, sr.readString());
	}

	/** 1005 应答：str fileRoot（附件下载地址前缀），写入 Global.fileRoot */
	public boolean getFileRootPath() {
		if (!isOk(CMD_FILE_ROOT))
			return false;
		String root = reader().readString();
		// A null or empty root counts as a failure and leaves Global.fileRoot unchanged.
		if (root == null || root.equals(""))
			return false;
		Global.fileRoot = root;
		return true;
	}

	/** 203 应答：long sysId，然后同 205 flag=31 的各项 */
	public Login getSystemInfo() {
		if (!isOk(CMD_SYSTEM_INFO))
			return null;
		StreamReader sr = reader();
		long id = sr.readLong();
		// 31 is 1|2|4|8|0x10, so all five items are read after the id.
		Login login = readSystemInfo(sr, 31);
		// sysId comes from the leading long, because readSystemInfo never sets it.
		login.setSysId(id);
		return login;
	}

	/**
	 * 205 应答，按 flag 位依次：1 str sysName, 2 str sysSite, 4 str areaName,
	 * 8 bool hasYXT, 0x10 str functionModule（模块编号逗号分隔）。flag 须与请求一致。
	 */
	public Login getSystemInfoNew(int flag) {
		if (!isOk(CMD_SYSTEM_INFO_NEW))
			return null;
		return readSystemInfo(reader(), flag);
	}

	/**
	 * Bits are tested in ascending order, which must match the order the fields appear in the
	 * reply. Example: flag 5 reads sysName, then areaName. A flag that differs from the request
	 * makes every later read land on the wrong bytes.
	 */
	private Login readSystemInfo(StreamReader sr, int flag) {
		Login login = new Login();
		if ((flag & 1) != 0)
			login.setSysName(sr.readString());
		if ((flag & 2) != 0)
			login.setSysSite(sr.readString());
		if ((flag & 4) != 0)
			login.setAreaName(sr.readString());
		if ((flag & 8) != 0)
			login.setHasYXT(sr.readBoolean());
		if ((flag & 0x10) != 0)
			login.setFunctionModule(sr.readString());
		return login;
	}

	public long getSysId() {
		return sysId;
	}

	public void setSysId(long sysId) {
		this.sysId = sysId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	public String getYxtPlatformKeys() {
		return yxtPlatformKeys;
	}

	public void setYxtPlatformKeys(String yxtPlatformKeys) {
		this.yxtPlatformKeys = yxtPlatformKeys;
	}

	public String getOaToken() {
		return oaToken;
	}

	public void setOaToken(String oaToken) {
		this.oaToken = oaToken;
	}

	public String getOaPlatformKey() {
		return oaPlatformKey;
	}

	public void setOaPlatformKey(String oaPlatformKey) {
		this.oaPlatformKey = oaPlatformKey;
	}

	public Login getItem() {
		return item;
	}

	public void setItem(Login item) {
		this.item = item;
	}

	public long getDistrictId() {
		return districtId;
	}

	public void setDistrictId(long districtId) {
		this.districtId = districtId;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getVerificationType() {
		return verificationType;
	}

	public void setVerificationType(int verificationType) {
		this.verificationType = verificationType;
	}
}
