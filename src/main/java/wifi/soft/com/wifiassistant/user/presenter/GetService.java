package wifi.soft.com.wifiassistant.user.presenter;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.bean.Currency;
import wifi.soft.com.wifiassistant.user.bean.User;
import wifi.soft.com.wifiassistant.user.view.IView;
import wifi.soft.com.wifiassistant.utils.DateUtil;
import wifi.soft.com.wifiassistant.utils.PropertiesUtil;

/**
 * Account calls against extranet.url, in the envelope TopPresenter's AP report uses (CmdType,
 * Session, TerminalFlag, TerminalType, Sequence, Timestamp, SubCmd, Body), posted the same way
 * through x.http(). Commands:
 * <ul>
 * <li>CmdType "903-1", SubCmd "031": send an SMS code; Body {contactPhone}.</li>
 * <li>CmdType "903-1", SubCmd "032": register; Body {contactPhone, password, SMSVerificationCode}.</li>
 * </ul>
 * The reply has the shape of {@link Currency}; Body.Res "0" means success.
 */
public class GetService implements IGetService {
    /**
     * Read once, when the service is constructed.
     */
    String url = PropertiesUtil.getHttpProperties("extranet.url");

    @Override
    public void getCode(User user) {
        JSONObject body = new JSONObject();
        try {
            body.put("contactPhone", user.getContactPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("031", body, null);
    }

    @Override
    public void RegisterUser(User user, IView view) {
        JSONObject body = new JSONObject();
        try {
            body.put("contactPhone", user.getContactPhone());
            body.put("password", user.getPassword());
            body.put("SMSVerificationCode", user.getSMSVerificationCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("032", body, view);
    }

    /**
     * Sends one command. xUtils delivers its callbacks on the main thread, so view (when given)
     * hears onSuccse or onFaild there, exactly once.
     */
    private void post(String subCmd, JSONObject body, final IView view) {
        JSONObject root = new JSONObject();
        String terminalId = BaseMyApplication.TERMINALID;
        try {
            root.put("CmdType", "903-1");
            root.put("Session", "0");
            root.put("TerminalFlag", terminalId == null ? "" : terminalId);
            root.put("TerminalType", "1");
            root.put("Sequence", "1");
            root.put("Timestamp", DateUtil.getformatDate(new Date(), "yyyyMMddHHmmss"));
            root.put("SubCmd", subCmd);
            root.put("Body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json", root.toString());
        RequestParams params = new RequestParams(url);
        // As in TopPresenter: the whole JSON is one unnamed, non-multipart body parameter.
        params.addBodyParameter("", root.toString());
        params.setMultipart(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("GetService", "reply " + result);
                if (view == null) {
                    return;
                }
                Currency currency = parse(result);
                if (currency != null && currency.getBody() != null && "0".equals(currency.getBody().getRes())) {
                    view.onSuccse();
                } else {
                    view.onFaild();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("GetService", "post failed", ex);
                // isOnCallback means the error came from our own onSuccess, which already
                // answered the view.
                if (view != null && !isOnCallback) {
                    view.onFaild();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reads a reply envelope; null when the text is not JSON. Only the body is kept.
     */
    static Currency parse(String result) {
        try {
            JSONObject root = new JSONObject(result);
            Currency currency = new Currency();
            JSONObject body = root.optJSONObject("Body");
            if (body != null) {
                Currency.BodyBean bodyBean = new Currency.BodyBean();
                bodyBean.setCmd(body.optString("Cmd", null));
                bodyBean.setRes(body.optString("Res", null));
                bodyBean.setResSequence(body.optString("ResSequence", null));
                currency.setBody(bodyBean);
            }
            return currency;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
