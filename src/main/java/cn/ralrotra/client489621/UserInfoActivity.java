/*
 * Shows the logged-in user's details, fetched by User.userInfo when the screen is created, and
 * offers log-out. Log-out forgets the login and tells the caller through the result code.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.URLParam;
import cn.ralrotra.client489621.api.User;

/**
 * 用户信息: the user's name, phone and e-mail; log-out returns RESULT_FIRST_USER.
 */
public class UserInfoActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.userinfo);

        // The details are fetched once, when the screen is built. A refusal shows ReturnCode and a
        // failure shows the exception's message; either way the text views keep their layout text,
        // and log-out still works.
        try
        {
            Model.UserInfo info = User.userInfo(this);
            if (info.Status.Status)
            {
                ((TextView) findViewById(R.id.infoname)).setText("用户名：" + info.UserName);
                ((TextView) findViewById(R.id.infophone)).setText("手机：" + info.Phone);
                ((TextView) findViewById(R.id.infomail)).setText("电子邮件：" + info.Email);
            }
            else
            {
                Toast.makeText(this, info.Status.ReturnCode, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        final Button btn = (Button) findViewById(R.id.logout);
        btn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // The login is cleared both in memory and in the "login" preferences, so later
                // requests carry an empty LoginStr and the next start finds no stored login.
                URLParam.LoginStr = "";
                getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                        .putString("loginstr", "").commit();
                // RESULT_FIRST_USER sets log-out apart from an ordinary back press, which gives
                // RESULT_CANCELED.
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        });
    }
}
