/*
 * Turns a numeric result code in msg.what into a short toast on the activity given to the
 * constructor. Code 1 reports success, each of the other listed codes names a specific error, and
 * any other code shows nothing. The Handler is created with no looper argument, so it belongs to
 * the thread that builds this object.
 */
package com.selritia.oa_school.activity.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.selritia.oa_school.util.Utils;

/**
 * 根据返回码提示结果
 */
public class ResultHandler
{
    /**
     * Context used for every toast; it is set once in the constructor.
     */
    private Activity activity;
    
    public Handler mResultHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            // Codes missing from this switch fall through silently, without a message or a log.
            switch (msg.what)
            {
                case 1:
                    Utils.showToast(activity, "发送成功");
                    break;
                case 10:
                    Utils.showToast(activity, "没有权限");
                    break;
                case 11:
                    Utils.showToast(activity, "无效的操作");
                    break;
                case 102:
                    Utils.showToast(activity, "服务器读数据出错");
                    break;
                case 201:
                    Utils.showToast(activity, "数据包长度不对");
                    break;
                case 202:
                    Utils.showToast(activity, "数据包指令不正确");
                    break;
                case 203:
                    Utils.showToast(activity, "数据包请求类型不正确");
                    break;
                case 204:
                    Utils.showToast(activity, "数据包内容解析出错");
                    break;
                case 501:
                    Utils.showToast(activity, "无效的数据内容");
                    break;
                case 601:
                    Utils.showToast(activity, "可能由于网络慢，请再次尝试");
                    break;
                case 602:
                    Utils.showToast(activity, "读取文件出错");
                    break;
                case 603:
                    Utils.showToast(activity, "删除文件出错");
                    break;    
                case 999:
                    Utils.showToast(activity, "未知错误");
                    break;
            }
        }
        
    };
    
    public ResultHandler(Activity context)
    {
        this.activity = context;
    }
    
}
