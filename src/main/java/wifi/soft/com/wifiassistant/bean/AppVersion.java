/*
 * Plain holder for an app version's code, name, size and publish date, each kept exactly as passed
 * in, without checks.
 */
package wifi.soft.com.wifiassistant.bean;

public class AppVersion{
	
	//版本号
	private String versionCode ;
	
	//版本名称
	private String versionName ;
	
	//版本大小
	private long versionSize ;
	
	//发布时间
	private String publishDate ;

	public AppVersion() {
		
	}

	/**
	 * Arguments map one-to-one to fields in declaration order. The no-argument constructor leaves
	 * the strings null and the size 0.
	 */
	public AppVersion(String versionCode, String versionName, long versionSize,
			String publishDate) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.versionSize = versionSize;
		this.publishDate = publishDate;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getVersionSize() {
		return versionSize;
	}

	public void setVersionSize(long versionSize) {
		this.versionSize = versionSize;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	
	
}
