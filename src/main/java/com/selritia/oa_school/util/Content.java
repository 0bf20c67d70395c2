/*
 * ContentObserver that only stores the handler, activity and number it was built with. It
 * overrides no callback, so a change triggers nothing beyond the base class.
 */
package com.selritia.oa_school.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 短信内容观察者（SmsContent 注册到 content://sms/）
 */
class Content extends ContentObserver
{
    Handler handler;
    Activity activity;
    String smsNumber;

    public Content(Handler handler, Activity activity, String smsNumber)
    {
        super(handler);
        this.handler = handler;
        this.activity = activity;
        this.smsNumber = smsNumber;
    }
}
