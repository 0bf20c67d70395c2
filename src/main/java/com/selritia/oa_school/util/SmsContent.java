/*
 * Attaches a content observer, built from the given handler, activity and number, to the SMS
 * content provider and later detaches it, with register needing to run before unregister.
 */
package com.selritia.oa_school.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

class SmsContent
{
    Content content;
    Activity activity;

    public SmsContent(Handler handler, Activity activity, String smsNumber)
    {
        content = new Content(handler, activity, smsNumber);
        this.activity = activity;
    }

    public void register()
    {
        activity.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    public void unregister(Activity activity)
    {
        // The resolver comes from the activity passed in here rather than the stored one, but the
        // stored observer instance is what gets detached.
        activity.getContentResolver().unregisterContentObserver(content);
    }
    
}
