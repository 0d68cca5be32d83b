/*
 * A ListView that measures itself at the combined height of all its rows, so it shows every row
 * instead of scrolling inside a fixed height.
 */
package com.norvivo.taho.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewAutoHeight extends ListView {
    public ListViewAutoHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewAutoHeight(Context context) {
        super(context);
    }

    public ListViewAutoHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list take as much height as its content needs
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, whose top two bits hold the
        // mode, and AT_MOST with it lets ListView add up the heights of all rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
