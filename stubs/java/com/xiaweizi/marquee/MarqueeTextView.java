package com.xiaweizi.marquee;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the MarqueeTextView library (com.xiaweizi.marquee), which no registry here serves:
 * a TextView whose startScroll() makes its text scroll sideways, here through the platform's own
 * marquee (one line, repeated for ever).
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScroll() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // The platform runs a marquee only for a selected (or focused) view.
        setSelected(true);
    }
}
