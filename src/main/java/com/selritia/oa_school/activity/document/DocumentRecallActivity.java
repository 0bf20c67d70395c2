/*
 * Lets the user send a document back to an earlier step of its process. On start it reads docId
 * and currentNode from the launching intent, and UpdateThread loads the document's step list from
 * DocumentService on a worker thread. It then posts the rows to the shared handler, so nodes
 * changes only on that handler's thread. Tapping a row stores its node id in returnNode and
 * highlights it. The submit button starts sendThread, which calls documentReturn and reports
 * through mHandler; on success it sets DocumentDetailActivity.flag and closes the screen.
 */
package com.selritia.oa_school.activity.document;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.OptionNode;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

// 文件退回类
public class DocumentRecallActivity extends BaseActivity {
    /**
     * Each tap starts a new sendThread; no request already in flight is checked first.
     */
    private Button summit;
    private Context mContext = this;
    private DocumentService documentService = new DocumentService(this);
    private PageData pageData = new PageData();
    /**
     * Both ids hold 0 until set: currentNode when the intent carries no extra, returnNode until a
     * row is tapped, and sendThread reads returnNode 0 as "nothing chosen".
     */
    private long currentNode = 0;
    private long returnNode = 0;
    /**
     * Holds -1 when the intent has no docId extra, and UpdateThread then skips loading.
     */
    private long docId;
    /**
     * The adapter reads this list on the UI thread, so UpdateThread fills it only inside a
     * Runnable posted to the handler.
     */
    private List<OptionNode> nodes = new ArrayList<OptionNode>();
    /**
     * Starts at 0, so the first tap on any row other than 0 also whitens row 0 if it is visible.
     */
    private int lastSelectedItem = 0;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and finish() and
     * toasts are allowed. The what code 0 means no step chosen, 1 means returned; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Utils.showToast(activity, "请选择退回的步骤");
                break;
            case 1:
                Utils.showToast(activity, "退回成功");
                DocumentDetailActivity.flag = 1;
                finish();
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityOperate.getAppManager().addActivity(this);

        setContentView(R.layout.document_recall_layout);
        activity = this;
        docId = getIntent().getLongExtra("docId", -1);
        currentNode = getIntent().getLongExtra("currentNode", 0);
        initData();
        initView();
    }

    @Override
    protected void initView() {
        summit = (Button) findViewById(R.id.document_recall_ok);
        summit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // sendThread dismisses this dialog on both of its branches.
                Util.showDialogProgress(mContext, "请稍候", "正在发送中...");
                new sendThread().start();
            }
        });
        adapter = new ListAdapter();
        this.setListAdapter(adapter);
        super.initView();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        returnNode = nodes.get(position).getNodeId();
        // Opaque green in ARGB marks the chosen row.
        v.setBackgroundColor(0xff00ff00);
        if (lastSelectedItem != position) {
            // getChildAt counts visible rows, not adapter positions, so the old position is
            // shifted by the first visible one; a row scrolled off screen is skipped.
            View lastView = l.getChildAt(lastSelectedItem - l.getFirstVisiblePosition());
            if (lastView != null) {
                lastView.setBackgroundColor(Color.WHITE);
            }
        }
        lastSelectedItem = position;
    }

    @Override
    protected Thread getThread() {
        return new UpdateThread();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the OptionNode; callers read nodes directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so a redraw or
            // scroll loses any green highlight.
            View convertView1 = LayoutInflater.from(mContext).inflate(
                    R.layout.document_transact_process_item, null);
            TextView nodeName;
            TextView transactorName;
            nodeName = (TextView) convertView1
                    .findViewById(R.id.document_transact_process_item_name);
            transactorName = (TextView) convertView1
                    .findViewById(R.id.document_transact_process_item_user);
            OptionNode node = nodes.get(position);
            // Numbers steps from 1, e.g. position 0 named "Draft" shows "1.Draft".
            nodeName.setText((position + 1) + "." + node.getNodeName());
            transactorName.setText(node.getTransactor());
            return convertView1;
        }
    }

    class UpdateThread extends Thread {
        @Override
        public void run() {
            if (docId != -1) {
                final List<OptionNode> rows = new ArrayList<OptionNode>();
                pageData = documentService.getProcressList(docId);
                if (pageData != null) {
                    // Stops at size()-1, so the list's last entry is not offered; 4 entries give 3
                    // rows, and an empty list runs no loop.
                    for (int i = 0; i < pageData.getList().size() - 1; i++) {
                        rows.add((OptionNode) pageData.getList().get(i));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nodes.clear();
                        nodes.addAll(rows);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Sent whether or not docId was valid, after the rows Runnable has been queued.
            handler.sendEmptyMessage(0);
            Util.dismissDialogProgress();
        }
    }

    class sendThread extends Thread {
        @Override
        public void run() {
            if (returnNode == 0) {
                Util.dismissDialogProgress();
                mHandler.sendEmptyMessage(0);
            } else {
                // The service result becomes the message code directly: 1 shows success, 0 shows
                // the same toast as no selection, and any other value shows nothing.
                int result = documentService.documentReturn(currentNode,
                        returnNode);
                Util.dismissDialogProgress();
                mHandler.sendEmptyMessage(result);
            }
        }
    }
}
