/*
 * Builds a duration-picker form field whose spinners write the chosen value straight into the
 * application's shared dataCollect array. drawView inflates one of three layouts by the item's
 * display type and fills its spinners from the DateTimeAndTimeUtil arrays. It then attaches one
 * listener per spinner, and all the listeners of one view share a single record array. Each
 * selection stores the picked text in its record slot, joins the slots with "-" and saves the
 * result at the index given by the view's tag, which is the item number.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.DateTimeAndTimeUtil;

public class FormItemTime extends FormItemBase {

    private View view;
    private FormItem item;
    private Context context;
    private String[] dataCollect;
    private App app;
    /**
     * The listeners read picked items through these fields, so they see whichever adapters the
     * latest drawView call assigned.
     */
    private SpinnerAdapter spinnerAdapter1;
    private SpinnerAdapter spinnerAdapter2;
    private SpinnerAdapter spinnerAdapter3;
    private DateTimeAndTimeUtil dataDateTimeUtil;

    public FormItemTime(Context context, FormItem item) {
        this.context = context;
        this.item = item;
        this.app = (App) context.getApplicationContext();
        // The same array object as the App's, so writes made by the listeners are seen by any
        // other code reading app.dataCollect.
        dataCollect = app.dataCollect;
    }

    @Override
    public View drawView() {

        // Display type 33 uses three spinners (sp1 from D, sp2 from H, sp3 from M); 34 and 35 use
        // two (sp1 from H, sp2 from M) and differ only in the layout inflated. Any other type
        // inflates nothing and returns the view field as it stands, which is null on a first call.
        if (item.getDisplayType() == 33) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.formitem_time_dhm, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            // The tag holds the item number as text; the listener parses it back to index
            // dataCollect, so it must stay a decimal integer within that array's bounds.
            view.setTag(item.getNumber() + "");

            Spinner sp1 = (Spinner) view.findViewById(R.id.sp1);
            Spinner sp2 = (Spinner) view.findViewById(R.id.sp2);
            Spinner sp3 = (Spinner) view.findViewById(R.id.sp3);

            String[] D = dataDateTimeUtil.D;
            String[] H = dataDateTimeUtil.H;
            String[] M = dataDateTimeUtil.M;

            spinnerAdapter1 = new SpinnerAdapter(context, D);
            spinnerAdapter2 = new SpinnerAdapter(context, H);
            spinnerAdapter3 = new SpinnerAdapter(context, M);

            sp1.setAdapter(spinnerAdapter1);
            sp2.setAdapter(spinnerAdapter2);
            sp3.setAdapter(spinnerAdapter3);

            // One array per drawn view, shared by its listeners, so each selection is joined with
            // the latest values of the other spinners; its length of 3 tells the listener that sp1
            // maps to D, sp2 to H and sp3 to M.
            String[] record = new String[3];

            sp1.setOnItemSelectedListener(new onItemSelectedListener(view, record));
            sp2.setOnItemSelectedListener(new onItemSelectedListener(view, record));
            sp3.setOnItemSelectedListener(new onItemSelectedListener(view, record));

        }
        if (item.getDisplayType() == 34) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.formitem_time_hm, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            view.setTag(item.getNumber() + "");

            Spinner sp1 = (Spinner) view.findViewById(R.id.sp1);
            Spinner sp2 = (Spinner) view.findViewById(R.id.sp2);

            String[] H = dataDateTimeUtil.H;
            String[] M = dataDateTimeUtil.M;

            spinnerAdapter2 = new SpinnerAdapter(context, H);
            spinnerAdapter3 = new SpinnerAdapter(context, M);

            sp1.setAdapter(spinnerAdapter2);
            sp2.setAdapter(spinnerAdapter3);

            // Length 2 makes the listener read sp1 from spinnerAdapter2 (H) and sp2 from
            // spinnerAdapter3 (M).
            String[] record = new String[2];

            sp1.setOnItemSelectedListener(new onItemSelectedListener(view, record));
            sp2.setOnItemSelectedListener(new onItemSelectedListener(view, record));

        }
        if (item.getDisplayType() == 35) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.formitem_time_hm_short, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            view.setTag(item.getNumber() + "");

            Spinner sp1 = (Spinner) view.findViewById(R.id.sp1);
            Spinner sp2 = (Spinner) view.findViewById(R.id.sp2);

            String[] H = dataDateTimeUtil.H;
            String[] M = dataDateTimeUtil.M;

            spinnerAdapter2 = new SpinnerAdapter(context, H);
            spinnerAdapter3 = new SpinnerAdapter(context, M);

            sp1.setAdapter(spinnerAdapter2);
            sp2.setAdapter(spinnerAdapter3);

            String[] record = new String[2];

            sp1.setOnItemSelectedListener(new onItemSelectedListener(view, record));
            sp2.setOnItemSelectedListener(new onItemSelectedListener(view, record));

        }

        return view;
    }

    /**
     * Always null; this field's value reaches the form only through dataCollect.
     */
    @Override
    public String getValue() {
        return null;
    }

    /**
     * Uses the platform's stock row layouts for both the closed spinner and its drop-down list.
     */
    class SpinnerAdapter extends ArrayAdapter<String> {
        public SpinnerAdapter(Context ctx, String[] objects) {
            super(ctx, android.R.layout.simple_spinner_item, objects);
            super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * Dispatches on the id of the spinner that fired, so the layouts must give their spinners the
     * ids sp1, sp2 and sp3.
     */
    class onItemSelectedListener implements AdapterView.OnItemSelectedListener {
        View view;
        String[] record;
        int length;
        String finalRecord;

        onItemSelectedListener(View v, String[] record) {
            view = v;
            this.record = record;
            length = record.length;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

            switch (parent.getId()) {

                case R.id.sp1:
                    if (length == 2)
                        record[0] = spinnerAdapter2.getItem(position);
                    if (length == 3)
                        record[0] = spinnerAdapter1.getItem(position);
                    break;

                case R.id.sp2:
                    if (length == 2) {
                        record[1] = spinnerAdapter3.getItem(position);
                    }
                    if (length == 3)
                        record[1] = spinnerAdapter2.getItem(position);
                    break;

                // Two-spinner layouts have no sp3, so only the three-slot case stores a value
                // here.
                case R.id.sp3:
                    if (length == 2)
                        ;
                    if (length == 3)
                        record[2] = spinnerAdapter3.getItem(position);
                    break;
            }


            // Slots not yet filled are null and appear as the text "null"; for example, H "10" and
            // M "30" give "10-30", and D "2", H "10" and M "30" give "2-10-30".
            if (length == 2)
                finalRecord = record[0] + "-" + record[1];

            if (length == 3)
                finalRecord = record[0] + "-" + record[1] + "-" + record[2];
            // Overwrites the slot on every selection, so dataCollect holds the latest combination;
            // parseInt throws NumberFormatException if the tag is not numeric.
            dataCollect[(Integer.parseInt((String) view.getTag()))] = finalRecord + "";
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
