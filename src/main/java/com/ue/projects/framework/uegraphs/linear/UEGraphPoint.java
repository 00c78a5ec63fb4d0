package com.ue.projects.framework.uegraphs.linear;

/**
 * One point of a UEGraphView line: x (point index), y value and the x label shown in the touch
 * readout. For animations the y value moves from a source to a target: update(fraction) sets
 * y = source + (target - source) * fraction.
 */
public class UEGraphPoint {

    private final float xValue;
    private final String xName;
    private float yValue;
    private float ySource;
    private float yTarget;

    public UEGraphPoint(float xValue, float yValue, String xName) {
        this.xValue = xValue;
        this.xName = xName;
        this.yValue = yValue;
        this.ySource = yValue;
        this.yTarget = yValue;
    }

    public float getXValue() {
        return xValue;
    }

    public String getXName() {
        return xName;
    }

    public float getYValue() {
        return yValue;
    }

    public void setYValue(float yValue) {
        this.yValue = yValue;
    }

    public float getYTarget() {
        return yTarget;
    }

    public void setYSource(float ySource) {
        this.ySource = ySource;
    }

    /** Starts a move from the current value to target. */
    public void setTarget(float target) {
        this.ySource = yValue;
        this.yTarget = target;
    }

    /** fraction 0 gives the source, 1 the target (interpolators may go beyond both). */
    public void update(float fraction) {
        yValue = ySource + (yTarget - ySource) * fraction;
    }
}
