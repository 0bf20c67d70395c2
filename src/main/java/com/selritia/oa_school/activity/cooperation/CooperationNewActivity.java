/*
 * Form screen for creating a new cooperation task. onCreate binds the views, sets both dates to
 * today, adds click handlers for the date, user and file pickers, and fills three fixed two-choice
 * spinners. init() then loads the type and priority lists on a background thread, fills those
 * spinners on the main thread, and only after that hooks up the cancel and create buttons. The
 * pickers return their picks through the static fields of Variable, which onActivityResult reads.
 * The user field holds whichever text view opened the user picker. On create, a worker thread
 * checks the network and required fields, calls service.applySubmit, and posts toasts and
 * progress-bar changes back to the main thread.
 */
package com.selritia.oa_school.activity.cooperation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.cooperation.CooperationType;
import com.selritia.oa_school.datamodel.cooperation.Priority;
import com.selritia.oa_school.service.cooperation.CooperationService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CooperationNewActivity extends Activity {

    Activity activity;
    private CooperationService service;
    /**
     * The finish, check and timeout spinners are submitted by selected position (0 or 1); type and
     * priority are submitted by item id.
     */
    private Spinner cooperation_type, priority, finish_type, check_type, timeout_type;
    private CheckBox can_view, send_msg;
    private Button btn_reset, btn_look;
    /**
     * user points at chiefs or actors, whichever last opened the user picker; onActivityResult
     * writes into it.
     */
    private TextView start_time, end_time, user, chiefs, actors, attachment;
    private EditText title, content;
    /**
     * chiefIds must be non-empty to submit; actorIds may stay empty.
     */
    private String chiefIds = "";
    private String actorIds = "";
    //标记位：flag=1表示首次选择附件，需先初始化文件列表
    private int flag = 1;
    private Resources themeResources = null;
    private String pkgName = "";
    public ProgressBar progressBar;
    /**
     * Holds the last date chosen in either date field as yyyy-MM-dd; startDate uses it as the next
     * dialog's starting date for both fields.
     */
    private String str_startDate;
    /**
     * Rebuilt on every activity result as comma-joined absolute paths of the picked files.
     */
    private String filePath;
    CallOtherOpeanFile openFile0 = new CallOtherOpeanFile();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Any error during setup is only printed, so the screen stays open with whatever was set
        // up before the failure.
        try {
            super.onCreate(savedInstanceState);

            // The feature request must precede setContentView, and the views must be inflated
            // before the findViewById calls below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            ActivityOperate.getAppManager().addActivity(this);
            setContentView(R.layout.cooperation_new);
            activity = this;
            initAppContext();

            service = new CooperationService(this);

            cooperation_type = (Spinner) findViewById(R.id.type_spinner);
            priority = (Spinner) findViewById(R.id.priority_spinner);
            start_time = (TextView) findViewById(R.id.start_time);
            end_time = (TextView) findViewById(R.id.end_time);
            finish_type = (Spinner) findViewById(R.id.finish_type_spinner);
            check_type = (Spinner) findViewById(R.id.check_type_spinner);
            timeout_type = (Spinner) findViewById(R.id.timeout_type_spinner);
            can_view = (CheckBox) findViewById(R.id.can_view);
            send_msg = (CheckBox) findViewById(R.id.send_msg);
            chiefs = (TextView) findViewById(R.id.chiefs);
            actors = (TextView) findViewById(R.id.actors);
            attachment = (TextView) findViewById(R.id.attachment);
            title = (EditText) findViewById(R.id.title);
            content = (EditText) findViewById(R.id.content);
            progressBar = (ProgressBar) findViewById(R.id.login_progressbar);

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.format(date);

            // Both fields start as today in yyyy-MM-dd, the format startDate parses back.
            start_time.setText(sdf.format(date));
            end_time.setText(sdf.format(date));

            start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDate(start_time);
                }
            });
            end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDate(end_time);
                }
            });

            btn_reset = (Button) findViewById(R.id.btn_reset);
            btn_look = (Button) findViewById(R.id.btn_look);
            btn_reset.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除附件内容显示，及list中内容
                    attachment.setText("");
                    //初始化FileScanActivity中的Variable里面的值
                    FileScanActivity.initFileScan();
                }
            });
            btn_look.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Variable.file is shared static state; when it is null, a toast appears
                    // instead of opening anything.
                    if (Variable.file != null) {
                        openFile(Variable.file);
                    } else {
                        Toast.makeText(activity, "文件为空...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            chiefs.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the target before launching so onActivityResult knows which text
                    // view and which id string to fill.
                    user = chiefs;
                    startActivityForResult(new Intent(CooperationNewActivity.this, UserSelectActivity.class), 1);
                }
            });

            actors.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    user = actors;
                    startActivityForResult(new Intent(CooperationNewActivity.this, UserSelectActivity.class), 1);
                }
            });
            attachment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
           /*首次选择时初始化FileScanActivity中的Variable文件*/
                    if (flag == 1) {
                        flag = 2;
                        FileScanActivity.initFileScan();
                    }
                    // Uses the same request code 1 as the user pickers, so onActivityResult cannot
                    // tell them apart and reads both kinds of shared result every time.
                    startActivityForResult(new Intent(CooperationNewActivity.this, FileScanActivity.class), 1);
                }
            });
            findViewById(R.id.bt_topbar_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CooperationNewActivity.this.finish();
                }
            });

            // getCount is fixed at 2 to match the array, and getItemId is the position. Since
            // submit sends getSelectedItemPosition, the array order sets the value: the first
            // entry sends 0 and the second sends 1.
            finish_type.setAdapter(new BaseAdapter() {
                private String[] s = {"单个主办人", "全部主办人"};

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public Object getItem(int position) {
                    return s[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    // Builds a new black TextView on every call and never reuses convertView.
                    TextView t = new TextView(CooperationNewActivity.this);
                    t.setText((String) this.getItem(position));
                    t.setTextColor(Color.BLACK);
                    return t;
                }
            });
            // Same fixed pattern as finish_type: position 0 or 1 is what gets submitted.
            check_type.setAdapter(new BaseAdapter() {
                private String[] s = {"创建者", "主办人"};

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public Object getItem(int position) {
                    return s[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    TextView t = new TextView(CooperationNewActivity.this);
                    t.setText((String) this.getItem(position));
                    t.setTextColor(Color.BLACK);
                    return t;
                }
            });

            // Same fixed pattern: the first entry submits 0 and the second submits 1.
            timeout_type.setAdapter(new BaseAdapter() {
                private String[] s = {"继续办理", "自动停止"};

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public Object getItem(int position) {
                    return s[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    TextView t = new TextView(CooperationNewActivity.this);
                    t.setText((String) this.getItem(position));
                    t.setTextColor(Color.BLACK);
                    return t;
                }
            });

            // Runs last so every view and field it touches is already assigned.
            init();
        } catch (Throwable th) {
            th.toString();
            th.printStackTrace();
        }
    }

    /**
     * Opening is handed to the helper, with this activity as the context.
     */
    private void openFile(File file) {
        // 打开文件
        openFile0.openFile(activity, file);
    }

    private void initAppContext() {
        themeResources = Global.themeResources;
        pkgName = Global.pkgName;

        TopBar topbar = new TopBar(this,themeResources,pkgName);
        if(Global.districtName.equals("四川")){
            topbar.noticeBindData();
        }else {
            topbar.bindData();
        }

        initTheme();
    }

    /**
     * Falls back to the app's own resources when no global theme is set, then looks up a drawable
     * named "bg" in pkgName and uses it as the form background.
     */
    private void initTheme() {
        if (themeResources == null) {
            themeResources = getResources();
        }
        findViewById(R.id.cooperation_create).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles every return the same way, regardless of request or result code. A non-empty
        // user list fills the recorded text view with names and, by identity comparison, stores
        // the ids as chiefIds or actorIds. Clearing the list afterwards stops a later return from
        // the file picker from applying it again; an empty list keeps the previous pick.
        if (Variable.userList.size() > 0) {
            user.setText(Utils.listToNameString(Variable.userList));
            if (user == chiefs) {
                chiefIds = Utils.listToIdString(Variable.userList);
            } else if (user == actors) {
                actorIds = Utils.listToIdString(Variable.userList);
            }
            Log.i("listToNameString", Utils.listToNameString(Variable.userList) + "1111");
            Variable.userList.clear();
        }
        // Joins the first fileNum entries of fileArray with commas; two files a.doc and b.pdf give
        // the label "a.doc,b.pdf". This runs on every return, so the label always reflects the
        // current shared file state.
        String attachmentName = "";
        filePath = "";
        for (int i = 0; i < Variable.fileNum; i++) {
            if (i != 0) {
                attachmentName += ",";
                filePath += ",";
            }
            attachmentName += Variable.fileArray[i].getName();
            filePath += Variable.fileArray[i].getAbsolutePath();
        }
        attachment.setText(attachmentName);
    }

    /**
     * The starting date is today when nothing was picked yet; otherwise str_startDate is split on
     * "-", and the month is reduced by one because the dialog counts months from 0, so a month
     * part "03" becomes 2.
     */
    public void startDate(final TextView tv_startDate) {
        Calendar calendar = Calendar.getInstance();

        int y, m, d;
        if (str_startDate == null || "".equals(str_startDate)) {
            y = calendar.get(Calendar.YEAR);
            m = calendar.get(Calendar.MONTH);
            d = calendar.get(Calendar.DATE);
        } else {
            String[] starts = str_startDate.split("-");
            y = Integer.valueOf(starts[0]);
            m = Integer.valueOf(starts[1]) - 1;
            d = Integer.valueOf(starts[2]);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // getMonth方法是以0为开始，所以显示的时候必须加1
                month += 1;
                // Month and day are zero-padded so the text matches yyyy-MM-dd; month 3 and day 7
                // give "-03-07".
                str_startDate = year + "-";
                if (month < 10)
                    str_startDate += "0" + month;
                else
                    str_startDate += month;
                if (day < 10)
                    str_startDate += "-0" + day;
                else
                    str_startDate += "-" + day;
                // Writes into whichever view was passed in; the shared str_startDate is updated
                // too.
                tv_startDate.setText(str_startDate);
            }
        }, y, m, d).show();
    }

    /**
     * Both list fetches run off the main thread; everything that touches views is posted back to
     * the main looper.
     */
    public void init() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //调service中获取协作办理类型的方法
                    final PageData types = service.getCooperationTypeList();
                    //调服务类中获取协作办理优先级的方法
                    final PageData priprities = service.getPriorityList();
                    // View changes must run on the main thread, so the adapters and buttons are
                    // set up inside this post.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cooperation_type.setAdapter(new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    // The count comes from getRecordCount while getItem indexes
                                    // getList, so both must describe the same entries.
                                    return types.getRecordCount();
                                }

                                @Override
                                public Object getItem(int position) {
                                    return types.getList().get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    // The item id is the type id, so getSelectedItemId at submit
                                    // sends the chosen type id rather than its position.
                                    return ((CooperationType) this.getItem(position)).getTypeId();
                                }

                                @Override
                                public View getView(int position, View convertView,
                                                    ViewGroup parent) {
                                    TextView t = new TextView(CooperationNewActivity.this);
                                    t.setText(((CooperationType) this.getItem(position)).getTypeName());
                                    t.setTextColor(Color.BLACK);
                                    return t;
                                }
                            });
                            priority.setAdapter(new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    return priprities.getRecordCount();
                                }

                                @Override
                                public Object getItem(int position) {
                                    return priprities.getList().get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    // Same as the type spinner: submit sends the priority id from
                                    // getId.
                                    return ((Priority) this.getItem(position)).getId();
                                }

                                @Override
                                public View getView(int position, View convertView,
                                                    ViewGroup parent) {
                                    TextView t = new TextView(CooperationNewActivity.this);
                                    t.setText(((Priority) this.getItem(position)).getName());
                                    t.setTextColor(Color.BLACK);
                                    return t;
                                }
                            });

                            // Cancel and create get handlers only after both lists load; if
                            // loading throws, only the failure toast appears and these buttons do
                            // nothing.
                            findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CooperationNewActivity.this.finish();
                                }
                            });
                            findViewById(R.id.btn_create).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Submitting does network work, so it runs on a new thread,
                                    // and every toast or view change is posted back.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //先判断网络是否正常
                                            if (!Util.isNetworkAvailable()) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(CooperationNewActivity.this, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } else {
                                                // Checks run in order (title, then chief, then
                                                // content), and only the first missing one shows its
                                                // toast; actors are optional.
                                                if (title.getText().toString().equals("")) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(CooperationNewActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else if (chiefIds.equals("")) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(CooperationNewActivity.this, "请选择主办人", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else if (content.getText().toString().equals("")) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(CooperationNewActivity.this, "请填写正文内容", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else {
                                                    // Shows the progress bar and hides the create
                                                    // button. Because this is a toggle, every later path
                                                    // must flip it back exactly once, or finish the
                                                    // screen as the success path does.
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            changeLoginProgressBarStat();
                                                        }
                                                    });
                                                    try {
                                                        // The first argument is always 0. A return of -1
                                                        // counts as failure and any other value as success;
                                                        // spinner values mix ids (type, priority) and
                                                        // positions (finish, check, timeout).
                                                        if (service.applySubmit(0, (int) cooperation_type.getSelectedItemId(), (int) priority.getSelectedItemId(), start_time.getText().toString(), end_time.getText().toString(), finish_type.getSelectedItemPosition(), check_type.getSelectedItemPosition(), timeout_type.getSelectedItemPosition(), title.getText().toString(), content.getText().toString(), chiefIds, actorIds, can_view.isChecked(), send_msg.isChecked()) != -1l) {

                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(CooperationNewActivity.this, "新建成功", Toast.LENGTH_SHORT).show();
                                                                    CooperationNewActivity.this.finish();
                                                                }
                                                            });

                                                        } else {
                                                            // On failure, the button comes back with no toast.
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    changeLoginProgressBarStat();
                                                                }
                                                            });
                                                        }
                                                    } catch (Exception e) {
                                                        // An exception is printed and the button restored,
                                                        // the same as a -1 result.
                                                        e.printStackTrace();
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                changeLoginProgressBarStat();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            });

                        }
                    });

                } catch (Throwable th) {
                    // Any failure while loading the lists ends here and shows a load-failure toast
                    // on the main thread.
                    th.toString();
                    th.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CooperationNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Switches between two states (progress shown with create hidden, or the reverse), so it
     * relies on calls coming in pairs per submit.
     */
    private void changeLoginProgressBarStat() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.btn_create).setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_create).setVisibility(View.GONE);
        }
    }
}
