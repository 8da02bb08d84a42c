/*
 * Singleton facade that picks one SystemControlOps driver from ro.product.name, falling back to
 * pt.label and, for compatible mode, the brand, and forwards the public static calls to that
 * driver. getInstance must succeed before any forwarding call, because the driver is created only
 * in the private constructor and kept in a static field. When no model matches, the driver stays
 * null, getInstance discards the instance and returns null, and the next call retries detection.
 * getChipType reads the chip back from the driver's class.
 */
package com.net;

import android.util.Log;

import com.example.speed.NetUtils;
import com.net.shell.CommShell;

import java.util.Locale;

/*
 * <p>
 * 公共SystemControl类，对外唯一封装系统操作的的类， 比如开关网卡，启动PPPOE，停止PPPOE 等操作，
 *
 */

public final class SystemControl {

    private static SystemControl instance = null;
    /**
     * Set once; later constructions skip detection when it is already non-null.
     */
    private static SystemControlOps driver = null;
    /**
     * Stays null when no name pattern matched, and then no driver is selected.
     */
    ProductModel productModel;

    private SystemControl() {
        if (driver == null) {
            String model = NetUtils.getSysProp(
                    "ro.product.name");


            // Order matters. The first three tests are case-sensitive prefixes and the rest are
            // substrings of the upper-cased name. A name that starts with the first prefix is
            // taken by that branch even if a later test would also match. Several patterns map to
            // the same model constant.
            if (model.startsWith("ST306")) {
                productModel = ProductModel.ST306;
            } else if (model.startsWith("st306b")) {
                productModel = ProductModel.ST306B;
            } else if (model.startsWith("ST307")) {
                productModel = ProductModel.ST307;
            } else if (model.toUpperCase(Locale.ENGLISH).contains("ST308")) {
                productModel = ProductModel.ST317;
            } else if (model.toUpperCase(Locale.ENGLISH).contains("ST309")) {
                productModel = ProductModel.ST317;
            } else if (model.toUpperCase(Locale.ENGLISH).contains("ST317")) {
                productModel = ProductModel.ST317;
            } else if ((model.toUpperCase(Locale.ENGLISH).contains("PDA_"))) {

                // On a non-vendor device, a label without the pattern leaves productModel null.
                String productNameStr = NetUtils
                        .getSysProp("pt.label");
                if (productNameStr.contains("ST-3")) {
                    productModel = ProductModel.ST317;
                } else if (isVendorDevice())//兼容模式
                {
                    productModel = ProductModel.Unknown;
                }

            } else if (model.toUpperCase(Locale.ENGLISH).contains("ST907")) {
                productModel = ProductModel.ST907;
            } else if (model.toUpperCase(Locale.ENGLISH).contains("ST327")) {
                productModel = ProductModel.ST327;
            } else {
                String productNameStr = NetUtils
                        .getSysProp("pt.label");
                // Substring tests on the upper-cased label; on a non-vendor device, an unmatched
                // label leaves productModel null.
                if (productNameStr.toUpperCase().contains("ST-T1".toUpperCase())) {
                    productModel = ProductModel.ST907;
                } else if (productNameStr.toUpperCase().contains("ST-4".toUpperCase())) {
                    productModel = ProductModel.ST327;
                } else if (isVendorDevice())//兼容模式
                {
                    productModel = ProductModel.Unknown;
                }


            }
            // A null model skips the switch and leaves driver null.
            if (productModel != null) {
                switch (productModel) {
                    // Unknown is assigned only where isVendorDevice has already returned true, so
                    // this check repeats that test. The case then falls through to the
                    // Msm8916SystemControl driver.
                    case Unknown:
                        if (isVendorDevice())//兼容模式
                        {
                            Log.e("SDK", "无法检测到当前运行的产品型号，将以兼容模式运行，请联系公司更新SDK");
                            Log.e("SDK", "Unable to detect the current product model,will run in compatible mode,please contact company for updating the SDK");
                        }
                        // 兼容模式下与ST327使用相同的控制
                    case ST327:
                        driver = new Msm8916SystemControl();
                        break;
                    case ST317:
                    case ST907:
                        driver = new Msm8625SystemControl();
                        break;
                    case ST306B:
                    case ST307:
                        driver = new Msm7627SystemControl();
                        break;
                    case ST306:
                        driver = new SubboardDcControl();
                        break;
                }
            }
        }
    }

