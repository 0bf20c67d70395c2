/*
 * Builds the attachment upload row of a user workflow form. The constructor caches the application
 * object, its shared dataCollect array and this item's number, so it must run before drawView.
 * drawView inflates a label and a read-only text box and seeds this item's slot in dataCollect. It
 * then registers a broadcast receiver keyed by the item number and makes a tap on the box start
 * AttachmentFileScan.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.userworkflow.Receiver;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;

public class FormItemUpLoad extends UserFormItemBase {
    private Context context;
    private View view;
    private UserFormItem item;
    private App app;
    /**
     * Refers to the same array object as app.dataCollect, so writes made here are visible to any
     * code that reads that application field.
     */
    private String[] dataCollect;
    /**
     * Index of this item's slot in dataCollect; it must lie within the array bounds, or the writes
     * in drawView throw ArrayIndexOutOfBoundsException.
     */
    private int itemNumber;

    public FormItemUpLoad(Context context, UserFormItem item) {
        this.context = context;
        this.item = item;
        this.app = (App) this.context.getApplicationContext();
        this.dataCollect = app.dataCollect;
        this.itemNumber = item.getNumber();
    }

    @Override
    public View drawView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.formitem_upload_more, null);
        TextView tv = (TextView) this.view.findViewById(R.id.tv);
        TextView tv_required = (TextView) this.view.findViewById(R.id.tv_required);
        EditText et = (EditText) this.view.findViewById(R.id.et);

        tv.setText(item.getName());
        // Being unfocusable with TYPE_NULL input, the box opens no keyboard; a tap starts the
        // picker instead.
        et.setFocusable(false);
        et.setInputType(InputType.TYPE_NULL);

        int flag = item.getFlag();
        // lowest flag bit marks a required field
        if ((flag & 1) == 1) {
            tv_required.setVisibility(View.VISIBLE);
            if (item.getDefaultValue() != null && item.getDefaultValue().length() != 0) {
                dataCollect[itemNumber] = et.getText().toString();
            } else {
                // A required item whose default value is null or empty gets the marker
                // "null_error" in its slot; for example, flag 3 with default "" lands here, while
                // flag 2 takes the else branch below.
                dataCollect[itemNumber] = "null_error";
            }
        } else {
            dataCollect[itemNumber] = et.getText().toString();
        }
        registerReceiver(this.context,et,dataCollect,""+this.itemNumber);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttachmentFileScan.class);
                intent.putExtra("nameStr", item.getNameStr());
                intent.putExtra("displayType", item.getDisplayType());
                intent.putExtra("number", itemNumber);
                // Documents forward the item's own allowed and rejected types; any other display
                // type gets the fixed image extension list and no rejectType extra.
                if (item.getDisplayType() == DOCUMENT) {
                    intent.putExtra("allowType", item.getAllowType());
                    intent.putExtra("rejectType", item.getRejectType());
                } else {
                    intent.putExtra("allowType", defaultImageType);
                }
                context.startActivity(intent);
            }
        });
        return this.view;
    }

    @Override
    public String getValue() {
        return null;
    }
    
    public void registerReceiver(Context context,EditText et,String[] data,String viewTag){
        Receiver receiver = new Receiver(context, et, data, "" + this.itemNumber, this.item.getNameStr());
        // The action embeds the item number, so for item 5 the receiver is matched by broadcasts
        // with action "Receiver--5".
        IntentFilter filter = new IntentFilter("Receiver--" + this.itemNumber);
        context.registerReceiver(receiver, filter);
        app.broadCastList.add(receiver);
    }
}
