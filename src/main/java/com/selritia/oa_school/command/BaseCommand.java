/*
 * Encodes and decodes the binary command packets: a 16-byte header of four ints (package length,
 * serial number, command, command type) followed by an optional body. The byte-array constructor
 * parses a received packet, and toByteArray writes the header and body back out in that same
 * order. For responses, the body starts with a four-byte result code, which getResponeCode and
 * getResultState read. The state code is a static field, so every instance reads and writes the
 * same value, and getStockCodeByte pads it into a fixed 80-byte block that subclasses put at the
 * start of their request bodies.
 */
package com.selritia.oa_school.command;

import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;
import com.selritia.oa_school.util.io.TypeUtils;

public class BaseCommand implements Cloneable {
    public static final int RESPONSE_SUCCESS = 1;
    public static final int STATE_UNKNOW = 999;
    public static final int STATE_LOAD_DATA_ERROR = 102;
    public static final int SAVE_DATA_ERROR = 103;
    public static final int SAVE_DELETE_ERROR = 104;
    public static final int RESPONSE_COMM_ERROR = 202;
    public static final int SocketDataLengthError = 201;
    public static final int GET_SERVER_INFO_ERROR = 105;
    public static final int RESPONSE_DATA_EMPTY = 501;
    public static final int RESPONSE_FILE_SUFFIX_ERROR = 502;
    /**
     * 重新登录
     */
    public static final int RESPONSE_RELOGIN = 101;
    //响应参数格式错误
    public static final int RESPONSE_PARSE_ERROR = 203;
    public static final int SERVICE_SAVE_DATA_ERROR = 601;
    /**
     * 加载附件错误
     */
    public static final int LOAD_ATTACHMENT_ERROR = 602;
    /**
     * 用户不属于任何机构
     */
    public static final int USER_NOT_UNIT = 21101;
    /**
     * 请先补齐缺失信息，再继续操作
     */
    public static final int USER_UNIT_LACK = 21102;
    /**
     * 用户名或密码错误
     */
    public static final int USER_PASSWORD_ERROR = 26002;
    /**
     * 文号已存在
     */
    public static final int DOCUMENT_NUM_EXIST = 219001;
    /**
     * 创建文档权限小等于10属性不能创建查看权限
     */
    public static final int DOCUMENT_AUTHORITY_LIMIT = 10;
    /**
     * 用戶已被禁止登录 26008
     */
    public static final int BAN_LOGIN = 26008;
    /**
     * 用户未绑定教职工 26001
     */
    public static final int USER_NOT_BIND_DEPARTMENT = 26001;
    /**
     * 非管理员登录，需要获取手机设备的IMSI(用于平安校园调用)26003
     */
    public static final int USER_LOGIN_NEEDIMSI = 26003;
    /**
     * 非管理员登录，提示用户只能在电信环境登录（获取IMSI未能获取到号码，网络方式为其他）26004
     */
    public static final int USER_LOGIN_ONLYTELECOM = 26004;
    /**
     * 没有用户 26007
     */
    public static final int NO_USER = 26007;
    /**
     * 验证失败 26005
     */
    public static final int VERIFIVATION_ERROR = 26005;
    public static final int CMD_MOBILE_LOGIN = 1000;
    public static final int CMD_ACCOUNT_LOGIN = 1001;
    public static final int CMD_STATE = 1002;
    public static final int CMD_EXIT = 1003;
    public static final int CMD_LOGIN_BY_YXT = 213;
    public static final int CMD_LOGIN_BY_RRT = 214;
    public static final int CMD_UPDATE = 1004;
    public static final int COMMAND_TYPE_REQUEST = 1;
    public static final int COMMAND_TYPE_RESPONSE = 2;
    /**
     * Static, so setStateCode on any instance changes the value that all instances return.
     */
    private static String stateCode;
    private int packageLength;
    /**
     * Starts at 0 unless a constructor or setSerialNum changes it.
     */
    private int serialNum = 0;
    private int command;
    private int commandType;
    private byte[] body;

