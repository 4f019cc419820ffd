/*
 * A LinearLayout that measures itself at full content height, so inside a scrolling parent it
 * shows every child instead of clipping them.
 */
package com.tortetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NoScrollLinearLayout extends LinearLayout {

    public NoScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536870911, the largest size that fits the 30 size bits of a
		// MeasureSpec. With AT_MOST the layout grows to its content up to that bound, whatever
		// height the parent offered.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec); 
    }
}
