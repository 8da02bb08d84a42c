// Stand-in for MPAndroidChart's ILineDataSet (not served by Maven Central): a dataset drawn as a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawCubicEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();
}
