/*
 * A screen where the user types the old and the new password. The button sends both to the server
 * through User.changePassword, closes the screen on success and otherwise shows the reason in a
 * toast.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.User;

/**
 * 更改密码
 */
public class ChangePasswordActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered so that MyApplication.exit can finish this screen along with the others.
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.changepassword);

        final EditText oldpassword = (EditText) findViewById(R.id.oldpassword);
        final EditText newpassword = (EditText) findViewById(R.id.newpassword);
        final Button btn = (Button) findViewById(R.id.change);

        btn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                String told = oldpassword.getText().toString().trim();
                String tnew = newpassword.getText().toString().trim();
                // Both fields are trimmed first, so a blank or spaces-only entry makes the click
                // do nothing and shows no message.
                if (told.equals("") || tnew.equals(""))
                    return;
                try
                {
                    Model.StatusInfo status =
                            User.changePassword(ChangePasswordActivity.this, told, tnew);
                    // A server refusal shows its ReturnCode. A network failure instead reaches the
                    // catch below, carrying the user-facing message that Content.Request built.
                    if (status.Status)
                    {
                        finish();
                    }
                    else
                    {
                        Toast.makeText(ChangePasswordActivity.this, status.ReturnCode,
                                Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(ChangePasswordActivity.this, e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
