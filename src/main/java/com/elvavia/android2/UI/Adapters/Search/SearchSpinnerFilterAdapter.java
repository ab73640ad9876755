/*
 * Spinner adapter for sort options. The closed spinner always shows the fixed search_sort label.
 * The drop-down lists each option string and puts a checkmark on the one at selectedItemPosition.
 * That position is static, so all instances share it and each constructor call overwrites it.
 * Every call inflates a new view; convertView is not reused.
 */
package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvavia.android2.R;
import com.elvavia.android2.Utils.ScreenUtils;

public class SearchSpinnerFilterAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    private String[] objects;
    /**
     * Compared with each drop-down position; changing it moves the checkmark the next time rows
     * are built.
     */
    public static int selectedItemPosition = 0;



    public SearchSpinnerFilterAdapter(Context context, int resource, String[] objects, int selectedItemPosition) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.objects = objects;
        SearchSpinnerFilterAdapter.selectedItemPosition = selectedItemPosition;
    }


    @Override
    public int getCount(){
        return objects.length;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.custom_spinner_content, null);
        TextView names = (TextView) view.findViewById(R.id.textFilter);
        // The label ignores position, so the closed spinner shows the same text whichever option
        // is chosen.
        names.setText(context.getResources().getString(R.string.search_sort));
        names.setPadding(5, 5, 5, 5);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.custom_spinner_content, null);
        TextView names = (TextView) view.findViewById(R.id.textFilter);
        // E.g. with selectedItemPosition 1, only the second option gets the checkmark on its
        // right.
        if (position == selectedItemPosition)
          names.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.icon_checkmark), null);
        else
            names.setCompoundDrawables(null,null,null,null);

        // Converts 20 dp to pixels for the gap between the text and the checkmark.
        names.setCompoundDrawablePadding(ScreenUtils.dpToPx(20.0F));
        names.setText(objects[position]);

        return view;
    }

}
