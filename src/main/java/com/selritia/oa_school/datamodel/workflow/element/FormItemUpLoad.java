/*
 * Builds a read-only upload field whose text box opens the FileScan activity when tapped. drawView
 * tags the view with the item number and pairs a Receiver with the text box, the shared
 * dataCollect array and that tag. The Receiver's registration is tied to the view's attachment to
 * a window. getValue returns null, so the field's value is not read through it.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.workflow.Receiver;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.FileScan;

public class FormItemUpLoad extends FormItemBase {
    private View view;
    private Context context;
    private FormItem item;
    private String[] dataCollect;
    private App app;

    public FormItemUpLoad(Context context, FormItem item) {
        this.context = context;
        this.item = item;
        this.app = (App) context.getApplicationContext();
        dataCollect = app.dataCollect;
    }

    @Override
    public View drawView() {
        view = LayoutInflater.from(context).inflate(R.layout.formitem_upload,
                null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        EditText et = (EditText) view.findViewById(R.id.et);
        view.setTag(item.getNumber() + "");
        tv.setText(item.getName());

        // With no focus and no input type the keyboard does not open, so tapping is the only way
        // to start setting a value.
        et.setFocusable(false);
        et.setInputType(InputType.TYPE_NULL);

        final String viewTag = (String) view.getTag();
        
        // The action name includes the item number, so each upload field on a form gets only its
        // own broadcasts. Each drawn view's receiver is registered only while the view is attached.
        final Receiver receiver = new Receiver(context, et, dataCollect, viewTag);
        final IntentFilter filter = new IntentFilter("Receiver--" + viewTag);
        // Registering on attach and unregistering on detach keep the two calls paired;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                context.registerReceiver(receiver, filter);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                context.unregisterReceiver(receiver);
            }
        });
        
        et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FileScan.class);           
                // The item number sent here is the same one that forms this field's tag and its
                // broadcast action name.
                intent.putExtra("id", item.getDisplayType());
                intent.putExtra("number", item.getNumber());
                context.startActivity(intent);
            }
        });
        

        return view;
    }

    @Override
    public String getValue() {
        return null;
    }

}
