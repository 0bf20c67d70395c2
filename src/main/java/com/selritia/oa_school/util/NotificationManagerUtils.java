/*
 * Builds and shows custom-layout status-bar notifications and tracks the ids it shows in a static
 * set. The overloads without an id take one from makeId, which reads that set. The cancel and
 * clear methods remove ids from the set, so ids stay unique only while every show and cancel goes
 * through this class.
 */
package com.selritia.oa_school.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;

import java.util.HashMap;
import java.util.HashSet;

public class NotificationManagerUtils
{
    /**
     * Holds the ids this class has posted and not yet cancelled through it; makeId reads it to
     * choose new ids.
     */
    public static HashSet<Integer> notificationIdSet = new HashSet<Integer>();

    public static String MAP_TITLE = "title";
    public static String MAP_CONTENT = "content";
    public static String MAP_COUNT = "count";

    /**
     * 显示消息通知
     * 
     * @param context
     *            Context
     * @param map
     *            Map<String, String>
     *            map.get(NotificationManagerUtils.MAP_TITLE) 通知标题
     *            map.get(NotificationManagerUtils.MAP_CONTENT) 通知内容
     *            map.get(NotificationManagerUtils.MAP_COUNT) 未读消息数量
     * @param mIntent
     *            通知消息被点击时打开的Activity
     * @param notificationId
     *            通知Id
     * @param resIcon
     *            通知图标
     */
    public static void showNotification(Context context,
            HashMap<String, String> map, Intent mIntent, int notificationId, int resIcon)
    {
        String title = map.get(MAP_TITLE);
        String content = map.get(MAP_CONTENT);
        String count = map.get(MAP_COUNT);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(resIcon, title,
                System.currentTimeMillis());
        // Only the default sound is used, and FLAG_AUTO_CANCEL removes the notification when the
        // user taps it.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = -1;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        RemoteViews rViews = new RemoteViews(context.getPackageName(),
                R.layout.notify_msg_layout);

        rViews.setTextViewText(R.id.tv_title, title);
        rViews.setTextViewText(R.id.tv_content, content);
        // Shows when the notification was built: the current local time passed through
        // Tools.formatDate with input pattern yyyy-MM-dd HH:mm:ss and output pattern HH:mm.
        rViews.setTextViewText(R.id.tv_time, Tools.formatDate(Tools.getLocalDateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        // The unread count is shown only when it is present and not "0"; otherwise its view is
        // hidden.
        if (!TextUtils.isEmpty(count) && !"0".equals(count))
        {
            rViews.setTextViewText(R.id.tv_new_msg, count);
        } else
        {
            rViews.setViewVisibility(R.id.tv_new_msg, View.GONE);
        }

        notification.contentView = rViews;

        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate, so a new one does not replace another's extras. FLAG_ONE_SHOT lets it fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                mIntent, PendingIntent.FLAG_ONE_SHOT);

        notification.contentIntent = pendingIntent;

        manager.notify(notificationId, notification);
        notificationIdSet.add(notificationId);
    }

    public static void showNotification(Context context,
            HashMap<String, String> map, Intent mIntent, int resIcon)
    {
        showNotification(context, map, mIntent, makeId(), resIcon);
    }

    public static void showNotification(Context context,
            HashMap<String, String> map, Intent mIntent)
    {
        showNotification(context, map, mIntent, makeId(), R.drawable.icon_tyb);
    }

    /**
     * Cancels only the ids this class tracked, unlike cancelAllNotification, which cancels every
     * notification of the app.
     */
    public static void clearNotification()
    {
        NotificationManager updateNotificationManager = (NotificationManager) App
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : notificationIdSet)
        {
            updateNotificationManager.cancel(id);
        }
        notificationIdSet.clear();
    }

    public static void cancelNotification(int id)
    {
        notificationIdSet.remove(id);
        NotificationManager updateNotificationManager = (NotificationManager) App
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotificationManager.cancel(id);
    }

    public static void cancelAllNotification(Context context)
    {
        try
        {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            notificationIdSet.clear();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns one more than the largest tracked id, with 1000 as the floor: an empty set gives
     * 1001, and a set of 1001 and 1005 gives 1006. Tracked ids below 1000 never affect the result.
     */
    private static int makeId()
    {
        int id = 1000;
        for (Integer integer : notificationIdSet)
        {
            if (integer > id)
            {
                id = integer;
            }
        }
        return id + 1;
    }

}
