package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * an ad that renders its own view. Rendering reports success; the view reports its show when it is attached and
 * its click when it is tapped. Its creative is kept in the layout that the union SDK reads by reflection: the
 * loaded ad's class is two below this one, which holds a; a's parent class holds h, whose p is the creative JSON.
 */
public class TTNativeExpressAd {
    private Render a;
    private final TextView view;
    private final int interactionType;
    private ExpressAdInteractionListener interactionListener;
    private ExpressVideoAdListener videoAdListener;

    static TTNativeExpressAd create(Context context, String title, int interactionType) {
        Loaded ad = new Loaded(context, title, interactionType);
        ((TTNativeExpressAd) ad).a = new Render(title);
        return ad;
    }

    static class Shell extends TTNativeExpressAd {
        Shell(Context context, String title, int interactionType) {
            super(context, title, interactionType);
        }
    }

    static class Loaded extends Shell {
        Loaded(Context context, String title, int interactionType) {
            super(context, title, interactionType);
        }
    }

    static class RenderBase {
        Meta h;
    }

    static class Render extends RenderBase {
        Render(String title) {
            h = new Meta(title);
        }
    }

    static class Meta {
        private final org.json.JSONObject p = new org.json.JSONObject();

        Meta(String title) {
            try {
                p.put("creative", new org.json.JSONObject().put("title", title).put("description", title)
                        .put("interaction_type", TTAdConstant.INTERACTION_TYPE_LANDING_PAGE)
                        .put("image", new org.json.JSONArray()).put("video", new org.json.JSONObject().put("video_duration", 15.0)));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    TTNativeExpressAd(Context context, String title, int interactionType) {
        this.interactionType = interactionType;
        view = new TextView(context);
        view.setText(title);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(v, TTNativeExpressAd.this.interactionType);
                }
                if (videoAdListener != null) {
                    videoAdListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(v, TTNativeExpressAd.this.interactionType);
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * Render succeeds at once on the caller's thread with the view's current size, 0 by 0 before
     * layout, and never fails; Pangle renders asynchronously and can report onRenderFail.
     */
    public void render() {
        if (videoAdListener != null) {
            videoAdListener.onVideoLoad();
        }
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
        }
    }

    public void destroy() {
        interactionListener = null;
        videoAdListener = null;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoAdListener = listener;
    }

    /**
     * The listener is ignored in this stub, so no download callbacks ever come, unlike Pangle for
     * download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
