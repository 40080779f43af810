/*
 * A screen for choosing a new user name. The button sends the trimmed name through
 * User.changeUsername; once the server accepts it, the name is saved locally and the screen
 * closes, while a refusal or failure is shown as a toast.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.User;

/**
 * 更改用户名
 */
public class ChangeUsernameActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.changeusername);

        final EditText newname = (EditText) findViewById(R.id.newusername);
        final Button btn = (Button) findViewById(R.id.change);

        btn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                String tnewname = newname.getText().toString().trim();
                // A blank or spaces-only name is ignored without a message.
                if (tnewname.equals(""))
                    return;
                try
                {
                    Model.StatusInfo status =
                            User.changeUsername(ChangeUsernameActivity.this, tnewname);
                    if (status.Status)
                    {
                        // The accepted name replaces "username" in the "login" preferences only
                        // after success, so a refused name never overwrites the stored one.
                        getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                                .putString("username", tnewname).commit();
                        finish();
                    }
                    else
                    {
                        Toast.makeText(ChangeUsernameActivity.this, status.ReturnCode,
                                Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    // Also catches the network failure thrown by Content.Request, whose message is
                    // written for the user.
                    Toast.makeText(ChangeUsernameActivity.this, e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
