// Stand-in for MPAndroidChart 2.x's PieChart (not served by Maven Central): the code only declares
// a field of this type, so it is a plain empty View.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {
    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
