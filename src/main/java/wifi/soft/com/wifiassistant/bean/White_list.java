/*
 * An xUtils table mapping for ignored apps, where each row holds an app name, package name, ignore
 * flag and date string under a database-generated id.
 */
package wifi.soft.com.wifiassistant.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An app left out of the traffic lists. igron "1" means it is ignored.
 */
@Table(name = "White_list")
public class White_list {

    /**
     * No setter exists, so new rows leave id at 0 until the database assigns one.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "appName")
    public String appName;

    @Column(name = "packageName")
    private String packageName;

    @Column(name = "igron")
    private String igron;

    @Column(name = "dateTime")
    private String dateTime;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Besides the public appName, the package name is the only field callers can read back.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIgron(String igron) {
        this.igron = igron;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
