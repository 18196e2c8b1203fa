/*
 * Shows Region entries as rows of region names and marks the row at the saved position with the on
 * check box image. The saved position is fixed when the adapter is built.
 */
package com.telletor.telletor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.R;

import java.util.List;

public class MySimpleArrayAdapter extends ArrayAdapter<Region> {
    private final Context context;
    private final List<Region> values;
    /**
     * The index of the row to mark. A value outside the list's range leaves every row unmarked.
     */
    private int save_position_region;

    public MySimpleArrayAdapter(Context context, List<Region> values,int save_position_region) {
        super(context, R.layout.row,  values);
        this.context = context;
        this.save_position_region = save_position_region;
        this.values = values;
    }

    /**
     * Inflates a new row on every call without reusing convertView. This means no row carries an
     * earlier mark, and rows other than the saved one keep the layout's default image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.weekofday);

        textView.setText(values.get(position).region);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView11);

        // mark the saved region as selected
        if(position == save_position_region)
            imageView.setImageResource(R.drawable.cb_on);


        return rowView;


    }


}
