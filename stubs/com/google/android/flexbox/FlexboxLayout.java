// Stand-in for Google's FlexboxLayout (the served com.google.android.flexbox 3.0.0 is built on androidx.core,
// which this support-library build does not carry; the support-library releases are not served): its
// children wrap onto rows left to right, which is the flex-wrap row layout the app's piece rows use.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

public class FlexboxLayout extends FlowLayout {
    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
