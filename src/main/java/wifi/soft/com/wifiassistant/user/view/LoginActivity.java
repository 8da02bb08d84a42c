/*
 * Builds the login screen: a toolbar whose back arrow acts like the system back key, phone and
 * password fields, and a register button. The button starts RegisterActivity for a result. When it
 * comes back as registered with an Intent, onActivityResult copies the returned account and
 * password into the two fields, so the user can log in without typing them again.
 */
package wifi.soft.com.wifiassistant.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import wifi.soft.com.wifiassistant.BaseActiviy;
import wifi.soft.com.wifiassistant.R;

/**
 * 登录界面
 * Opens RegisterActivity for a new account and takes its account and password back into its
 * fields. RegisterActivity itself makes the registered account the app-wide current user.
 */
public class LoginActivity extends BaseActiviy {
    /**
     * Request code that onActivityResult checks, so results from any other activity started here
     * are ignored.
     */
    private final static int REQUEST_REGISTER = 1;
    /**
     * RegisterActivity finishes with this result code after a successful register.
     */
    private final static int RESULT_REGISTERED = 1;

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

        // These fields are kept because onActivityResult fills them after RegisterActivity
        // returns.
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        pwdEdit = (EditText) findViewById(R.id.login_pwd);
        Button registerBtn = (Button) findViewById(R.id.login_register_btn);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(it, REQUEST_REGISTER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must hold. A cancelled or other result, or a null Intent, leaves the
        // fields unchanged. The extra keys "accout" and "pwd" must match the keys the sending
        // activity writes, spelling included.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_REGISTERED && data != null) {
            phoneEdit.setText(data.getStringExtra("accout"));
            pwdEdit.setText(data.getStringExtra("pwd"));
        }
    }
}
