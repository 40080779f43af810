/*
 * Hosts a Cordova web view for a page whose url and display options arrive in the launching
 * Intent. onCreate reads the serialized WebModeInfo, sets up a full-screen or titled window and
 * any fixed orientation, then calls init, registers PhoneGapZhuiPlugin and loads the url. The
 * window setup comes before init because window features must be requested before content is
 * added. Back moves through the web history; at the start of the history it asks whether to exit,
 * and confirming closes the registered activities and the process.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.ralrotra.client489621.api.Model;

import org.apache.cordova.DroidGap;

public class PhoneGap extends DroidGap
{
    /**
     * Display options from the Intent's WebModeInfo extra. onResume reads this field again, so it
     * must be set in onCreate first.
     */
    Model.WebModeInfo webmodeInfo;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webmodeInfo = (Model.WebModeInfo)this.getIntent().getSerializableExtra("WebModeInfo");
        // Full screen clears the force-not-fullscreen flag, drops the title bar and sets
        // FLAG_FULLSCREEN. Otherwise the window is forced not full screen and is titled 正在载入 while
        // loading.
        if(webmodeInfo.FullScreen)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {            
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,   
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setTitle("正在载入");
        }
        // Landscape wins when both FixLanscape and FixPortrait are set. With neither set, the
        // system chooses the orientation.
        if(webmodeInfo.FixLanscape)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(webmodeInfo.FixPortrait)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.init();
        // The plugin is registered after init and before loadUrl, so it is in place when the first
        // page loads and its links are routed through onOverrideUrlLoading.
        pluginManager.addService("PhoneGapZhuiPlugin",
                "cn.ralrotra.client489621.PhoneGapZhuiPlugin");
        super.loadUrl(getIntent().getStringExtra("url"));
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // The catch swallows any exception from reapplying full screen on resume, such as
        // requestWindowFeature being refused once content has been set.
        try
        {
            if(webmodeInfo.FullScreen)
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        catch(Exception e)
        {
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // At the start of the history, back shows a confirm dialog. Confirm sets RESULT_OK,
            // closes the activities registered with MyApplication and ends the process with
            // System.exit(0). Cancel only sets RESULT_CANCELED and stays on the page.
            if (!appView.canGoBack())
            {
                new AlertDialog.Builder(PhoneGap.this)
                        .setIcon(R.drawable.icon32x32)
                        .setTitle("提示").setMessage("您确认要退出程序？")
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        setResult(Activity.RESULT_OK);
                                        MyApplication.getInstance().exit();
                                        System.exit(0);
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        setResult(Activity.RESULT_CANCELED);
                                    }
                                }).show();
                // Returning false leaves the key event unconsumed. When history exists, back
                // instead goes to the previous page and the event is consumed.
                return false;
            }
            else
            {
                appView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
