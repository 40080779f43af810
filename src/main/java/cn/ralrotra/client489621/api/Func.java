/*
 * Screen and bitmap helpers plus an image loader. setViewImage hands the view to ImageDownTask,
 * which downloads and decodes on a background thread and sets the bitmap on the main thread. Names
 * that are not URLs are fetched from the server's img path.
 */
package cn.ralrotra.client489621.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Func
{
    public static int GetScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp)
    {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, which the
        // cast turns into 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap toGrayscale(Bitmap bitmap)
    {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 keeps only brightness, so the copy is drawn in grays while the source
        // bitmap is left untouched.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1, so each side is kept at 1 pixel or more,
        // as createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Shows a remote image in the view once it has loaded off the main thread */
    public static void setViewImage(Context context, ImageView view, String url)
    {
        new ImageDownTask(view).execute(context, url, "png");
    }

    /**
     * execute(context, name, ext): loads the image at name, or, when name is no URL, the server's
     * image name.ext, into the view.
     */
    public static class ImageDownTask extends AsyncTask<Object, Void, Bitmap>
    {
        ImageView view;

        public ImageDownTask(ImageView view)
        {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Object... params)
        {
            String url = (String) params[1];
            // For example, "logo" with "png" becomes the server address + "img?src=logo.png"; a
            // name starting with "http" is used as it is.
            if (!url.startsWith("http"))
            {
                url = URLParam.GetServer((Context) params[0]) + "img?src="
                        + Uri.encode(url + "." + params[2]);
            }
            try
            {
                InputStream in = new URL(url).openStream();
                byte[] data = Content.ReadAll(in);
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            catch (Exception e)
            {
                // Any failure gives null, and the view keeps its current image. Undecodable data
                // also gives null, from decodeByteArray.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            if (bitmap != null)
                view.setImageBitmap(bitmap);
        }
    }
}
