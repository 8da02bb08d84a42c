package wifi.soft.com.wifiassistant.user.presenter;

import wifi.soft.com.wifiassistant.user.bean.User;
import wifi.soft.com.wifiassistant.user.view.IView;

/**
 * Account calls to the extranet service.
 */
public interface IGetService {
    /**
     * Asks the service to send an SMS verification code to user's contactPhone. No answer is
     * reported.
     */
    void getCode(User user);

    /**
     * Registers user (contactPhone, password, SMSVerificationCode) and tells view the result.
     */
    void RegisterUser(User user, IView view);
}
