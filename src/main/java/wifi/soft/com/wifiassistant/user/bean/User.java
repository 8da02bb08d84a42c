/*
 * A plain holder for the phone number, password and SMS code that GetService puts into its
 * requests; fields start null and nothing here checks them.
 */
package wifi.soft.com.wifiassistant.user.bean;

/**
 * An account: the phone number is the account name.
 */
public class User {
    private String contactPhone;
    private String password;
    private String SMSVerificationCode;

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Only the register request sends this, as the SMSVerificationCode field.
     */
    public String getSMSVerificationCode() {
        return SMSVerificationCode;
    }

    public void setSMSVerificationCode(String SMSVerificationCode) {
        this.SMSVerificationCode = SMSVerificationCode;
    }
}
