package com.net;

/**
 * <p/>
 * 芯片类型
 */
public enum ChipType {
    /*
     * <p>
     * 未知
     */
    Unknown,

    /*
     * <p>
     * MSM7625芯片
     */
    MSM7625,
    /*
     * <p>
     * MSM7627芯片
     */
    MSM7627,
    /*
     * <p>
     * MSM8625芯片
     */
    MSM8625,
    /*
     * <p>
     * MSM8916芯片
     */
    MSM8916
}
