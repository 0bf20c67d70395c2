/*
 * Posts a request for the privacy agreement to a URL the caller gives. The request carries fixed
 * os and appVersion parameters and a product code picked from a data-source id, and the resulting
 * MyResponse is returned. A private helper picks a local IP address from the network interfaces.
 */
package com.selritia.oa_school.service.system;

import android.util.Log;

import com.selritia.common.http.MyRequest;
import com.selritia.common.http.MyResponse;
import com.selritia.oa_school.service.BaseService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 服务瞄准的是M层即Model层
 */
public class PrivacyService extends BaseService {
    private final static String TAG = PrivacyService.class.getSimpleName();

    /**
     * 获取本机的ip地址
     * @return
     */
    private String getlocalIp() {
        try {
            // Walks every interface and each of its addresses in enumeration order, returning the
            // first that is neither loopback nor link-local.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference", ex.toString());
        }
        // Null when no address qualifies or when listing the interfaces threw SocketException.
        return null;
    }

    /**
     * 得到隐私协议，返回MyResponse
     * @param yinsiUrl 隐私的url网址
     * @return
     */
    public MyResponse getYinsi(String yinsiUrl) {
        // 当前数据源标识
        String dataSourceId = "oa";
        String product;
        // dataSourceId is fixed to "oa", so this branch runs and product becomes "oaxx". The other
        // branches map the other ids.
        if ("oa".equals(dataSourceId)){
            product = "oaxx";
        }else if ("oa_qwt".equals(dataSourceId)){
            product = "oa";
        }else if ("oa_bg_new".equals(dataSourceId)){
            product = "oaqy";
        }else{
            product = "oa";
        }

        // Chains the URL and three parameters onto a MyRequest, then posts it asking for a
        // String-typed result.
        return new MyRequest<String>().setUrl(yinsiUrl).addParam("os", "a").addParam("appVersion", "188.0").addParam("product", product).postJson(String.class);
    }

}
