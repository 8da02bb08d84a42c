// Stand-in for MPAndroidChart's XAxis (not served by Maven Central): the axis of the x labels.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;
    private int labelsToSkip = -1;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Room left between labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    /** Labels left out after each drawn one (-1: decide from the room). */
    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(count, 0);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
