/*
 * Region picker dialog: it lists regions through a MySimpleArrayAdapter, which the constructor
 * builds from the given list and saved selection position. Tapping a row marks it selected, passes
 * the row position to the listener if one was set through setOnCLickListener, then closes the
 * dialog. The listener can be set at any time before a row is tapped.
 */
package com.telletor.telletor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telletor.R;

import java.util.List;

public class CustomDialog2 extends Dialog {

    public Activity activity;
    public int resId;
    /**
     * Optional; while it is null, a tap only closes the dialog.
     */
    private OnDialogClickListener listener;
    public int save_position_region;
    private List<Region> regions;


    MySimpleArrayAdapter mySimpleArrayAdapter;

    public CustomDialog2(Activity activity, int resId, List<Region> regions, int save_position_region) {
        super(activity);
        this.save_position_region = save_position_region;
        this.activity = activity;
        this.resId = resId;
        this.regions = regions;
        // Built in the constructor rather than in onCreate, so it holds the list and position
        // given at construction.
        mySimpleArrayAdapter = new MySimpleArrayAdapter(activity, regions, save_position_region);
    }

    public void setOnCLickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the tapped row's position.
     */
    public interface OnDialogClickListener {
        void onClick(int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_radio_baton_test);

        ListView lvMain = (ListView) findViewById(R.id.listView3);
        lvMain.setAdapter(mySimpleArrayAdapter);

        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                view.setSelected(true);

                if (listener != null) {
                    listener.onClick(position);
                }

                dismiss();
            }
        });

    }

}
