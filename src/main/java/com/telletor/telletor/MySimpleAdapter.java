/*
 * Adapts a list of ArrayMenu entries to menu rows, each showing the entry's icon and name in the
 * list_menu layout.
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

import java.util.ArrayList;

public class MySimpleAdapter extends ArrayAdapter<ArrayMenu>{
    private final Context context;
    private final ArrayList<ArrayMenu> values;

    public MySimpleAdapter(Context context, ArrayList<ArrayMenu> values) {
        super(context, R.layout.list_menu , values);
        this.context = context;
        this.values = values;
    }

    /**
     * Inflates a new row on every call without reusing convertView. The position indexes the same
     * list that was handed to the superclass, so it matches the adapter's count.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_menu, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.item_text);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image_menu);

        imageView.setImageResource(values.get(position).icon);

        textView.setText(values.get(position).name);

        return rowView;
    }
}
