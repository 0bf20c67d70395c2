/*
 * Handles login, logout and system-lookup requests. Each method fills a LoginCommand with an
 * operation code and parameters, sends it through a new Transport, validates the reply with
 * checkValid and reads the result from a LoginCommand built on the reply. The login methods print
 * and rethrow any exception, so callers must handle failures. The lookup methods swallow
 * exceptions and return a default such as null, -1 or false.
 */
package com.selritia.oa_school.service.system;

import android.app.Activity;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.system.ExitCommand;
import com.selritia.oa_school.command.system.LoginCommand;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.system.Login;
import com.selritia.oa_school.datamodel.system.OnlineInfo;
import com.selritia.oa_school.datamodel.system.Verification;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

public class LoginService extends BaseService {

    public LoginService() {
    }

    public LoginService(Activity ac) {
        activity = ac;
    }

    /**
     * Unlike login2 to login5, this method does not pass the reply to checkValid, so the outcome
     * rests entirely on what getResult reads from the reply.
     */
    public boolean login(long sysId, String userName, String pwd) throws Exception {
        boolean result = false;
        try {
            LoginCommand loginMessage = new LoginCommand();
            loginMessage.setSysId(sysId);
            loginMessage.setUsername(userName);
            loginMessage.setPassword(pwd);
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginMessage);
            LoginCommand revLoginCommand = new LoginCommand(recivce);
            result = revLoginCommand.getResult();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return result;
    }

    // 新的登录口
    public OnlineInfo login2(long sysId, String userName, String pwd,
            String imsi, String verificationCode) throws Exception {
        // Adds the device IMSI and a verification code to the plain login, and the reply is
        // validated before getResult2 reads the online info.
        OnlineInfo onlineInfo = null;
        try {
            LoginCommand loginMessage = new LoginCommand();
            loginMessage.setSysId(sysId);
            loginMessage.setUsername(userName);
            loginMessage.setPassword(pwd);
            loginMessage.setImsi(imsi);
            loginMessage.setVerificationCode(verificationCode);
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginMessage);
            checkValid(recivce);
            LoginCommand revLoginCommand = new LoginCommand(recivce);
            onlineInfo = revLoginCommand.getResult2();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return onlineInfo;
    }

    /***
     * 新登录接口
     * 
     * @param systemUrl
     *            地址
     * @param userName
     *            用户名
     * @param pwd
     *            密码
     * @return 登录结果
     * @throws Exception
     */
    public OnlineInfo login3(String systemUrl, String userName, String pwd)
            throws Exception {
        // Code 212 logs in by system address rather than by numeric system id, with systemUrl
        // carried in the systemName field.
        OnlineInfo onlineInfo = null;
        try {
            LoginCommand loginMessage = new LoginCommand(212);
            loginMessage.setSystemName(systemUrl);
            loginMessage.setUsername(userName);
            loginMessage.setPassword(pwd);
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginMessage);
            checkValid(recivce);
            LoginCommand revLoginCommand = new LoginCommand(recivce);
            onlineInfo = revLoginCommand.getResult3();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return onlineInfo;
    }

    /**
     * Code 213 logs in with requestToken and yxtPlatformKeys instead of a user name and password.
     */
    public OnlineInfo login4(String requestToken, String yxtPlatformKeys)
            throws Exception {
        OnlineInfo onlineInfo = null;
        try {
            LoginCommand loginMessage = new LoginCommand(213);
            loginMessage.setRequestToken(requestToken);
            loginMessage.setYxtPlatformKeys(yxtPlatformKeys);
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginMessage);
            checkValid(recivce);
            LoginCommand revLoginCommand = new LoginCommand(recivce);
            onlineInfo = revLoginCommand.getResult4();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return onlineInfo;
    }

    /**
     * Code 214 sends oaToken and oaPlatformKey, and getResult5 reads the online info from the
     * reply.
     */
    public OnlineInfo login5(String oaToken, String oaPlatformKey)
            throws Exception {
        OnlineInfo onlineInfo = null;
        try {
            LoginCommand loginMessage = new LoginCommand(214);
            loginMessage.setOaToken(oaToken);
            loginMessage.setOaPlatformKey(oaPlatformKey);
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginMessage);
            checkValid(recivce);
            LoginCommand revLoginCommand = new LoginCommand(recivce);
            onlineInfo = revLoginCommand.getResult5();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return onlineInfo;
    }