    public BaseCommand() {
        // A new command is a request by default, so getResponeCode and getResultState return -1
        // until the type is changed.
        this.setCommandType(COMMAND_TYPE_REQUEST);
    }

    public BaseCommand(final BaseCommand bc) {
        this.setPackageLength(bc.getPackageLength());
        this.setSerialNum(bc.getSerialNum());
        this.setCommand(bc.getCommand());
        this.setCommandType(bc.getCommandType());
        // setBody runs last and replaces the copied package length with the body length plus 16.
        // The source body must be non-null, because setBody reads its length.
        this.setBody(bc.getBody());
    }

    public BaseCommand(final byte[] data) {
        final StreamReader sr = new StreamReader(data);
        // The four header ints are read in the same order toByteArray writes them.
        this.packageLength = sr.readInt();
        this.serialNum = sr.readInt();
        this.command = sr.readInt();
        this.commandType = sr.readInt();
        // Takes the smaller of the declared and the actual length so the read never passes the
        // buffer, and clamps at zero. For example, a declared length of 30 in a 24-byte array
        // gives an 8-byte body, and a 10-byte array gives an empty body.
        final int bodyLength = Math.min(this.packageLength - 16, data.length - 16);
        this.body = sr.readBytes(Math.max(0, bodyLength));
    }

    public byte[] toByteArray() throws Exception {
        try {
            final StreamWriter temp = new StreamWriter();
            temp.writeInt(this.getPackageLength());
            temp.writeInt(this.getSerialNum());
            temp.writeInt(this.getCommand());
            temp.writeInt(this.getCommandType());

            // A null body produces a header-only packet of 16 bytes.
            if (body != null)
                temp.write(body);

            return temp.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The stack trace is printed and the same exception is rethrown, so the caller still
            // sees the failure.
            throw ex;
        }
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(final int commandType) {
        this.commandType = commandType;
    }

    public int getSerialNum() {
        return this.serialNum;
    }

    public void setSerialNum(final int serialNum) {
        this.serialNum = serialNum;
    }

    public int getCommand() {
        return this.command;
    }

    public void setCommand(final int command) {
        this.command = command;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(final String stateCode) {
        BaseCommand.stateCode = stateCode;
    }

    /**
     * Returns -1 for requests and for bodies shorter than four bytes. Otherwise it decodes the
     * body's leading bytes with TypeUtils.byte2int, and the length check ensures at least four
     * bytes are there.
     */
    public int getResponeCode() {
        int code = -1;
        if (this.commandType != COMMAND_TYPE_REQUEST
                && body != null && body.length >= 4)
            code = TypeUtils.byte2int(body);
        return code;
    }

    public int getPackageLength() {
        // A stored length of zero means no explicit length, so it is computed as the 16 header
        // bytes plus the body size. For example, a 20-byte body gives 36.
        return (this.packageLength == 0) ? (body == null ? 0 : body.length) + 16
                : this.packageLength;
    }

    public void setPackageLength(final int packageLength) {
        this.packageLength = packageLength;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(final byte[] body) {
        this.body = body;
        // Keeps the header length consistent with the body, and it overrides any earlier
        // setPackageLength. The body must be non-null.
        this.packageLength = body.length + 16;
    }

    public byte[] getStockCodeByte() {
        final StreamWriter temp = new StreamWriter();
        String stockCodeString = this.getStateCode();
        if (stockCodeString == null)
            temp.writeInt(0);
        else
            temp.writeString(stockCodeString);
        // Pads with zero bytes up to 80. For example, a null code gives 4 bytes plus 76 zeros.
        // Longer content is not cut back to 80.
        while (temp.length() < 80)
            temp.write((byte) 0);
        return temp.toByteArray();
    }

    public int getResultState() {
        // Gives the same result as getResponeCode, but reads through the getters.
        int code = -1;
        if (this.getCommandType() != COMMAND_TYPE_REQUEST
                && this.getBody() != null && this.getBody().length >= 4)
            code = TypeUtils.byte2int(this.getBody());
        return code;
    }


}
