/*
 * Turns the body of an HTTP image response into the view of a banner ad. The body is read as bytes
 * on the callback thread, then decoded and attached as an ImageView on the main thread, where the
 * banner and listener are told of the load. If reading the body throws, the ad's view is left null
 * and no runnable is posted.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.yomob.tgsdklib.request.g;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AdCallback implements Callback
{

    public final BannerAd ad;
    public final Context context;

    public AdCallback(BannerAd ad, Context context)
    {
        this.ad = ad;
        this.context = context;
    }

    @Override public void onFailure(Call call, IOException e)
    {

    }

    @Override public void onResponse(Call call, Response response)
    {
        try
        {
            // Read here, off the main thread, so the posted runnable only has to decode and
            // attach.
            final byte[] bs = response.body().bytes();
            AppContext.getInstance().runOnMainThread(new Runnable()
            {
                @Override public void run()
                {
                    // The view is set before decoding so the cast on the next line works; a failed
                    // decode below resets it to null.
                    ad.view = new ImageView(context);
                    ImageView imageView = (ImageView) ad.view;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                    if (bitmap == null)
                    {
                        // An error page or a body that is no image: cleared as on a read failure.
                        ad.view = null;
                        return;
                    }
                    imageView.setImageBitmap(bitmap);
                    // Without a listener, the image stays attached but neither the banner nor a
                    // listener hears of the load.
                    if (BannerAd.getListener(ad) != null)
                    {
                        // callback
                        BannerAd.getBanner(ad).ﹶ(ad, g.LOADSUCCESS);
                        BannerAd.getListener(ad).onAdLoaded(ad);
                    }
                }
            });
        }
        catch (IOException e)
        {
            // Also reached when the body cannot be read.
            ad.view = null;
        }
    }

}
