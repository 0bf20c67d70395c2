/*
 * Logs in again with the credentials saved for the last-used system in the "UserInfo" preferences.
 * getInstance creates one shared instance and stores the activity in a static field. reLogin reads
 * the numbered keys, calls login2 with the MD5 form of the password and, on success, loads user
 * info and the file root.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.selritia.oa_school.datamodel.system.OnlineInfo;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.NewMD5;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于在重新登录的时候
 *
 *
 */
public class ReLogin {
    SharedPreferences sp;
    /**
     * Only the first getInstance call sets this, because the private constructor runs once.
     */
    private static Activity activity;
    private OnlineInfo onlineInfo = null;

    /**
     * 实现单例模式
     */
    private static ReLogin instance = null;

    private ReLogin(Activity activity) {
        ReLogin.activity = activity;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later activity
     * arguments are ignored.
     */
    public synchronized static ReLogin getInstance(Activity activity) {
        if (instance == null) {
            instance = new ReLogin(activity);
        }
        return instance;
    }

    public void reLogin() {
        sp = activity.getSharedPreferences("UserInfo", 0);
        // This index picks the key suffix, so a missing value reads keys ending in "_0".
        int lastSysNum = sp.getInt("lastSysNum", 0);
        String userName = sp.getString("userName_" + lastSysNum, "");
        String password = sp.getString("password_" + lastSysNum, "");
        long sysId = sp.getLong("systemId_" + lastSysNum, 0);
        String imsi = sp.getString("imsi_" + lastSysNum, "");
        String verificationCode = sp.getString("verificationCode_"
                + lastSysNum, "");
        sp.getString("systemName_" + lastSysNum, "");
        // Login is skipped unless a user name, password and nonzero system id are stored; imsi and
        // verification code may be empty.
        if (!userName.equals("") && !password.equals("") && sysId != 0) {
            try {
                onlineInfo = loginService.login2(sysId, userName,
                        NewMD5.MD5Encode(password), imsi, verificationCode);
                boolean rs = onlineInfo.isLoginState();
                Log.d("relogin", "重新登录成功:" + rs + "-------重新登录时间:"
                        + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                        .format(new Date()));
                // User info and the file root are fetched only after a successful login.
                if (rs) {
                    UserInfoService userInfoService = new UserInfoService();
                    userInfoService.getUserInfo();
                    loginService.getFileRoot();
                }
            } catch (Exception e) {
                // Any failure, such as a login error, is printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Field initializers run before any method call, so this exists before reLogin uses it.
     */
    LoginService loginService = new LoginService();
}
