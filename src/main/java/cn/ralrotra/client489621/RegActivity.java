/*
 * Shows the registration form and creates an account from the username, password, phone and email
 * fields. On a successful status it stores the returned login string as LoginActivity does, in
 * URLParam.LoginStr and in the login preference file, then finishes with RESULT_OK. Unlike login,
 * it sends no device token.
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

import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.URLParam;
import cn.ralrotra.client489621.api.User;

public class RegActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userreg);

        final EditText username = (EditText) findViewById(R.id.regname);
        final EditText password = (EditText) findViewById(R.id.regpassword);
        final EditText phone = (EditText) findViewById(R.id.regphone);
        final EditText email = (EditText) findViewById(R.id.regmail);
        final Button btn = (Button) findViewById(R.id.reg);

        btn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only username and password are required: if either is empty after trimming, the
                // handler returns without a request. Phone and email may be empty.
                String tusername = username.getText().toString().trim();
                String tpassword = password.getText().toString().trim();
                String tphone = phone.getText().toString().trim();
                String temail = email.getText().toString().trim();
                if (tusername == null || tpassword == null
                        || tusername.equals("") || tpassword.equals(""))
                    return;
                try
                {
                    Model.LoginStatusInfo status =
                            User.register(RegActivity.this,
                                    tusername,
                                    tpassword,
                                    tphone,
                                    temail);
                    // Only a successful status saves and closes the form; a false status leaves
                    // the form open with no message.
                    if (status.Status.Status)
                    {
                        URLParam.LoginStr = status.LoginStr;
                        SharedPreferences.Editor editor =
                                getSharedPreferences("login",
                                        Context.MODE_PRIVATE).edit();
                        // The password entry is written empty, so only the login string and
                        // username are kept on disk.
                        editor.putString("loginstr", status.LoginStr);
                        editor.putString("username", tusername);
                        editor.putString("password", "");
                        editor.commit();

                        // RESULT_OK tells the activity that started this screen that the user is
                        // now registered and signed in.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                catch (Exception e)
                {
                    // An error shows its message, as on the login screen, and the form stays open.
                    Toast.makeText(RegActivity.this, e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
