/*
 * Fetches batches of video ad creatives, downloads their media files one at a time in the
 * background and shows them, reporting to an AdListener and to tracking URLs. initialize builds
 * the shared instance with a ReportSender constructed with preloadCallback and a VideoDownloader
 * constructed with downloadCallback. Server responses store creatives in AdDataStore, whose
 * creativeIndex points at the next creative to download and currentIndex at the one to show, and
 * each finished file is appended to its comma-separated filePaths. show checks isReady, loads the
 * creative's data, hands off to the video screen and starts the next download; when the indexes
 * pass the end of the batch a new batch is requested. Failures are retried on a main-thread
 * Handler after growing delays.
 */
package app.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yomob.tgsdklib.TGVideoActivity;
import com.yomob.tgsdklib.TGWebActivity;
import com.yomob.tgsdklib.request.g;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The callbacks and most methods reach the flags through getInstance, which returns null until
 * createInstance or initialize has run.
 */
public class VideoAdManager {

    /**
     * Set once by createInstance and not replaced afterwards by anything in this class.
     */
    public static VideoAdManager instance;

    /**
     * report("0") is the call used each time a new batch of creatives is needed; the reporter is
     * constructed with preloadCallback.
     */
    public ReportSender reporter;
    public VideoDownloader downloader;
    /**
     * Created lazily on the main looper by whichever callback first needs to schedule a retry,
     * then shared by both.
     */
    public Handler handler;

    /**
     * preloading is true while a request or its retries are pending and blocks preload();
     * preloadSuccess turns true on the first error-free response and is cleared only by
     * onPreloadError.
     */
    public boolean preloading = false;
    public boolean preloadSuccess = false;

    /**
     * Set by onDownloadSuccess and cleared by onDownloadStart, prepareCurrentAd and the failing
     * checks in isReady, which returns it.
     */
    public boolean ready = false;

    /**
     * True while a download runs, from onDownloadStart until success or the final failure; isReady
     * checks it so it does not start a second download over a running one.
     */
    public boolean loaded = false;

    /**
     * Guards initialize so the listener, reporter and downloader are set up once; later calls keep
     * the first listener.
     */
    public boolean initialized = false;

    public AdListener listener;

