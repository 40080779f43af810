/*
 * Runs one background thread that connects to the host:port given in the PushServer string, reads
 * UTF-8 lines and hands each to CheckAlarmReceiver.ShowNotification. When a connection ends or
 * fails, the thread waits a second and connects again. This repeats until onDestroy sets stopped
 * and closes the current socket, which makes a blocked read end.
 */
package cn.ralrotra.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.ralrotra.client489621.CheckAlarmReceiver;
import cn.ralrotra.client489621.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Socket push (PushType "socket"): keeps a socket to the push server while started and posts a
 * notification for each line it receives.
 */
public class TuisongService extends Service
{
    /**
     * Volatile because onDestroy runs on the main thread while the reader thread writes and reads
     * these.
     */
    volatile Socket socket;
    volatile boolean stopped;
    Thread reader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Only the first start creates the reader; later start commands reuse it, and START_STICKY
        // asks the system to start the service again if it is killed.
        if (reader == null)
        {
            reader = new Thread()
            {
                public void run()
                {
                    String[] address = getString(R.string.PushServer).split(":");
                    while (!stopped)
                    {
                        try
                        {
                            socket = new Socket(address[0], Integer.parseInt(address[1]));
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(socket.getInputStream(), "UTF-8"));
                            for (String line; (line = in.readLine()) != null;)
                            {
                                CheckAlarmReceiver.ShowNotification(TuisongService.this, line);
                            }
                            socket.close();
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt during the pause ends the thread for good.
                            return;
                        }
                    }
                }
            };
            reader.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        stopped = true;
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
