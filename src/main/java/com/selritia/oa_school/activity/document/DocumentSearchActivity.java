/*
 * Shows a paged list of search results for documents and opens a detail screen on tap. onCreate
 * binds the top bar and themed background, then calls initData and initView, which installs
 * ListAdapter. UpdateThread fetches a page from DocumentService.getSearchList on a worker thread
 * and hands it to the shared handler as message 0. The adapter and the click handler both read the
 * inherited pageData list, so row positions map one-to-one to its entries.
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
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class DocumentSearchActivity extends BaseActivity {

    private Context mContext = this;
    private DocumentService documentService = new DocumentService(this);

    /**
     * Filled from Global in initAppContext; initTheme falls back to the app's own resources while
     * it is null.
     */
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
        // Message 0 goes to the inherited handler on every resume, before super.onResume runs.
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    // 顶部标题栏绑定数据和初始化主题背景
    private void initAppContext() {
        themeResources = Global.themeResources;
        pkgName = Global.pkgName;

        TopBar topbar = new TopBar(this, themeResources, pkgName);
        // Global.districtName must be non-null here; only the exact string 四川 picks
        // noticeBindData.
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

        // getIdentifier returns 0 when package pkgName has no drawable named "bg", and
        // getDrawable(0) then throws Resources.NotFoundException.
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
        // The position indexes pageData's list directly. putExtra with a Document compiles only
        // because Document is Serializable or Parcelable.
        Document document = (Document) pageData.getList().get(position);
        intent.putExtra("document", document);
        // The "search" extra is passed to DocumentDetailTab along with the document.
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
            // Reads pageData on each layout pass, so its list must be non-null before the adapter
            // is attached.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated each call, so no earlier colour carries over and no reset to
            // the default colour is needed.
            View convertView1 = LayoutInflater.from(mContext).inflate(
                    R.layout.document_search_item, null);
            TextView documentName;
            TextView documentNum;
            TextView documentState;
            TextView sendTime;
            documentName = (TextView) convertView1
                    .findViewById(R.id.document_search_item_title);
            documentNum = (TextView) convertView1
                    .findViewById(R.id.document_transactor_name);
            documentState = (TextView) convertView1
                    .findViewById(R.id.document_transaction_state);
            sendTime = (TextView) convertView1
                    .findViewById(R.id.document_send_time);
            Document document = (Document) pageData.getList().get(position);
            String priority = document.getPriorityStr();

            documentName.setText(document.getDocumentName());
            // Any priority other than 一般 turns the text red (0xffff0000 is opaque red); a null
            // priority string would throw here.
            if (!priority.equals("一般")) {
                documentNum.setTextColor(0xffff0000);
            }
            documentNum.setText(document.getPriorityStr());
            documentState.setText(document.getState());
            // The view with id document_send_time shows the transactor name.
            sendTime.setText(document.getTransactorName());
            return convertView1;
        }
    }

    class UpdateThread extends Thread {
        @Override
        public void run() {
            // pageNum is the inherited page counter; this thread does not write pageData, and the
            // fetched page travels as the message object.
            PageData page = documentService.getSearchList(Global.pageSize,
                    pageNum);
            // pageData is never set to null, so this branch does not run.
            if (pageData == null) {
                Util.dismissDialogProgress();
            } else {
                handler.obtainMessage(0, page).sendToTarget();
                Util.dismissDialogProgress();
            }
        }
    }
}