    // 获取城区信息
    public PageData getAreaList(long pid, int flag) {
        // res stays null if an exception is caught, while a missing reply yields a PageData whose
        // record count is -9999. Callers can check that count to tell a timeout apart from other
        // failures.
        PageData res = null;
        try {
            // 构建要发送的消息包
            LoginCommand loginSet = new LoginCommand(1011);

            Login searchItem = new Login();
            // pid is sent as the area id and flag as the sign field of the Login search item.
            searchItem.setAreaId(pid);
            searchItem.setSign(flag);

            loginSet.setItem(searchItem);

            Transport transport = new Transport();

            BaseCommand recivce = transport.submit(loginSet);
            if (recivce == null) {
                // no response: mark as timed out
                res = new PageData();
                res.setRecordCount(-9999);
            } else {
                // 数据解析为对象
                checkValid(recivce);
                // All the lookup replies in this class are parsed with the two-argument
                // constructor, while the login methods use the one-argument form.
                loginSet = new LoginCommand(recivce, 0);
                res = loginSet.getAreaList();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /*
     * 获取系统信息
     */
    public PageData getSysList(long regionId, int pageSize, int pageNum) {
        // The region id travels in the areaId field of the search item, paging values are passed
        // through unchanged, and the result is null on any failure.
        PageData res = null;
        try {
            // 构建要发送的消息包
            LoginCommand loginSet = new LoginCommand(1012);

            Login searchItem = new Login();
            searchItem.setAreaId(regionId);
            searchItem.setPageSize(pageSize);
            searchItem.setPageNum(pageNum);

            loginSet.setItem(searchItem);

            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            res = loginSet.getSysList();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Code 204 puts the search parameters directly on the command, sending areaId as the district
     * id and sysType as the flag. It returns null on failure.
     */
    public PageData searchSysList(long areaId, String searchName, int sysType,
            int pageSize, int pageNum) {
        PageData res = null;
        try {
            // 构建要发送的消息包
            LoginCommand loginSet = new LoginCommand(204);
            loginSet.setDistrictId(areaId);
            loginSet.setSearchName(searchName);
            loginSet.setFlag(sysType);
            loginSet.setPageSize(pageSize);
            loginSet.setPageNum(pageNum);

            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            res = loginSet.searchSysList();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    // 获取系统安装的模块信息
    public int getSystemSetupInfo(int userId) {
        // Starts at -1 so that a failed request or parse returns -1; userId is sent in the flag
        // field.
        int result = -1;
        try {
            LoginCommand loginSet = new LoginCommand(254);
            loginSet.setFlag(userId);

            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            result = loginSet.getSystemSetupInfo();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // 获取系统安装的模块信息
    public boolean getSystemSetupInfo_unLogin(long sysId) {
        boolean result = false;
        try {
            LoginCommand loginSet = new LoginCommand(256);
            loginSet.setSysId(sysId);
            // The flag is fixed at 1 for this pre-login query.
            loginSet.setFlag(1);

            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            result = loginSet.getSystemSetupInfo_unLogin();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public Verification getVerificationCode(long sysId, String username) {
        Verification result = null;
        try {

            LoginCommand loginSet = new LoginCommand(2112);
            loginSet.setSysId(sysId);
            // The verification type is always 1 for this request.
            loginSet.setVerificationType(1);
            loginSet.setUsername(username);

            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            result = loginSet.getVerificationCode();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /*
     * 获取文件存储根路径
     */
    public boolean getFileRoot() {
        // Returns false when the request throws; otherwise the value comes from getFileRootPath on
        // the reply.
        boolean result = false;
        try {
            // 构建要发送的消息包
            LoginCommand loginSet = new LoginCommand(1005);
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            result = loginSet.getFileRootPath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean exit() {
        boolean result = false;
        try {
            ExitCommand exitMessage = new ExitCommand();
            Transport transport = new Transport();
            BaseCommand recivce = transport.submit(exitMessage);
            // The reply is not passed to checkValid, and success means response code 1. A null
            // reply throws NullPointerException here, which is caught and reported as false.
            result = recivce.getResponeCode() == 1 ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public Login getSystemInfo(long sysId) {
        // Any exception is swallowed without printing, so a failure shows only as a null result.
        Login result = null;
        try {
            // 构建要发送的消息包
            LoginCommand loginSet = new LoginCommand(203);
            loginSet.setSysId(sysId);

            Transport transport = new Transport();

            BaseCommand recivce = transport.submit(loginSet);
            checkValid(recivce);

            // 数据解析为对象
            loginSet = new LoginCommand(recivce, 0);
            result = loginSet.getSystemInfo();

        } catch (Exception ex) {
        }
        return result;
    }
    /***
     * 获取对应的系统信息
     * @param sysId 系统ID
     * @return 登陆信息
     */
    public Login getSystemInfoNew(long sysId, int flag) {
        Login result = null;
        try {
            // 构建要发送的消息包
            LoginCommand loginGet = new LoginCommand(205);
            loginGet.setSysId(sysId);
            // The flag is both sent with code 205 and passed to getSystemInfoNew, which uses it
            // when reading the reply. Failures are swallowed silently and give null.
            loginGet.setFlag(flag);

            Transport transport = new Transport();

            BaseCommand recivce = transport.submit(loginGet);
            checkValid(recivce);

            // 数据解析为对象
            loginGet = new LoginCommand(recivce, 0);
            result = loginGet.getSystemInfoNew(flag);

        } catch (Exception ex) {
        }
        return result;
    }
    
}
