package wifi.soft.com.wifiassistant.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.BaseMyApplication;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.user.bean.User;

/**
 * 登录界面
 * Opens RegisterActivity for a new account and takes its account and password back. Logging in
 * makes the entered account the app-wide current user.
 */
public class LoginActivity extends BaseActiviy {
    private final static int REQUEST_REGISTER = 1;
    /**
     * RegisterActivity finishes with this result code after a successful register.
     */
    private final static int RESULT_REGISTERED = 1;

    private TextInputLayout phone_layout;
    private TextInputLayout pwd_layout;
    private EditText phoneEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        toolbar.setTitle("账号登录");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        phone_layout = (TextInputLayout) findViewById(R.id.login_phone_layout);
        pwd_layout = (TextInputLayout) findViewById(R.id.login_pwd_layout);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        pwdEdit = (EditText) findViewById(R.id.login_pwd);
        Button loginBtn = (Button) findViewById(R.id.login_btn);
        Button registerBtn = (Button) findViewById(R.id.login_register_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(it, REQUEST_REGISTER);
            }
        });
    }

    /**
     * Checks the phone the way RegisterActivity does and that a password is given, then stores
     * the account as BaseMyApplication.curUsr.
     */
    private void login() {
        String phone = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if (!RegisterActivity.isMobileNO(phone)) {
            phone_layout.setError("手机号码格式错误。");
            phone_layout.setErrorEnabled(true);
            phoneEdit.requestFocus();
            return;
        }
        phone_layout.setErrorEnabled(false);
        if (TextUtils.isEmpty(pwd)) {
            pwd_layout.setError("密码不能为空。");
            pwd_layout.setErrorEnabled(true);
            pwdEdit.requestFocus();
            return;
        }
        pwd_layout.setErrorEnabled(false);
        User user = new User();
        user.setContactPhone(phone);
        user.setPassword(pwd);
        BaseMyApplication.curUsr = user;
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_REGISTERED && data != null) {
            phoneEdit.setText(data.getStringExtra("accout"));
            pwdEdit.setText(data.getStringExtra("pwd"));
        }
    }
}
