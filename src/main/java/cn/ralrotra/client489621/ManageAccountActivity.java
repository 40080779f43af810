/*
 * Lists four account actions and opens the matching screen for the tapped row. Rename and password
 * change start plainly. Switching account (LoginActivity) and user info start with REQUEST_LOGOUT.
 * When either of those returns, this screen finishes too, forwarding RESULT_OK or
 * RESULT_FIRST_USER to its own caller.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 用户管理
 */
public class ManageAccountActivity extends ListActivity
{
    /**
     * Request code shared by the account-switch and user-info screens; onActivityResult treats
     * both the same way.
     */
    static final int REQUEST_LOGOUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        MyApplication.getInstance().addActivity(this);
        
        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));
        setTitle("追信账户管理-http://app.example");
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                new String[]
                { "更改用户名", "更改密码", "切换账户", "用户信息" }));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        // Positions follow the order of the adapter's strings, 0 to 3; any other position starts
        // nothing.
        switch (position)
        {
        case 0:
        {
            intent.setClass(this, ChangeUsernameActivity.class);
            startActivity(intent);
        }
            break;
        case 1:
        {
            intent.setClass(this, ChangePasswordActivity.class);
            startActivity(intent);
        }
            break;
        case 2:
        {
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGOUT);
            break;
        }
        case 3:
        {
            intent.setClass(this, UserInfoActivity.class);
            startActivityForResult(intent, REQUEST_LOGOUT);
            break;
        }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request closes the screen. A result other than the two forwarded
        // ones, such as RESULT_CANCELED, leaves the activity's default RESULT_CANCELED for the
        // caller.
        if (requestCode == REQUEST_LOGOUT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK);
            }
            else if (resultCode == Activity.RESULT_FIRST_USER)
            {
                setResult(Activity.RESULT_FIRST_USER);
            }
            finish();
        }
    }
}
