// Stand-in for MPAndroidChart's IBarDataSet (not served by Maven Central): a dataset drawn as bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
