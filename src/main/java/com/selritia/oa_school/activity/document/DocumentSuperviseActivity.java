/*
 * Lists documents under supervision and lets the user urge or complete each one from its row. Each
 * entry of the inherited pageData list is a HashMap carrying id, state, title and transactorName,
 * loaded by UpdateThread from getSupersiveList and handed to the shared handler as message 0. The
 * urge and finish buttons in a row each start a worker thread that calls DocumentService and
 * returns to the UI thread with runOnUiThread to show the result. A successful finish removes that
 * entry and redraws the list. Tapping a row builds a Document from the entry's id and opens
 * DocumentDetailTab.
 */
package com.selritia.oa_school.activity.document;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentSuperviseActivity extends BaseActivity {
    private Context mContext = this;
    /**
     * Written by each urge or finish tap and copied at once into final locals for the worker
     * thread.
     */
    private long documentId;
    private int state;
    private List<Document> documents = new ArrayList<Document>();
    private DocumentService documentService = new DocumentService(this);

    private Resources themeResources = null;
    private String pkgName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityOperate.getAppManager().addActivity(this);
        setContentView(R.layout.document_list);
        activity = this;

        initAppContext();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Message 0 goes to the inherited handler on every resume, before super.onResume.
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    // 顶部标题栏绑定数据和初始化主题背景
    private void initAppContext() {
        themeResources = Global.themeResources;
        pkgName = Global.pkgName;

        TopBar topbar = new TopBar(this, themeResources, pkgName);
        // Global.districtName must be non-null; only the exact string 四川 takes the notice binding.
        if (Global.districtName.equals("四川")) {
            topbar.noticeBindData();
        } else {
            // 顶部栏绑定图标数据
            topbar.bindData();
        }
        initTheme();
    }

    /**
     * 初始化主题，布局背景
     */
    private void initTheme() {
        if (themeResources == null) {
            themeResources = getResources();
        }
        // Throws Resources.NotFoundException if no drawable named "bg" exists in pkgName, since
        // getIdentifier then returns 0.
        findViewById(R.id.document_list).setBackgroundDrawable(
                themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE,
                        pkgName)));
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new ListAdapter();
        this.setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) pageData.getList().get(position);
        Document document = new Document();
        // Concatenating with "" accepts an id held as a Long or a String, e.g. 42 or "42"; a
        // missing key becomes "null" and a value such as 42.0 makes parseLong throw
        // NumberFormatException.
        document.setDocumentId(Long.parseLong("" + item.get("id")));
        // Only the id comes from the entry; the current node is fixed at 0 and the transact type
        // at -1.
        document.setCurNode(0L);
        document.setTransactType(-1);
        intent.putExtra("document", document);
        // The same "search" extra the search screen sends is passed here.
        intent.putExtra("search", "search");
        intent.setClass(activity, DocumentDetailTab.class);
        startActivity(intent);
    }

    @Override
    protected Thread getThread() {
        return new UpdateThread();
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads pageData each layout pass, so its list must exist before the adapter is
            // attached.
            return pageData.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflated fresh for every row, and each row gets its own listeners bound to its own
            // map.
            View convertView1 = LayoutInflater.from(mContext).inflate(R.layout.supervise_item,
                    null);
            TextView title;
            TextView userName;
            TextView urge;
            TextView finish;
            LinearLayout urgeLayout;
            LinearLayout finishLayout;
            title = (TextView) convertView1.findViewById(R.id._title);
            userName = (TextView) convertView1.findViewById(R.id._transactor_name);
            urge = (TextView) convertView1.findViewById(R.id._urge);
            finish = (TextView) convertView1.findViewById(R.id._finish);
            urgeLayout = (LinearLayout) convertView1.findViewById(R.id._urge_layout);
            finishLayout = (LinearLayout) convertView1.findViewById(R.id._finish_layout);

            @SuppressWarnings("unchecked")
            final HashMap<String, Object> hashMap = (HashMap<String, Object>) pageData.getList()
                    .get(position);

            // Appending "" shows a missing value as the text "null" and never throws.
            userName.setText(hashMap.get("transactorName") + "");
            title.setText(hashMap.get("title") + "");

            // 督办催办
            urgeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // id and state are parsed on the UI thread at tap time; a non-numeric value
                    // throws here before any thread starts.
                    documentId = Long.parseLong(hashMap.get("id") + "");
                    state = Integer.parseInt(hashMap.get("state") + "");
                    // Final copies keep this request's values even if another tap overwrites the
                    // fields before the thread runs.
                    final long id = documentId;
                    final int st = state;

                    // The network call runs on a worker thread; the toast is shown on the UI thread.
                    new Thread() {
                        public void run() {
                            // Only a result of 1 counts as success; every other value shows the
                            // failure toast.
                            final int result = documentService.urge(id, st);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (result == 1) {
                                        Utils.showToast(activity, "催办成功");
                                    } else {
                                        Utils.showToast(activity, "催办失败");
                                    }
                                }
                            });
                        }
                    }.start();

                }
            });

            // 完成
            finishLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    documentId = Long.parseLong(hashMap.get("id") + "");
                    state = Integer.parseInt(hashMap.get("state") + "");
                    final long id = documentId;
                    final int st = state;
                    new Thread() {
                        public void run() {
                            // Runs off the main thread, and the list is changed only in the
                            // runOnUiThread block below.
                            final int result = documentService.finish(id, st);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (result == 1) {
                                        // List.remove(Object) matches by equals, and HashMap
                                        // equality compares contents, so the first map with the
                                        // same keys and values is the one dropped.
                                        Utils.showToast(activity, "成功");
                                        // The row's own entry is removed, wherever it stands now.
                                        pageData.getList().remove(hashMap);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Utils.showToast(activity, "失败");
                                    }
                                }
                            });
                        }
                    }.start();
                }
            });

            return convertView1;
        }
    }

    // 加载督办列表的子线程
    class UpdateThread extends Thread {
        @Override
        public void run() {
            // Requests one page of Global.pageSize rows at the inherited pageNum, with the third
            // argument fixed at 645 as it stands.
            PageData page = documentService.getSupersiveList(Global.pageSize, pageNum, 645);
            // Message 0 appends the page and redraws the list.
            handler.obtainMessage(0, page).sendToTarget();
            // The progress dialog is dismissed after the message is queued, whatever the service
            // returned.
            Util.dismissDialogProgress();
        }
    }
}
