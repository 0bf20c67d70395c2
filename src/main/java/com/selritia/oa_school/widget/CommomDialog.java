/*
 * Shows a consent dialog whose body is assembled from styled text segments. Two of the segments
 * open the user-agreement and privacy-policy screens for a result on the given Activity, while
 * submit and cancel report the user's choice to an OnCloseListener. Builder-style setters store
 * the title and button labels, which initView applies during onCreate, so they must be called
 * before the dialog is first shown. Submit only notifies the listener. Cancel notifies it and then
 * dismisses the dialog.
 */
package com.selritia.oa_school.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.PrivacyWebviewActivity2;
import com.selritia.oa_school.activity.system.XieYiActivity2;
import com.selritia.oa_school.datamodel.system.TextParser;
import com.selritia.oa_school.util.Utils;

/**
 * 弹框的封装
 *
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView contentTxt;
    private CustomAlignTextView customAlignTextView;

    private OnCloseListener listener;
    private String content;

    private String title;
    private String positiveName;
    private String negativeName;
    private Activity activity;

    @Override
    public void onClick(View v) {
        // Both buttons register this dialog as their click listener in initView, so the view id
        // decides which branch runs.
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    // Submit does not dismiss the dialog. The listener must close it through the
                    // Dialog argument if needed.
                    listener.onClick(this, true);
                }

                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                // Dismissal happens after the listener runs, so the listener still sees the dialog
                // showing.
                this.dismiss();
                break;
        }
    }

    /**
     * Returns this for chaining. The value is applied only in initView, so calling this after
     * onCreate has run changes nothing on screen.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    /**
     * Holds this dialog itself and is assigned in onCreate.
     */
    private CommomDialog context;

    private Context mContext;

    public CommomDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The content string is never displayed. Its length only decides the cancel button's alignment
     * in initView, so it must be non-null or initView throws NullPointerException.
     */
    public CommomDialog(@NonNull Context context, @StyleRes int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
    }

    /**
     * This is the only constructor that sets the activity and the listener. With the other
     * constructors, the link segments have no activity to start screens from and the buttons
     * notify no one.
     */
    public CommomDialog(@NonNull Context context, Activity activity, int themeResId, String content,OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.content = content;
        this.listener = listener;
        this.activity = activity;
    }


    protected CommomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Touching outside does not close the dialog. Cancelling with the back button is governed
        // separately by Dialog's cancelable setting.
        setCanceledOnTouchOutside(false);
        context = this;
        initView();
    }

    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        customAlignTextView = (CustomAlignTextView) findViewById(R.id.customAlignTextView);

        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        String appName = getContext().getString(R.string.app_name_yxt);
        String xieyi = "《" + appName + "用户协议" + "》";
        String yinsi = "《" + appName + "隐私政策" + "》";
        // Segments are appended in display order and then rendered into contentTxt by parse.
        TextParser textParser = new TextParser();

        String intro = "欢迎使用"+appName+"App!在您使用时，需要连接数据网络或者WLAN网络，产生的流量费用请咨询当地运营商。示例公司非常重视您的隐私保护和个人信息保护。在您使用"+appName+"App服务前，请认真阅读";

        // The empty listener leaves this plain segment with nothing to do when tapped.
        textParser.append(intro, 30, Color.BLACK, new View.OnClickListener() { // 无点击效果
            @Override
            public void onClick(View v) {

            }
        });
        textParser.append(xieyi, 30, Color.parseColor("#52d0c7"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 100 for the agreement and 1 for the privacy policy, so the
                // activity's onActivityResult can tell the two returns apart.
                Utils.startActivityForResult(activity, XieYiActivity2.class, 100);
            }
        });
        textParser.append(yinsi, 30, Color.parseColor("#52d0c7"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivityForResult(activity, PrivacyWebviewActivity2.class , 1);
            }
        });
        textParser.append("全部条款，您同意并接受全部条款后再开始使用我们的服务。", 30, Color.BLACK, new View.OnClickListener() { // 无点击效果
            @Override
            public void onClick(View v) {

            }
        });


        // A transparent highlight color hides the background flash when a link segment is tapped.
        contentTxt.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        textParser.parse(contentTxt);

        // For example, 41 characters of content left-align the cancel text and center it
        // vertically, while 40 or fewer keep the gravity from the layout.
        if (content.length() > 40) {
            cancelTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }


        // A null or empty label leaves the layout's default text in place.
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }

    }


    /**
     * Converts dp to pixels, with the 0.5 rounding positive values to the nearest pixel. For
     * example, density 2.0 and 10.2dp give 20.4 plus 0.5, or 20.9, which truncates to 20.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * confirm is true for the submit button and false for cancel.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
