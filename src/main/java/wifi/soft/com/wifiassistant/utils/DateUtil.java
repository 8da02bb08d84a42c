/*
 * Date pattern constants plus one formatter that renders a Date with any of them; the quoted space
 * is emitted as a literal blank.
 */
package wifi.soft.com.wifiassistant.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * ISO格式日期<br>
     * 如 2013-08-22 13:25:04
     */
    public static final String ISO_DATE_TIME_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";
    /**
     * ISO格式日期<br>
     * 如 2013-08-22 13:25
     */
    public static final String ISO_DATE_TIME_FORMAT_TWO = "yyyy-MM-dd' 'HH:mm";
    /**
     * ISO格式日期<br>
     * 如 08-22 13:25
     */
    public static final String ISO_DATE_TIME_FORMAT_THREE= "MM-dd' 'HH:mm";
    /**
     * 数字格式日期<br>
     * 如 20130822132504
     */
    public static final String NUMBER_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    /**
     * 数字格式日期<br>
     * 如 132504
     */
    public static final String NUMBER_TIME_FORMAT = "HHmmss";
    /**
     * ISO格式日期<br>
     * 如 2013-08-22
     */
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 数字格式日期<br>
     * 如 20130822
     */
    public static final String NUMBER_DATE_FORMAT = "yyyyMMdd";
    /**
     * 按指定格式将日期格式化为字符串
     */
    public static String getformatDate(Date date,String format){
        // A new SimpleDateFormat per call means no instance is shared across threads, as that
        // class is not thread-safe. It uses the default locale, and an invalid pattern makes the
        // constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormat=new SimpleDateFormat(format);
        return dateFormat.format(date);
    }
}
