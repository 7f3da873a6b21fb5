/*
 * Static front end for the tracker: initialize wires up storage and the core SDK, and after that
 * the record and event calls forward to the BoxTrackerSdk singleton. Page and event records made
 * before initialize finishes are held in three per-kind queues under the class lock. The first
 * such record call that runs after the init flag turns true replays them; initialize itself
 * replays nothing. The upload policy, batch size, session id and global params are process-wide
 * static state that other code reads through the getters or the public fields.
 */
package com.lannevel.adx.sdk.tracker.report.core;

import android.content.Context;
import android.util.Log;

import com.lannevel.adx.sdk.tracker.report.constants.StaticsConfig;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.adx.sdk.tracker.report.db.database.DataBaseHandler;
import com.lannevel.adx.sdk.tracker.report.db.helper.DataConstruct;
import com.lannevel.adx.sdk.tracker.report.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BoxTracker {


	public static final  int UPLOAD_INTERVAL_REALTIME = 0;
	private static Map<String, String> mGlobalParams = null;
	/**
	 * Generated once when the class loads, so every event in one process shares this id.
	 */
	private static String mSessionId = DeviceUtil.getUUID();
	/**
	 * Read directly by other code; setting it to INTERVAL through setUploadPolicy also starts the
	 * schedule.
	 */
	public static  UploadPolicy uploadPolicy  = UploadPolicy.UPLOAD_POLICY_INTERVAL;

	/**
	 * Returned by getBatchNum until setUploadPolicy(policy, batchNum) overwrites it.
	 */
	private static int mBatchNum = 50;
	public static String APP_ID = "unknown";
	/**
	 * Set true only at the end of initialize; record calls check it to choose between forwarding
	 * and queueing.
	 */
	public static AtomicBoolean isInit = new AtomicBoolean(false);
	/**
	 * Each queue is null until the first queued call of its kind and is set back to null after
	 * replay.
	 */
	private static HashMap<String, Map<String, String>> onEventMaps;
	private static HashMap<String, Map<String, String>> pageResumeMaps;
	private static HashMap<String, Map<String, String>> pagePauseMaps;

	/*
	 * Class private Constructor;
	 * */
	private BoxTracker() {
	}

	/*
	 * Before initialization, events are queued under "timestamp@eventKey";
	 * after initialization, the queued events are replayed and the queues dropped.
	 * */
	private synchronized static void checkBoxTrackerIsInit(String tag, String eventKey, Map<String, String> parameters) {
		// A null parameters map is logged as "null" and queued as it is.
		if(!isInit.get()) {
			Log.d("checkBoxTrackerIsInit", "isInit = false   tag="+tag+"  ::eventKey ="+eventKey+"  :::parameters:::"+parameters);
			// A tag other than these three queues nothing.
			if("onEvent".equals(tag)) {
				if(onEventMaps == null) {
					onEventMaps = new HashMap<String, Map<String, String>>();
				}
				// The queue's size keeps apart two calls with the same key in the same millisecond.
				String key = System.currentTimeMillis() + "-" + onEventMaps.size() + "@" + eventKey;
				onEventMaps.put(key, parameters);
			} else if("pageResume".equals(tag)) {
				if(pageResumeMaps == null) {
					pageResumeMaps = new HashMap<String, Map<String, String>>();
				}
				String key = System.currentTimeMillis() + "-" + pageResumeMaps.size() + "@" + eventKey;
				pageResumeMaps.put(key, parameters);
			} else if("pagePause".equals(tag)) {
				if(pagePauseMaps == null) {
					pagePauseMaps = new HashMap<String, Map<String, String>>();
				}
				String key = System.currentTimeMillis() + "-" + pagePauseMaps.size() + "@" + eventKey;
				pagePauseMaps.put(key, parameters);
			}
		} else {
			// Replay calls BoxTrackerSdk directly, not the public methods, so it does not re-enter
			// this queueing; entries come out in HashMap iteration order, not in call order.
			if(onEventMaps != null && onEventMaps.size() > 0) {
				for(Map.Entry<String, Map<String, String>> queued : onEventMaps.entrySet()) {
					String key = queued.getKey();
					// Example: key "1000-2@login" splits to ["1000-2","login"], so s[1] is
					// "login"; an id containing "@" is cut at its first "@", and an empty id
					// leaves one part because split drops trailing empty strings, so that entry is
					// skipped.
					String s[] = key.split("@");
					if(s.length > 1) {
						BoxTrackerSdk.getInstance().onEvent(s[1], queued.getValue());
						if(StaticsConfig.DEBUG) {
							Log.d("checkBoxTrackerIsInit", "tag = onEvent   ::eventKey = "+s[1]+"  :::parameters:::"+queued.getValue() + "  key="+key);
						}
					}
				}
				// Nulling the map lets a later queued call start a fresh one.
				onEventMaps.clear();
				onEventMaps = null;
			}
			if(pageResumeMaps != null && pageResumeMaps.size() > 0) {
				for(Map.Entry<String, Map<String, String>> queued : pageResumeMaps.entrySet()) {
					String key = queued.getKey();
					String s[] = key.split("@");
					if(s.length > 1) {
						BoxTrackerSdk.getInstance().recordPageResume(s[1], queued.getValue());
						if(StaticsConfig.DEBUG) {
							Log.d("checkBoxTrackerIsInit", "tag = pageResume   ::eventKey = "+s[1]+"  :::parameters:::"+queued.getValue() + "  key="+key);
						}
					}
				}
				pageResumeMaps.clear();
				pageResumeMaps = null;
			}
			if(pagePauseMaps != null && pagePauseMaps.size() > 0) {
				for(Map.Entry<String, Map<String, String>> queued : pagePauseMaps.entrySet()) {
					String key = queued.getKey();
					// The key is not split here, because recordPagePause takes only parameters and
					// pause calls queue with an empty id.
					BoxTrackerSdk.getInstance().recordPagePause(queued.getValue());
					if(StaticsConfig.DEBUG) {
						Log.d("checkBoxTrackerIsInit", "tag = pagePause   ::eventKey = "+key+"  :::parameters:::"+queued.getValue() + "  key="+key);
					}
				}
				pagePauseMaps.clear();
				pagePauseMaps = null;
			}
		}
	}
	public enum UploadPolicy {
		UPLOAD_POLICY_REALTIME,

		UPLOAD_POLICY_WIFI_ONLY,

		UPLOAD_POLICY_BATCH,

		/**
		 * Selecting this policy starts the schedule;
		 */
		UPLOAD_POLICY_INTERVAL,

		/**
		 * Required for calling reportData();
		 */
		UPLOAD_POLICY_DEVELOPMENT,

		UPLOAD_POLICY_WHILE_INITIALIZE
	}

	
	/*
	 * Recording the start of the app running.
	 * */
	public static void recordAppStart() {
		BoxTrackerSdk.getInstance().recordAppStart();
	}
	
	/*
	 * Recording the exit of the app running.
	 * */
	public static void recordAppEnd() {
		BoxTrackerSdk.getInstance().recordAppEnd();
		// The end record is made before the core SDK is released.
		BoxTrackerSdk.getInstance().release();
	}
	
	/*
	 * Recording parameter that about user's operation.
	 * */
	public static void onEvent(String id, String key, String value) {
		// This overload goes straight to the SDK and skips the init queue, so nothing from it is
		// held for replay.
		initEvent(id);
		onEventParameter(key, value);
	}

	/*
	 * Recording parameter that about user's event view .
	 * */
	public synchronized static void onEvent(String eventID, Map<String, String> parameters) {
		// When initialized, the new event is forwarded first and the call below then flushes
		// anything queued earlier; otherwise it is only queued.
		if(isInit.get()) {
			BoxTrackerSdk.getInstance().onEvent(eventID, parameters);
		} 
		checkBoxTrackerIsInit("onEvent", eventID, parameters);

	}



	/*
	 * Recording the resume that about pageView.
	 * */

	public synchronized static void recordPageResume(String pageID, Map parameters) {
		if(isInit.get()) {
			BoxTrackerSdk.getInstance().recordPageResume(pageID, parameters);
		}
		checkBoxTrackerIsInit("pageResume", pageID, parameters);
	}
	
	/*
	 * Recording the pause that about pageView.
	 * */

	public synchronized static void recordPagePause(Map parameters) {
		if(isInit.get()) {
			BoxTrackerSdk.getInstance().recordPagePause(parameters);
		}
		checkBoxTrackerIsInit("pagePause", "", parameters);
	}
	
	
	/*
	 * Initial the data that about user's event view of the specified pageView.
	 * */
	public static void initEvent(String pageID) {
		BoxTrackerSdk.getInstance().initEvent(pageID);
	}
	
	/*
	 * Initial the data.
	 * */
	public static void initialize(Context context, Callback cb, boolean isDebug) {
		// Storage layers come up before the core SDK. DEBUG is assigned after SDK init, so any
		// check of it during those calls sees the earlier value.
		APP_ID = context.getPackageName();
		DataBaseHandler.init(context);
		DataAccess.getInstance().init(context);
		BoxTrackerSdk.getInstance().initCoreSdk(context, cb);
		BoxTrackerSdk.getInstance().init();
		DataConstruct.clearReferPageId(context);
		StaticsConfig.DEBUG = isDebug;
		// Under the lock of the record calls, so each of them sees one value of the flag.
		synchronized (BoxTracker.class) {
			isInit.set(true);
		}
	}
	
	public static void clearData(List<String> eventsIds) {
		DataConstruct.deleteData(eventsIds);

	}
	
	/**
	 * Works like the one-argument overload and also stores the batch size read by getBatchNum.
	 */
	public static void setUploadPolicy(UploadPolicy policy, int batchNum) {
		mBatchNum = batchNum;
		Objects.requireNonNull(policy, "policy cann't be null");
		uploadPolicy = policy;
		// Each call with INTERVAL calls startSchedule again, even when that policy was already
		// set.
		if (uploadPolicy == UploadPolicy.UPLOAD_POLICY_INTERVAL) {
			BoxTrackerSdk.getInstance().startSchedule();
		}
	}
	
	public static void storeEvents() {
		BoxTrackerSdk.getInstance().store();
	}
	
	/*
	 * Set the upload policy;
	 * */
	public static void setUploadPolicy(UploadPolicy policy) {
		Objects.requireNonNull(policy, "policy cann't be null");
		uploadPolicy = policy;
		if (uploadPolicy == UploadPolicy.UPLOAD_POLICY_INTERVAL) {
			BoxTrackerSdk.getInstance().startSchedule();
		}
	}

	public static void onEventParameter(String key, String value) {
		  BoxTrackerSdk.getInstance().setEventParameter(key , value);
	}

	public static int getBatchNum() {
		return mBatchNum;
	}
	
	/*
	 * Set the global params.
	 * */
	public static void onGlobalEvent(Map<String, String> params) {
		// Stores the caller's map reference; getGlobalParams returns null until this is called.
		mGlobalParams = params;
	}
	
	/*
	 * Send the event data immediately; only allowed with UPLOAD_POLICY_DEVELOPMENT.
	 * */
	public static void reportData() {
		// Throws for every other policy, while report() below sends whatever the policy.
		if (uploadPolicy != UploadPolicy.UPLOAD_POLICY_DEVELOPMENT) {
			throw new RuntimeException("call reportData(), you must will UploadPolicy set : UPLOAD_POLICY_DEVELOPMENT!");
		} 
		report();
	}
	
	public static void report() {
		BoxTrackerSdk.getInstance().send();
	}

	public static String getSessionId() {
		return mSessionId;
	}

	public static Map<String, String> getGlobalParams() {
		return mGlobalParams;
	}


}
