// Stand-in for MPAndroidChart's IDataSet (not served by Maven Central): what a chart reads from a
// dataset to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    float getYMin();

    float getYMax();

    String getLabel();

    int getColor();

    boolean isVisible();

    boolean isDrawValuesEnabled();
}
