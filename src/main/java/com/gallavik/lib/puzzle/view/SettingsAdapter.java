/*
 * Backs the settings list with rows built from parallel title and description arrays. Positions 0,
 * 2 and 3 use a text-only layout, while 1 and 4 use a layout with a checkbox whose state comes
 * from the sound or download flag passed to the constructor. Rows are recycled through view
 * holders kept in each row's tag.
 */
package com.gallavik.lib.puzzle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallavik.lib.puzzle.R;

public class SettingsAdapter extends ArrayAdapter<String> {
    private final String[] titles;
    private final String[] descriptions;
    private final int soundOn;
    private final int downloadOn;
    private LayoutInflater inflater;

    static class TextViewHolder {
        public TextView title;
        public TextView description;
    }

    static class CheckBoxViewHolder {
        public TextView title;
        public TextView description;
        public CheckBox checkBox;
    }

    public SettingsAdapter(Context context, String[] titles, String[] descriptions, int soundOn, int downloadOn) {
        super(context,0, titles);
        this.titles = titles;
        this.descriptions=descriptions;
        this.soundOn=soundOn;
        this.downloadOn=downloadOn;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list only hands getView a
        // recycled row of the same layout and the tag cast holds.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:
            case 2:
            case 3:return 0;
            case 1:
            case 4:return 1;
            // Positions beyond 4 fall back to the text layout, though getView still indexes both
            // arrays by position.
            default:return 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        TextViewHolder textViewHolder;
        CheckBoxViewHolder checkBoxViewHolder;
        if (getItemViewType(position) == 0) {
            if (rowView==null) {
                // The holder is created only on first inflation; a recycled row already carries
                // one in its tag.
                rowView = inflater.inflate(R.layout.menu_text, null);
                textViewHolder = new TextViewHolder();
                textViewHolder.title = rowView.findViewById(R.id.title);
                textViewHolder.description = rowView.findViewById(R.id.description);
                rowView.setTag(textViewHolder);
            }
            TextViewHolder holder = (TextViewHolder) rowView.getTag();
            holder.title.setText(titles[position]);
            holder.description.setText(descriptions[position]);
        }else{
            if (rowView==null) {
                rowView = inflater.inflate(R.layout.menu_checkbox, null);
                checkBoxViewHolder = new CheckBoxViewHolder();
                checkBoxViewHolder.title = rowView.findViewById(R.id.title);
                checkBoxViewHolder.description= rowView.findViewById(R.id.description);
                checkBoxViewHolder.checkBox = rowView.findViewById(R.id.check);
                rowView.setTag(checkBoxViewHolder);
            }
            CheckBoxViewHolder holder = (CheckBoxViewHolder) rowView.getTag();
            holder.title.setText(titles[position]);
            holder.description.setText(descriptions[position]);
            // Row 4 reads downloadOn and row 1 reads soundOn; only the value 1 counts as checked.
            holder.checkBox.setChecked((position==4?downloadOn:soundOn)==1);
        }
        return rowView;
    }
}
