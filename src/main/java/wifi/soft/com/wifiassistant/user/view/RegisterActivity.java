/*
 * Registration screen that checks a phone number, password and SMS code and hands them in a shared
 * User to IGetService. The code button checks the phone, disables itself, starts a one-second
 * countdown and asks for a code. Submit runs checkInput, shows a progress dialog and calls
 * RegisterUser with this activity as the IView callback. onSuccse or onFaild then closes that
 * dialog. On success, the phone and password go back to the caller as the result.
 */
package wifi.soft.com.wifiassistant.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import me.drakeet.materialdialog.MaterialDialog;

import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.user.bean.User;
import wifi.soft.com.wifiassistant.user.presenter.GetService;
import wifi.soft.com.wifiassistant.user.presenter.IGetService;

/**
 * 注册界面
 */
public class RegisterActivity extends AppCompatActivity implements  IView{

    private Button vcode_btn;
    private Button submit_btn;
    private TextInputLayout sim_layout;
    private TextInputLayout pwd_layout;
    private TextInputLayout vcode_layout;
    private IGetService iGetService;
    private User user;
    MaterialDialog mMaterialDialog;
    /**
     * Seconds left in the code-request countdown, counted down by setTime and reset to 60 once it
     * reaches zero.
     */
    private int time=60;
    private Handler countdownHandler =new Handler();
    /**
     * Each run calls setTime, which posts this same runnable again after one second while time is
     * above zero, so a single post drives the whole countdown.
     */
    private Runnable countdownTick =new Runnable() {
        @Override
        public void run() {
           setTime();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any click so both button listeners and the onSuccse callback read and
        // fill the same object.
        user= new User();
        setContentView(R.layout.activity_register);
        Toolbar toolbar=(Toolbar)this.findViewById(R.id.wifibar);
        toolbar.setTitle("账号注册");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iGetService =new GetService();
        initView();
    }
    public void initView(){
        vcode_btn =(Button)findViewById(R.id.vcode_btn);
        submit_btn =(Button)findViewById(R.id.submit_btn);
        sim_layout =(TextInputLayout)findViewById(R.id.sim_layout);
        pwd_layout =(TextInputLayout)findViewById(R.id.pwd_layout);
        vcode_layout =(TextInputLayout)findViewById(R.id.vcode_layout);
        vcode_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.i("simNo","xxxxxx");
                EditText simEit =sim_layout.getEditText();
                String simNo= simEit.getText().toString();
                  // An invalid number shows the error and refocuses the field; no code is
                  // requested and the button stays enabled.
                  if (!isSimNo(simNo)){
                      sim_layout.setError("手机号码格式错误。");
                      sim_layout.setErrorEnabled(true);
                      simEit.requestFocus();
                  }else {
                      // The button stays disabled until setTime re-enables it at zero, so only one
                      // countdown chain is posted at a time.
                      vcode_btn.setEnabled(false);
                      countdownHandler.post(countdownTick);
                      hideKeyboard();
                      sim_layout.setErrorEnabled(false);
                      // Only the phone is stored here; checkInput stores it again together with
                      // the password and code before registering.
                      user.setContactPhone(simNo);
                      iGetService.getCode(user);
                  }
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // checkInput fills user only when phone, password and code are all valid; otherwise
                // nothing is sent.
                if (checkInput()){
                    // A new dialog is made on each valid submit, and the later onSuccse or onFaild
                    // dismisses this instance.
                    mMaterialDialog = new MaterialDialog(RegisterActivity.this);
                    View v= LayoutInflater.from(RegisterActivity.this).inflate(R.layout.progressbar_item,null);
                    mMaterialDialog.setView(v).show();
                    iGetService.RegisterUser(user,RegisterActivity.this);
                }
            }
        });
    }

    private void hideKeyboard(){
        View view =getCurrentFocus();
        if (view != null){
            InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isSimNo(String simNo) {
        return isMobileNO(simNo);
    }
  /**
   * Trace: the first tick turns 60 into 59 and shows "倒计时59". Tick 60 shows 0. The 61st tick,
   * about 60 s after the click, restores the label, re-enables the button and resets time to 60
   * without posting again.
   */
  public void setTime(){
      if(time==0){
          vcode_btn.setText("获取验证码");
          vcode_btn.setEnabled(true);
          countdownHandler.removeCallbacks(countdownTick);
          time=60;
      }else{
          time--;
          vcode_btn.setText("倒计时"+time);
          countdownHandler.postDelayed(countdownTick,1000);
      }
  }
    /**
     * Checks phone, then password, then code, and stops at the first failure, showing its error
     * and focusing that field. Only when all pass are the values copied into user and true
     * returned. For example, a valid phone with password "12345" fails on length and sends
     * nothing.
     */
    public boolean checkInput(){
        boolean valid=false;
        EditText simEit =sim_layout.getEditText();
        EditText pwdEit =pwd_layout.getEditText();
        EditText codeEit =vcode_layout.getEditText();
        String simNo= simEit.getText().toString();
        String pwd=pwdEit.getText().toString();
        String code=codeEit.getText().toString();
        if (!isSimNo(simNo)){
            sim_layout.setError("手机号码格式错误。");
            sim_layout.setErrorEnabled(true);
            simEit.requestFocus();
        }else {
            sim_layout.setErrorEnabled(false);
            if (TextUtils.isEmpty(pwd)||pwd.length()<6){
                pwd_layout.setError("密码不能为空，并且不能少于6个字符。");
                pwd_layout.setErrorEnabled(true);
                pwdEit.requestFocus();
            }else {
                pwd_layout.setErrorEnabled(false);
                if (TextUtils.isEmpty(code)){
                    vcode_layout.setError("验证码不能为空。");
                    vcode_layout.setErrorEnabled(true);
                    codeEit.requestFocus();
                }else  {
                    vcode_layout.setErrorEnabled(false);
                    user.setContactPhone(simNo);
                    user.setSMSVerificationCode(code);
                    user.setPassword(pwd);
                    hideKeyboard();
                    valid=true;
                }
            }
        }
        return valid;
    }
    /**
     * matches needs the whole string to fit, so "13812345678" passes, while "12812345678" or a
     * number with a "+86" prefix fails; null or empty gives false.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);

    }

    /**
     * Publishes the registered user app-wide and returns phone and password in extras "accout" and
     * "pwd" with result code 1; the intent only carries result data.
     */
    @Override
    public void onSuccse() {
            mMaterialDialog.dismiss();
            BaseMyApplication.curUsr = user;
            Intent it =new Intent(this,LoginActivity.class);
            it.putExtra("accout",user.getContactPhone());
            it.putExtra("pwd",user.getPassword());
            setResult(1,it);
           finish();
    }

    @Override
    public void onFaild() {
        mMaterialDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so setTime never runs on the destroyed screen.
        countdownHandler.removeCallbacks(countdownTick);
    }


}
