/*
 * Binds menu entries to single TextView rows, reusing a recycled row when the list offers one and
 * styling it from the entry's section flag.
 */
package net.lanrivio.sosyopop.Slider;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrivio.sosyopop.R;

/**
 * The menu's rows: an action's title, or a smaller bold section title, which has no action.
 */
public class SliderAdapterWithUser extends ArrayAdapter<SliderMenuContentAttributeWithUser> {

    public SliderAdapterWithUser(Context context, ArrayList<SliderMenuContentAttributeWithUser> contentList) {
        super(context, R.layout.slider_menu_row, contentList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated layout is cast straight to TextView, so slider_menu_row must have a
        // TextView as its root view.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.slider_menu_row, parent, false));
        SliderMenuContentAttributeWithUser content = getItem(position);
        row.setText(content.getTitle());
        // Both style calls run on every bind because a recycled row may still carry the other
        // kind's style; sections get bold 12sp, actions normal 16sp.
        row.setTypeface(null, content.isSection() ? Typeface.BOLD : Typeface.NORMAL);
        row.setTextSize(content.isSection() ? 12 : 16);
        return row;
    }
}
