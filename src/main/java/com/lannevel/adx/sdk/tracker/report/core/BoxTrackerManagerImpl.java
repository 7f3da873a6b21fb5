/*
 * Stores tracker records and uploads them in batches. Every record call, and onStore, first checks
 * how many rows are stored. Under the batch upload policy it queues a send once that count reaches
 * the batch size, then hands the app action, page or event to DataConstruct to store. A send runs
 * on BoxThread: it reads a DataBlock from StaticsAgent, turns it into JSON, passes the string to
 * the Callback and clears the sent event ids. The isUploading flag is shared between the caller
 * thread and that worker, and onInit must run before startSchedule, stopSchedule or onRelease
 * because it creates the poll manager they use.
 */
package com.lannevel.adx.sdk.tracker.report.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lannevel.adx.sdk.tracker.report.constants.StaticsConfig;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.adx.sdk.tracker.report.db.helper.DataConstruct;
import com.lannevel.adx.sdk.tracker.report.db.helper.StaticsAgent;
import com.lannevel.adx.sdk.tracker.report.model.DataBlock;
import com.lannevel.adx.sdk.tracker.report.service.BoxThread;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.JsonUtil;

import java.util.Map;

/**
 * Instance of BoxTracker
 */
class BoxTrackerManagerImpl implements BoxTrackerManager {

    /**
     * Created in onInit and null until then, so every method that starts or stops the schedule
     * depends on onInit having run.
     */
    private BoxTrackerPollManager mPollMgr;
    private static final String TAG = BoxTrackerManagerImpl.class.getSimpleName();
    /**
     * Holds the row count last read in dataCounter, kept only to compare with the batch size.
     */
    private long batchCount;
    /**
     * Volatile because onSend sets it on the caller thread while the BoxThread worker clears it.
     */
    private volatile boolean isUploading = false;
    private Context mContext;
    private Callback mCallback;

    public BoxTrackerManagerImpl(Context ctx, Callback callback) {
        mContext = ctx;
        mCallback = callback;
        // Sets the static JsonUtil event list, so each new manager replaces the list set by any
        // earlier one.
        JsonUtil.EVENT_PARAMS = StaticsConfig.getEventsArray();
    }

    @Override
    public boolean onInit() {
        StaticsAgent.init();
        mPollMgr = new BoxTrackerPollManager(this);
        return false;
    }

    /**
     * Acts only under the batch policy. With a batch size of 50, a stored count of 50 or more and
     * no upload in progress starts onSend, while a count of 49 does nothing. Callers run this
     * before storing their own row, so that row is not yet counted.
     */
    private void dataCounter() {
        if (BoxTracker.uploadPolicy == BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH) {
            batchCount = StaticsAgent.getDataCount();
            BLogger.d("batchCount = " + batchCount);
            // isUploading is set once a send task is queued and cleared when the sent rows are
            // deleted, so records made meanwhile do not send the same rows again.
            if (batchCount >= BoxTracker.getBatchNum() && !isUploading) {
                onSend();
            }
        }
    }

    @Override
    public void startSchedule() {
        // The development policy with DEBUG on polls every 5000 ms. Every other non-batch case,
        // including development with DEBUG off, polls every 30000 ms. The batch policy starts no
        // timer and relies on dataCounter.
        if (BoxTrackerPollManager.DEBUG && BoxTracker.uploadPolicy ==
            BoxTracker.UploadPolicy.UPLOAD_POLICY_DEVELOPMENT) {
            mPollMgr.start(5000L);
            BLogger.d("Schedule is start");
        } else if (BoxTracker.uploadPolicy != BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH) {
            mPollMgr.start(30000L);
        }
    }

    public void stopSchedule() {
        BLogger.d(TAG, "stopSchedule()");
        mPollMgr.stop();
    }

    @Override
    public void onSend() {
        // Set before the task is queued, so record calls made while it waits on BoxThread do not
        // queue a second send for the same rows.
        isUploading = true;
        BoxThread.get().execute(new Runnable() {
            @Override
            public void run() {
                DataBlock dataBlock = StaticsAgent.getDataBlock();
                // With nothing to send, the flag has to be cleared here, or later batch checks
                // would never send again.
                if (dataBlock == null || dataBlock.getEvent() == null ||
                    dataBlock.getEvent().isEmpty()) {
                    isUploading = false;
                    return;
                }
                JSONObject jo = JsonUtil.getJsonObject(dataBlock);
                BLogger.d("BoxTracker >> report is Start");
                if (mCallback != null) {
                    // The rows are cleared as soon as the callback returns, and nothing here
                    // checks the outcome of its request. With no callback the block is still
                    // cleared.
                    mCallback.request(jo.toJSONString());
                }
                BoxTracker.clearData(dataBlock.getEventIds());
                isUploading = false;
            }
        });
    }

    @Override
    public void onStore() {
        // The count check runs before the pending events and page are stored.
        dataCounter();
        DataConstruct.storeEvents();
        DataConstruct.storePage();
    }

    @Override
    public void onRelease() {
        stopSchedule();
        DataAccess.getInstance().closeDataBase();
    }

    @Override
    public void onRecordAppStart() {
        dataCounter();
        BLogger.d(TAG, "onRecordAppStart ");
        // The app action "1" is stored on app start and "2" on app end.
        DataConstruct.storeAppAction("1");
    }

    @Override
    public void onRecordPagePause(Map parameters) {
        dataCounter();
        BLogger.d(TAG, "onRecordPagePause");
        DataConstruct.initEvent("b_leave_page", parameters);
    }

    @Override
    public void onRecordPageResume(String pageValue, Map parameters) {
        dataCounter();
        onInitPage(parameters, pageValue, "b_entry_page");
    }

    @Override
    public void onRecordAppEnd() {
        dataCounter();
        BLogger.d(TAG, "onRecordAppEnd");
        DataConstruct.storeAppAction("2");
        DataConstruct.clearReferPageId(mContext);
    }

    @Override
    public void onInitPage(Map<String, String> parameters, String... pageValue) {
        dataCounter();
        DataConstruct.initPage(mContext, pageValue[0], pageValue[1], parameters);
    }

    @Override
    public void onInitEvent(String eventValue) {
        dataCounter();
        DataConstruct.initEvent(eventValue);
    }

    @Override
    public void onEventParameter(String... parameters) {
        dataCounter();
        DataConstruct.onEvent(parameters[0], parameters[1]);
    }

    @Override
    public void onEvent(String eventValue, Map<String, String> parameters) {
        dataCounter();
        DataConstruct.initEvent(eventValue, parameters);
    }

    /**
     * Each timeout sends whatever the policy, and onSend itself does not check isUploading.
     */
    public void onScheduleTimeOut() {
        onSend();
    }
}
