/*
 * Extends Android's SimpleAdapter so that a row's Bitmap values appear in ImageViews, a pairing
 * the stock binding does not handle.
 */
package cn.ralrotra.client489621;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * Android's SimpleAdapter that also shows a Bitmap in an ImageView.
 */
public class SimpleAdapter extends android.widget.SimpleAdapter
{
    public SimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to)
    {
        super(context, data, resource, from, to);
        setViewBinder(new ViewBinder()
        {
            public boolean setViewValue(View view, Object data, String text)
            {
                // Returning false for every other view and value hands them to the stock binding,
                // so text and resource ids still bind as before.
                if (view instanceof ImageView && data instanceof Bitmap)
                {
                    ((ImageView) view).setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
    }
}