    /**
     * Receives the ad server's answers; its retryCount counts consecutive error responses and
     * picks the delay before asking again.
     */
    public PreloadCallback preloadCallback = new PreloadCallback() {

        // Reset to 0 by every response without an error field.
        public int retryCount = 0;

        @Override
        public void onPreloadResponse(JSONObject validAtts) {
            // optString gives "" when there is no error key, so a plain creatives response counts
            // as a success and clears the backoff.
            if (validAtts == null || TextUtils.isEmpty(validAtts.optString("error"))) {
                retryCount = 0;
            }
            handleResponse(validAtts);
        }

        @Override
        public void onPreloadError(String error) {
            try {
                // Drops the old batch first, so isReady reports false and the queued
                // loadNextCreative, finding no creatives, falls through to requesting a new batch.
                clearAdData();
                VideoAdManager.getInstance().preloadSuccess = false;
                // Marking preloading keeps preload() from sending a parallel request while the
                // retry is queued.
                VideoAdManager.getInstance().preloading = true;
                long delayTime = 0;
                // Delay by count: 0 waits 1 minute, 1 waits 2, 2 waits 5 and 3 waits 10.
                switch (retryCount) {
                    case 0:
                        delayTime = 1 * 60 * 1000;
                        break;
                    case 1:
                        delayTime = 2 * 60 * 1000;
                        break;
                    case 2:
                        delayTime = 5 * 60 * 1000;
                        break;
                    case 3:
                        delayTime = 10 * 60 * 1000;
                        break;
                }

                // After six queued retries every further error goes to the listener, and preload()
                // may ask again; the count is not reset on that path.
                if (retryCount > 5) {
                    VideoAdManager.getInstance().preloading = false;
                    if (VideoAdManager.getInstance().listener != null)
                        VideoAdManager.getInstance().listener.dataError(error);
                } else {
                    retryCount++;
                    // A Handler on the main looper runs the retry on the UI thread, whichever
                    // thread reported the error.
                    if (handler == null) handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextCreative();
                        }
                    }, delayTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the downloader's events for one creative at a time; its retryCount drives the retry
     * delay and is set to 1 after each success, so only a failure before any success, or the first
     * after a give-up, retries at once.
     */
    public DownloadCallback downloadCallback = new DownloadCallback() {

        public int retryCount = 0;

        // Holds the AdDataStore obtained when this callback was created; the other methods look it
        // up through getInstance each time.
        public AdDataStore adDataStore = AdDataStore.getInstance();

        @Override
        public void onDownloadStart() {
            // For the whole download ready is false and loaded true, so isReady neither reports
            // the old file as ready nor starts another download when a file is missing.
            VideoAdManager.getInstance().ready = false;
            VideoAdManager.getInstance().loaded = true;

            if (VideoAdManager.getInstance().listener != null) {
                VideoAdManager.getInstance().listener.adWillLoad();
            }

            // A batch starts at creativeIndex 0, so its list of file paths starts empty; later
            // creatives of the same batch are appended in onDownloadSuccess.
            if (adDataStore.creativeIndex == 0) {
                adDataStore.filePaths = "";
            }

            // Tracks the creative at creativeIndex, the one being downloaded, not the one last
            // shown.
            trackEvent(g.LOADBEGIN);
        }

        @Override
        public void onDownloadProgress(double progress) {

        }

        @Override
        public void onDownloadSuccess(String filePath) {
            try {
                // With the count at 1 the next failure waits one minute rather than retrying at
                // once.
                retryCount = 1;

                VideoAdManager.getInstance().loaded = false;
                VideoAdManager.getInstance().ready = true;
                if (VideoAdManager.getInstance().listener != null) {
                    VideoAdManager.getInstance().listener.adDidLoad();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Swaps the slot between two values that sum to 3, e.g. 1 becomes 2, so the next
            // download is written to TGVideoAD_2.mp4 and leaves the file just finished untouched.
            adDataStore.fileSlot = 3 - adDataStore.fileSlot;
            // currentIndex becomes the creative just saved; isReady reads filePaths at this
            // position and prepareCurrentAd reads creatives at it.
            adDataStore.currentIndex = adDataStore.creativeIndex;

            if (!TextUtils.isEmpty(adDataStore.filePaths)) {
                adDataStore.filePaths += ("," + filePath);
            } else {
                adDataStore.filePaths = filePath;
            }

            // Moves on so the next loadNextCreative downloads the following creative; trackEvent
            // therefore reads creativeIndex - 1 for the success event.
            adDataStore.creativeIndex++;

            trackEvent(g.LOADSUCCESS);
        }

        @Override
        public void onDownloadFail(int error) {
            String errorMsg = "Download failed：";
            switch (error) {
                case 1:
                    errorMsg += "device error";
                    break;
                case 2:
                    errorMsg += "http error";
                    break;
                case 3:
                    errorMsg += "data error";
                    break;
                default:
                    break;
            }

            long delayTime = 0;
            // Delays by count: 0, 1, 2, 5 minutes, then 10 minutes for counts 4 and 5; the seventh
            // failure in a row stops retrying, ends the download and starts the count again.
            switch (retryCount) {
                case 0:
                    delayTime = 0;
                    break;
                case 1:
                    delayTime = 1 * 60 * 1000;
                    break;
                case 2:
                    delayTime = 2 * 60 * 1000;
                    break;
                case 3:
                    delayTime = 5 * 60 * 1000;
                    break;
                default:
                    delayTime = 10 * 60 * 1000;
                    break;
            }

            // creativeIndex is not advanced on failure, so the next loadNextCreative, from
            // isReady, show or a batch request, downloads the same creative again.
            if (retryCount > 5) {
                VideoAdManager.getInstance().loaded = false;
                retryCount = 0;
                trackEvent(g.LOADFAIL);
                if (VideoAdManager.getInstance().listener != null)
                    VideoAdManager.getInstance().listener.dataError(errorMsg);
            } else {
                retryCount++;
                if (handler == null) handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextCreative();
                    }
                }, delayTime);
            }
        }
    };

    /**
     * Returns null until createInstance or initialize has run.
     */
    public static VideoAdManager getInstance() {
        return instance;
    }

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static VideoAdManager createInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    /**
     * Builds the reporter and downloader from AppContext's context with this class's two
     * callbacks; once initialized is set, later calls return the existing instance and ignore the
     * new listener.
     */
    public static VideoAdManager initialize(AdListener listener) {
        if (instance == null || !instance.initialized) {
            instance = createInstance();
            instance.initialized = true;
            instance.listener = listener;

            if (instance.reporter == null) {
                instance.reporter = new ReportSender(AppContext.getInstance().context.get(), instance.preloadCallback);
            }
            if (instance.downloader == null) {
                instance.downloader = new VideoDownloader(AppContext.getInstance().context.get(), instance.downloadCallback);
            }
        }

        return instance;
    }

    /**
     * Decides whether a downloaded creative can be shown, and on the way may request a new batch
     * when the creative has expired or skip to the next creative when its file is missing. The
     * context argument is not read; the answer is the ready flag, which only onDownloadSuccess
     * sets to true.
     */
    public boolean isReady(Activity context) {
        // Nothing has been downloaded for this batch yet, or clearAdData dropped it.
        if (TextUtils.isEmpty(AdDataStore.getInstance().filePaths) || AdDataStore.getInstance().creatives == null) {
            VideoAdManager.getInstance().ready = false;
            return false;
        }

        // expirationTime is compared in seconds, so the current time is divided by 1000 first; a
        // value that does not parse is ignored and the ad counts as unexpired.
        String expiration = AdDataStore.getInstance().expirationTime;
        if (!TextUtils.isEmpty(expiration)) {
            try {
                long expirationTimestamp = Long.parseLong(expiration);
                long now = System.currentTimeMillis() / 1000;
                if (now > expirationTimestamp) {
                    AdDataStore.getInstance().creativeIndex = 0;
                    AdDataStore.getInstance().currentIndex = 0;
                    // Both indexes restart at 0 before the new request, so the next batch's first
                    // download also clears filePaths in onDownloadStart.
                    VideoAdManager.getInstance().reporter.report("0");
                    return false;
                }
            } catch (Exception ignored) {
            }
        }

        try {
            // Picks the file for currentIndex, e.g. "a.mp4,b.mp4" with currentIndex 1 gives
            // "b.mp4"; an index past the list throws and lands in the catch below.
            String nextFile = AdDataStore.getInstance().filePaths.split(",")[AdDataStore.getInstance().currentIndex];
            File nextVideoFile = new File(nextFile);
            if (!nextVideoFile.exists()) {
                // A missing file is skipped only when no download is running, e.g. creativeIndex 2
                // becomes 3 and creative 3 is fetched, or a new batch is asked for if the batch
                // has only 3; with a download running, ready stays false until it ends.
                if (!VideoAdManager.getInstance().loaded) {
                    VideoAdManager.getInstance().ready = false;
                    AdDataStore.getInstance().creativeIndex++;
                    AdDataStore.getInstance().currentIndex = AdDataStore.getInstance().creativeIndex;
                    loadNextCreative();
                }
            }

        } catch (Exception ignored) {
            // Any failure picking the file, such as an index past the list, skips ahead like a
            // missing file but without checking loaded.
            VideoAdManager.getInstance().ready = false;
            AdDataStore.getInstance().creativeIndex++;
            AdDataStore.getInstance().currentIndex = AdDataStore.getInstance().creativeIndex;
            loadNextCreative();
        }

        // The file was found or a skip is under way; either way the download events decide the
        // answer.
        return VideoAdManager.getInstance().ready;
    }

    /**
     * Loads the creative at currentIndex into AdDataStore's linear and companion, which trackEvent
     * reads for playback and end-card events, and clears ready so isReady reports false until the
     * next download succeeds.
     */
    public final void prepareCurrentAd() {
        VideoAdManager.getInstance().ready = false;

        if (AdDataStore.getInstance().creatives == null) {
            if (VideoAdManager.getInstance().listener != null) {
                VideoAdManager.getInstance().listener.dataError("data parse error");
            }
            return;
        }

        JSONObject currentCreative = AdDataStore.getInstance().creatives.optJSONObject(AdDataStore.getInstance().currentIndex);
        if (currentCreative == null) {
            if (VideoAdManager.getInstance().listener != null) {
                VideoAdManager.getInstance().listener.dataError("data parse error");
            }
            return;
        }

        AdDataStore.getInstance().linear = currentCreative.optJSONObject("linear");
        AdDataStore.getInstance().companion = currentCreative.optJSONObject("companion");

        // The shown creative's paths and index are kept as previousFilePaths and previousIndex,
        // since currentIndex is about to move on.
        AdDataStore.getInstance().previousFilePaths = AdDataStore.getInstance().filePaths;
        AdDataStore.getInstance().previousIndex = AdDataStore.getInstance().currentIndex;
        // currentIndex now names the next creative to download; e.g. after creative 0 finished,
        // creativeIndex is 1, so currentIndex becomes 1 while linear and companion still describe
        // creative 0.
        AdDataStore.getInstance().currentIndex = AdDataStore.getInstance().creativeIndex;

        // START is tracked only after linear is set, since that case reads it.
        trackEvent(g.START);

        JSONObject linear = AdDataStore.getInstance().linear;
        JSONObject companion = AdDataStore.getInstance().companion;
        // The companion's appStorePackageName wins, else the linear one; the chosen name goes to
        // AppUtils.getAppStoreInfo and the result is stored as appStoreInfo. When neither has a
        // name, appStoreInfo keeps its old value.
        if ((linear != null && !TextUtils.isEmpty(linear.optString("appStorePackageName"))) || (companion != null && !TextUtils.isEmpty(companion.optString("appStorePackageName")))) {
            String appStorePackageName = "";
            if (linear != null && !TextUtils.isEmpty(linear.optString("appStorePackageName"))) {
                appStorePackageName = linear.optString("appStorePackageName");
            }

            String companionPackage = "";
            if (companion != null && !TextUtils.isEmpty(companion.optString("appStorePackageName"))) {
                companionPackage = companion.optString("appStorePackageName");
            } else {
                companionPackage = appStorePackageName;
            }

            AdDataStore.getInstance().appStoreInfo = AppUtils.getAppStoreInfo(AppContext.getInstance().context.get(), companionPackage);
        }
    }

    /**
     * A null activity and a not-ready ad go to different listener methods, dataError and adError.
     * On success loadNextCreative starts the next download straight away, whose onDownloadStart
     * sends adWillLoad to the listener.
     */
    public void show(Activity ctx) {
        if (ctx != null) {
            if (isReady(ctx)) {
                prepareCurrentAd();
                if (VideoAdManager.getInstance().listener != null)
                    VideoAdManager.getInstance().listener.adWillShow();
                TGVideoActivity.b(ctx);
                loadNextCreative();
            } else {
                if (VideoAdManager.getInstance().listener != null) {
                    VideoAdManager.getInstance().listener.adError("AD Not Ready");
                }
            }
        } else {
            if (VideoAdManager.getInstance().listener != null) {
                VideoAdManager.getInstance().listener.dataError("Context get failed");
            }
        }

    }

    /**
     * Ignored while a request or its retries are pending, and after the first success; that flag
     * is cleared only by onPreloadError, so a later call asks again only after an error response.
     */
    public void preload() {
        if (preloadSuccess || preloading) {
            AppUtils.log(preloadSuccess ? "Already Preload" : "Is Preloading, Please Wait");
        } else {
            VideoAdManager.getInstance().preloading = true;
            requestAdData(AppContext.getInstance().context.get());
        }
    }

    /**
     * The device id lookup runs on a background thread and onPostExecute on the main thread, so
     * uniqueId is stored before report("0") is called; an empty id from a failed lookup leaves any
     * earlier uniqueId in place.
     */
    public final void requestAdData(final Activity activity) {
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... voids) {

                    try {
                        DeviceInfo deviceInfo = DeviceInfo.getInstance(activity.getApplicationContext());
                        return deviceInfo.getId();
                    } catch (Exception e) {
                        AppUtils.log(e.getLocalizedMessage());
                        return "";
                    }

                }

                @Override
                public void onPostExecute(String s) {
                    if (!TextUtils.isEmpty(s)) AppContext.getInstance().uniqueId = s;

                    if (instance.reporter == null) {
                        instance.reporter = new ReportSender(activity, instance.preloadCallback);
                    }
                    instance.reporter.report("0");
                }
            }.execute();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes one server answer: a response with an error goes to onPreloadError for a delayed
     * retry, otherwise the first success is announced and the batch's first creative is
     * downloaded. A null response, or one with no creatives, changes no ad data.
     */
    public final void handleResponse(JSONObject validAtts) {
        if (validAtts != null) {

            String error = null;
            try {
                // When there is no error key, opt returns null and toString throws; the catch
                // leaves error null, so the response is handled as a success.
                error = validAtts.opt("error").toString();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (!TextUtils.isEmpty(error)) {
                if (instance.preloadCallback != null) {
                    instance.preloadCallback.onPreloadError(error);
                }
            } else {
                // Only the first success is announced, and only when a listener is set; with no
                // listener both flags stay as they were.
                if (!preloadSuccess && instance.listener != null) {
                    instance.preloadSuccess = true;
                    instance.preloading = false;
                    instance.listener.preloadSuccess();
                }

                // A new batch replaces the old one and restarts both indexes at 0, so
                // onDownloadStart will also clear the file list.
                JSONArray creatives = validAtts.optJSONArray("creatives");
                if (creatives != null && creatives.length() > 0) {
                    AdDataStore.getInstance().creatives = creatives;
                    AdDataStore.getInstance().creativeIndex = 0;
                    AdDataStore.getInstance().currentIndex = 0;
                    JSONObject firstCreative = AdDataStore.getInstance().creatives.optJSONObject(0);
                    AdDataStore.getInstance().expirationTime = firstCreative.optString("expirationTime");
                    JSONObject linear = firstCreative.optJSONObject("linear");
                    String url = linear.optString("mediaFile");
                    try {
                        // The mediaFile value is percent-decoded as UTF-8 before it reaches the
                        // downloader, e.g. %2F becomes /.
                        url = URLDecoder.decode(url, "UTF-8");
                        if (instance.downloadCallback != null) {
                            instance.downloader.download(url, buildVideoFileName());
                        } else {
                            instance.downloader = new VideoDownloader(AppContext.getInstance().context.get(), instance.downloadCallback);
                            instance.downloader.download(url, buildVideoFileName());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }

    /**
     * Names the download after the current slot, e.g. slot 1 gives TGVideoAD_1.mp4;
     * onDownloadSuccess flips the slot so consecutive downloads alternate between two names.
     */
    public final String buildVideoFileName() {
        return "TGVideoAD_" + AdDataStore.getInstance().fileSlot + ".mp4";
    }

    public final void loadNextCreative() {
        // Downloads while the creative at creativeIndex exists; with 3 creatives and
        // creativeIndex 3, 3 < 3 fails and a new batch is requested instead.
        if (AdDataStore.getInstance().creatives != null && AdDataStore.getInstance().creativeIndex < AdDataStore.getInstance().creatives.length()) {

            // Downloads creative creativeIndex, which stays unchanged until that download
            // succeeds, so each retry fetches the same creative.
            JSONObject currentCreative = AdDataStore.getInstance().creatives.optJSONObject(AdDataStore.getInstance().creativeIndex);
            AdDataStore.getInstance().expirationTime = currentCreative.optString("expirationTime");
            JSONObject linear = currentCreative.optJSONObject("linear");
            String url = linear.optString("mediaFile");
            try {
                url = URLDecoder.decode(url, "UTF-8");
                if (instance.downloadCallback != null) {
                    instance.downloader.download(url, buildVideoFileName());
                } else {
                    instance.downloader = new VideoDownloader(AppContext.getInstance().context.get(), instance.downloadCallback);
                    instance.downloader.download(url, buildVideoFileName());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //如果遇到索引越界则跳过兼将没有下载完成的时候获取有效期补位
            try {
                // The expiry is then taken from currentIndex, the creative ready to show; if there
                // is no creative there, optJSONObject gives null, the call throws, and the expiry
                // of the creative being downloaded stays.
                JSONObject nextCreative = AdDataStore.getInstance().creatives.optJSONObject(AdDataStore.getInstance().currentIndex);
                AdDataStore.getInstance().expirationTime = nextCreative.optString("expirationTime");
            } catch (Exception ignored) {

            }
        } else {
            // Past the last creative, e.g. creativeIndex 3 in a batch of 3, both indexes go back
            // to 0 and report("0") asks for a new batch, whose response restarts downloads through
            // handleResponse.
            AdDataStore.getInstance().creativeIndex = 0;
            AdDataStore.getInstance().currentIndex = 0;
            //重新请求广告服务器
            instance.reporter.report("0");
        }
    }

    /**
     * Forgets the whole batch; with filePaths and creatives null, isReady returns false and
     * loadNextCreative requests anew.
     */
    public final void clearAdData() {
        AdDataStore.getInstance().adId = "";
        AdDataStore.getInstance().creatives = null;
        AdDataStore.getInstance().filePaths = null;
        AdDataStore.getInstance().currentIndex = 0;
        AdDataStore.getInstance().creativeIndex = 0;
    }

    public void onVideoClick() {
        try {
            if (VideoAdManager.getInstance().listener != null)
                VideoAdManager.getInstance().listener.videoDidClick();
        } catch (Exception ignored) {
        }
    }

    /**
     * Without a companion only completion is tracked and reported and the video screen stays open;
     * with one, TGWebActivity.a is called with the video screen, the end card's start and
     * load-begin events are tracked and the video screen is finished.
     */
    public void onVideoCompleted(TGVideoActivity ctx) {
        trackEvent(g.COMPLETE);
        if (VideoAdManager.getInstance().listener != null)
            VideoAdManager.getInstance().listener.adVideoCompleted();

        if (AdDataStore.getInstance().companion != null) {
            TGWebActivity.a(ctx);
            trackEvent(g.WEBSTART);
            trackEvent(g.WEBLOADBEGIN);
            ctx.finish();
        }
    }

    public void onWebLoadFail(String errorMsg) {
        // Read from the companion's tracking events; the lookup fails quietly when there is no
        // companion.
        trackEvent(g.WEBLOADFAIL);
        try {
            if (VideoAdManager.getInstance().listener != null)
                VideoAdManager.getInstance().listener.dataError(errorMsg);
        } catch (Exception ignored) {
        }
    }

    public void onWebClick() {
        trackEvent(g.WEBCLICK);
        try {
            if (VideoAdManager.getInstance().listener != null)
                VideoAdManager.getInstance().listener.webDidClick();
        } catch (Exception ignored) {
        }
    }

    /**
     * Closing the end card reports adDidClosed, the same as cancelling playback; listener errors
     * and a failing finish are swallowed.
     */
    public void onWebClosed(TGWebActivity ctx) {
        trackEvent(g.WEBCLOSE);
        try {
            if (VideoAdManager.getInstance().listener != null)
                VideoAdManager.getInstance().listener.adDidClosed();
            ctx.finish();
        } catch (Exception ignored) {
        }
    }

    public void onAdError(String errorMsg) {
        // Tracks the linear fail event before the listener hears of it.
        trackEvent(g.FAIL);
        try {
            if (VideoAdManager.getInstance().listener != null)
                VideoAdManager.getInstance().listener.adError(errorMsg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancelling playback tracks the linear cancel event, then reports adDidClosed and finishes
     * the video screen.
     */
    public void onVideoCancel(TGVideoActivity ctx) {
        trackEvent(g.CANCEL);
        try {
            if (VideoAdManager.getInstance().listener != null)
                VideoAdManager.getInstance().listener.adDidClosed();
            ctx.finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up the URL list for one event in the creative JSON and passes it to
     * ReportSender.sendTrackingEvents: playback events read linear, end-card events read
     * companion, and load events read the batch near creativeIndex. Any exception in the lookup,
     * such as a missing companion or an index outside the batch, is swallowed and nothing is sent.
     */
    public void trackEvent(g type) {
        AdDataStore adData = AdDataStore.getInstance();
        JSONObject videoCreative = adData.linear;
        JSONObject endCardCreative = adData.companion;
        JSONArray trackingEvents = null;
        try {
            switch (type) {
                case LOADBEGIN:
                    JSONObject loadBeginCreative = videoCreative;
                    if (adData.creatives != null && adData.creatives.length() > 0) {
                        // Load-begin and load-fail arrive while creativeIndex still names the
                        // creative being downloaded; linear, from the shown creative, is used only
                        // when there is no batch.
                        loadBeginCreative = adData.creatives.optJSONObject(adData.creativeIndex).optJSONObject("linear");
                    }
                    JSONObject loadBeginEvents = loadBeginCreative.optJSONObject("trackingEvents");
                    if (loadBeginEvents != null)
                        trackingEvents = loadBeginEvents.optJSONArray("loadBegin");
                    break;
                case LOADSUCCESS:
                    JSONObject loadSuccessCreative = videoCreative;
                    if (adData.creatives != null && adData.creatives.length() > 0) {
                        // onDownloadSuccess increments creativeIndex before tracking, so the
                        // finished creative sits at creativeIndex - 1, e.g. index 0 after a
                        // batch's first download.
                        loadSuccessCreative = adData.creatives.optJSONObject(adData.creativeIndex - 1).optJSONObject("linear");
                    }
                    JSONObject loadSuccessEvents = loadSuccessCreative.optJSONObject("trackingEvents");
                    if (loadSuccessEvents != null)
                        trackingEvents = loadSuccessEvents.optJSONArray("loadSuccess");
                    break;
                case LOADFAIL:
                    JSONObject loadFailCreative = videoCreative;
                    if (adData.creatives != null && adData.creatives.length() > 0) {
                        loadFailCreative = adData.creatives.optJSONObject(adData.creativeIndex).optJSONObject("linear");
                    }
                    JSONObject loadFailEvents = loadFailCreative.optJSONObject("trackingEvents");
                    if (loadFailEvents != null)
                        trackingEvents = loadFailEvents.optJSONArray("loadFail");
                    break;
                case WEBLOADBEGIN:
                    JSONObject webLoadBeginEvents = endCardCreative.optJSONObject("trackingEvents");
                    if (webLoadBeginEvents != null)
                        trackingEvents = webLoadBeginEvents.optJSONArray("loadBegin");
                    break;
                case WEBLOADFAIL:
                    JSONObject webLoadFailEvents = endCardCreative.optJSONObject("trackingEvents");
                    if (webLoadFailEvents != null)
                        trackingEvents = webLoadFailEvents.optJSONArray("loadFail");
                    break;
                case WEBLOADSUCCESS:
                    JSONObject webLoadSuccessEvents = endCardCreative.optJSONObject("trackingEvents");
                    if (webLoadSuccessEvents != null)
                        trackingEvents = webLoadSuccessEvents.optJSONArray("loadSuccess");
                    break;
                case WEBSTART:
                    JSONObject webStartEvents = endCardCreative.optJSONObject("trackingEvents");
                    if (webStartEvents != null)
                        trackingEvents = webStartEvents.optJSONArray("start");
                    break;
                case WEBCLOSE:
                    JSONObject webCloseEvents = endCardCreative.optJSONObject("trackingEvents");
                    if (webCloseEvents != null)
                        trackingEvents = webCloseEvents.optJSONArray("close");
                    break;
                case WEBCLICK:
                    // End-card clicks use the companion's clickTracking list; without a companion
                    // the linear one is used.
                    if (endCardCreative != null) {
                        trackingEvents = endCardCreative.optJSONArray("clickTracking");
                    } else {
                        trackingEvents = videoCreative.optJSONArray("clickTracking");
                    }
                    break;
                case START:
                    JSONObject startEvents = videoCreative.optJSONObject("trackingEvents");
                    if (startEvents != null) trackingEvents = startEvents.optJSONArray("start");
                    break;
                case MIDPOINT:
                    JSONObject midpointEvents = videoCreative.optJSONObject("trackingEvents");
                    if (midpointEvents != null)
                        trackingEvents = midpointEvents.optJSONArray("midpoint");
                    break;
                case CANCEL:
                    JSONObject cancelEvents = videoCreative.optJSONObject("trackingEvents");
                    if (cancelEvents != null)
                        trackingEvents = cancelEvents.optJSONArray("cancel");
                    break;
                case COMPLETE:
                    JSONObject completeEvents = videoCreative.optJSONObject("trackingEvents");
                    if (completeEvents != null)
                        trackingEvents = completeEvents.optJSONArray("complete");
                    break;
                case FAIL:
                    JSONObject failEvents = videoCreative.optJSONObject("trackingEvents");
                    if (failEvents != null)
                        trackingEvents = failEvents.optJSONArray("fail");
                    break;
                default:
                    break;
            }

        } catch (Exception ignored) {

        }

        // An event with no URL list in the creative sends nothing.
        if (trackingEvents != null) {
            ReportSender.sendTrackingEvents(trackingEvents);
        }
    }
}
