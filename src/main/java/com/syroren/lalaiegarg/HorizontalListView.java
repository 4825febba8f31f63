/*
 * Lays out every adapter row at once in a LinearLayout inside a sideways-scrolling view, and sends
 * a tap on any row to one shared item-click listener. setAdapter builds all row views up front,
 * with no recycling. The click handlers read the listener field when a tap happens, so the
 * listener can be set before or after the adapter.
 */
package com.syroren.lalaiegarg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows the adapter's rows side by side, left to right, and scrolls sideways when they don't fit;
 * a tap on a row calls the OnItemClickListener with that row's position and view.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout rows;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout is horizontal by default, and that is what places the rows left to right.
        rows = new LinearLayout(context);
        addView(rows);
    }

    public void setAdapter(ListAdapter adapter) {
        // Clears the rows first, so a second setAdapter call replaces the old rows instead of
        // adding to them.
        rows.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final long id = adapter.getItemId(i);
            View row = adapter.getView(i, null, rows);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The AdapterView argument is always null here, so listeners can use only the
                    // view, position and id.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(null, v, position, id);
                }
            });
            rows.addView(row);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
