/*
 * Network callback bound to one cache key that hands each success or failure to the loader's
 * executor, where ResponseSuccessTask or ResponseErrorTask calls back into the loader with that
 * key; the calling thread only enqueues the task.
 */
package app.util;

import android.graphics.Bitmap;

public class ImageRequestListener implements NetResponse.Listener<Bitmap> {
    public final ImageLoader2 loader;
    public final String key;

    public ImageRequestListener(ImageLoader2 loader, String key) {
        this.loader = loader;
        this.key = key;
    }

    @Override
    public void onSuccess(NetResponse<Bitmap> response) {
        loader.executor.execute(new ResponseSuccessTask(this, response));
    }

    @Override
    public void onError(NetResponse<Bitmap> response) {
        loader.executor.execute(new ResponseErrorTask(this, response));
    }
}