    /*
     * <p>
     * 单例设计模式中，获取SystemControl对象的共有方法
     */
    public synchronized static SystemControl getInstance() {
        if (instance == null) {
            instance = new SystemControl();
            // Discarding the instance makes the next getInstance run detection again instead of
            // caching an object with no driver.
            if (driver == null) {
                instance = null;
                if (isVendorDevice()) {
                    Log.e("SDK", "无法检测到当前运行的产品型号，请联系公司更新SDK");
                    Log.e("SDK", "Unable to detect the current product model,please contact company for updating the SDK");
                } else {
                    Log.e("SDK", "无法检测到当前运行的产品型号，请确认当前运行的产品并联系公司更新SDK");
                    Log.e("SDK", "Unable to detect the current product model,please confirm the product and contact company for updating the SDK");
                }
            }
        }
        return instance;
    }

    /**
     * @param username
     * @param password
     * @Description: 设置PPPoE的用户名和密码；
     */
    public static void setCredentials(String username, String password) {
        // Like the other forwarding methods, this dereferences the static driver directly, so a
        // successful getInstance must come first.
        driver.setCredentials(username, password);
    }

    /**
     * Maps the driver's class to its chip, or to Unknown when no driver has been chosen.
     */
    static public ChipType getChipType() {
        ChipType type;
        if (driver == null) {
            type = ChipType.Unknown;
        } else {
            if (driver instanceof SubboardDcControl) {
                type = ChipType.MSM7625;
            } else if (driver instanceof Msm7627SystemControl) {
                type = ChipType.MSM7627;
            } else if (driver instanceof Msm8625SystemControl) {
                type = ChipType.MSM8625;
            } else if (driver instanceof Msm8916SystemControl) {
                type = ChipType.MSM8916;
            } else {
                type = ChipType.Unknown;
            }
        }
        return type;
    }

    /**
     * <p>
     * 功能描述: <p>
     * 打开网卡电源并启动网卡;注意，由于可能该函数内部执行了一些复杂操作（各个网卡不同），可能会慢于手工直接操作，建议初步调试好后适当调整延时
     */
    static public void openLan() {
        driver.openLan();
    }

    /**
     * <p>
     * 关闭网卡电源并停止网卡
     */
    public static void closeLan() {
        driver.closeLan();

    }

    /**
     * <p>
     * 获取PPPoE状态：1 已连接，2 拨号中，3 已停止，-1 未知
     */
    public static int getPppoeState() {
        return driver.getPppoeState();
    }

    /**
     * <p>
     * 关闭默认路由
     */
    public static void closeDefaultRoute() {
        // Runs the route command itself rather than through the driver, so it works before
        // getInstance.
        CommShell.execRootShell("busybox route del default eth0", null);
    }

    public static boolean isEth0Up() {
        return driver.isEth0Up();
    }

    /**
     * <p>
     * 启动DHCP，进行动态获取IP地址
     */
    public static void startDhcp() {
        driver.startDhcp();
    }

    /**
     * <p>
     * 启动PPPOE进行拨号功能
     */
    public static void startPppoe() {
        driver.startPppoe();
    }

    /**
     * <p>
     * 停止PPPOE拨号
     */
    public static void stopPppoe() {
        driver.stopPppoe();
    }

    /**
     * <p>
     * 获取PPPoE拨号后的返回码，用于判断PPPoE拨号失败的具体原因
     */
    public static int getPppoeExitCode() {
        return driver.getPppoeExitCode();
    }

    /**
     * True when the trimmed ro.product.brand contains a fixed vendor name, compared
     * case-insensitively.
     */
    private static boolean isVendorDevice() {
        return NetUtils.getSysProp(
                "ro.product.brand").trim().toUpperCase(Locale.ENGLISH).contains("Senter".toUpperCase(Locale.ENGLISH));
    }
}
