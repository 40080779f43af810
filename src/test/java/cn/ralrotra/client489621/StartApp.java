/*
 * Brings up the launcher against AppTestBase's server and waits until its list has rows on screen.
 * It then prints the text of every shown TextView under the decor view and draws that view into a
 * PNG.
 */
package cn.ralrotra.client489621;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start as this machine can do it (README): the server stand-in on loopback, then the
 * launcher under Robolectric; prints the texts on its screen and saves target/start.png.
 * Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase
{
    @Test
    public void start() throws Exception
    {
        final main activity = Robolectric.buildActivity(main.class).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        // An adapter alone is not enough for the picture: the rows must also be laid out as
        // children, or both the PNG and the printed texts would lack them.
        waitFor(() -> activity.getListView().getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        print(root);
        // The bitmap takes the decor view's laid-out size; under NATIVE graphics,
        // Bitmap.createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist. Try-with-resources
        // closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Walks the tree depth first in child order. It prints each TextView, Buttons and EditTexts
     * included, only when isShown, that is, when it and all its ancestors are visible.
     */
    static void print(View view)
    {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
