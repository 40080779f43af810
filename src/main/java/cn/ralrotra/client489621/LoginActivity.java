/*
 * Shows the login form and signs the user in when the button is pressed. The click handler trims
 * both fields and passes them to User.login. On success it keeps the returned login string in
 * URLParam.LoginStr and in the login preference file, sends the device token, and finishes with
 * RESULT_OK for the caller. A failed status or a thrown exception is shown as a long toast, and
 * the form stays open.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client489621.api.Content;
import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.URLParam;
import cn.ralrotra.client489621.api.User;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        MyApplication.getInstance().addActivity(this);
        
        setContentView(R.layout.login);

        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        final Button btn = (Button) findViewById(R.id.login);

        btn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // If either field is empty after trimming, such as a password of only spaces, the
                // handler returns with no message and no request.
                String tusername = username.getText().toString().trim();
                String tpassword = password.getText().toString().trim();
                if (tusername == null || tpassword == null
                        || tusername.equals("") || tpassword.equals(""))
                    return;
                try
                {
                    Model.LoginStatusInfo status =
                            User.login(LoginActivity.this,
                                    tusername,
                                    tpassword);
                    if (status.Status.Status)
                    {
                        // The login string is kept in memory in URLParam and on disk in the login
                        // file. The password entry is written empty, so only the login string and
                        // username are saved.
                        URLParam.LoginStr = status.LoginStr;
                        SharedPreferences.Editor editor =
                                getSharedPreferences("login",
                                        Context.MODE_PRIVATE).edit();
                        editor.putString("loginstr", status.LoginStr);
                        editor.putString("username", tusername);
                        editor.putString("password", "");
                        editor.commit();
                        // The token is sent only after the login string is set. The RESULT_OK that
                        // follows is what ManageAccountActivity forwards to its own caller.
                        Content.SendToken(LoginActivity.this, main.TSID);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else
                    {
                        // On a failed status, the server's ReturnCode is shown as the message.
                        Toast.makeText(LoginActivity.this,
                                status.Status.ReturnCode,
                                Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(LoginActivity.this,
                            e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
