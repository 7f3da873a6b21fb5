/*
 * Loads list pages by running the subclass's blocking requestData on a background thread and
 * applying the result on the main thread. Each load kind (normal, pull-down, pull-up) starts at
 * most one worker at a time. The worker posts back to a main-looper Handler, which merges the
 * items into mData, advances upPage and reports through iDataResultCall and refreshUI. cancel
 * interrupts the worker, drops it and bumps a counter, so a result that arrives late is ignored
 * and a new load may start. addDataResultCall must be called before any result arrives.
 */
package com.lannevel.box.base.baseloader;

import android.os.Handler;
import android.os.Looper;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.NetworkUtils;

import java.util.List;

/**
 * Subclasses supply requestData, refreshUI and getInsertAdRefreshListener.
 */
public abstract class CommDataLoadForThread<T> extends IBaseCommonDataLoader {
    public static final int showad_0 = 0;
    public static final int showad_1 = 1;
    public static final int showad_2 = 2;
    public static final int showad_3 = 3;
    /**
     * Starts at showad_0 and is not read in this class.
     */
    public int showAd = showad_0;
    /**
     * The worker for the current load. It is null before the first load and after cancel.
     */
    private Thread workThread;
    /** Counts calls to cancel, on the main thread, so a worker can tell it was cancelled. */
    private int cancels;
    /**
     * Bound to the main looper, so mData, the load state callbacks and refreshUI all run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private InsertAdRefreshListener insertAdRefreshListener;

    public interface InsertAdRefreshListener {
        // 刷新列表
        public void refreshList();
    }


    /**
     * Called from the base constructor before the subclass constructor body runs, so it cannot
     * depend on subclass instance fields. Returning null makes construction throw.
     */
    public abstract InsertAdRefreshListener getInsertAdRefreshListener();

    /**
     * @param pullDownIsRefresh 下拉刷新是   否  重新刷新数据
     */
    public CommDataLoadForThread(boolean useCache, boolean pullDownIsRefresh) {
        super();
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
        insertAdRefreshListener = getInsertAdRefreshListener();
        if (insertAdRefreshListener == null) {
            throw new RuntimeException("insertAdRefreshListener not si null!");
        }
    }

    /**
     * Defaults pullDownIsRefresh to true, so a pull-down replaces the list.
     */
    public CommDataLoadForThread(boolean useCache) {
        this(useCache, true);
    }

    @Override
    public void loadData(Object obj) {
        sendRequest(type_normal);
    }

    @Override
    public void loadDataPullDown(Object obj) {
        sendRequest(type_pull_down);
    }

    @Override
    public void loadDataPullUp(Object obj) {
        sendRequest(type_pull_up);
    }


    /**
     * Runs on the worker thread and may block. It receives only the type, so it must read downPage
     * or upPage itself. A null or empty result counts as 0 items and leaves mData unchanged.
     */
    protected abstract List<T> requestData(int type);


    private void sendRequest(final int type) {
        LogOut.debug("DataLoaderImp", "   type=" + type + "  ");
        // Only one worker runs at a time. A pull while the previous thread is alive starts
        // nothing and is answered at once as failed, so its indicator stops.
        if (workThread == null || (!workThread.isAlive())) {
            setLoadState(LOAD_STATE_LOADING);
            // Normal loads and refreshing pull-downs start the pull-up pages again, as in CommDataLoaderImp.
            if ((pullDownIsRefresh && type == type_pull_down) || (type == type_normal)) {
                upPage = 1;
            }
            // Snapshot of the cancel counter. A cancel between now and delivery makes the two
            // values differ.
            final int cancelsAtStart = cancels;
            workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The page is worked out here only for the log line.
                    int page = downPage;
                    if (type == type_pull_up) {
                        page = upPage;
                    }
                    LogOut.debug("DataLoaderImp", "   page=" + page);
                    final List<T> dataLists = requestData(type);
                    // Posting hands the result to the main thread, so list changes never race with
                    // the adapter.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A worker that was cancelled while it ran no longer owns the list.
                            if (cancelsAtStart != cancels) {
                                return;
                            }

                            mData = onDataLoaded(dataLists, type);
                            setLoadState(LOAD_STATE_NORMAL);
                            int count = (dataLists == null ? 0 : dataLists.size());
                            LogOut.debug("DataLoaderImp", type + "  " + count + "  " + NetworkUtils.isNetworkAvailable(ContextUtils.getApplicationContext()));
                            // A normal load that returns 0 items while the network is down is
                            // reported as failed and left in FAILED. Zero items with the network
                            // up still counts as success.
                            if (type == type_normal) {
                                if (count == 0 && !NetworkUtils.isNetworkAvailable(ContextUtils.getApplicationContext())) {
                                    setLoadState(LOAD_STATE_FAILED);
                                    iDataResultCall.loadNormal(false, count, null);
                                } else {
                                    iDataResultCall.loadNormal(true, count, null);
                                }
                                // The page advances only when items arrived. For example, a normal
                                // load with 20 items moves upPage from 1 to 2 for the next
                                // pull-up, and an empty pull-up keeps it where it is.
                                if (count > 0) {
                                    upPage = upPage + 1;
                                }
                            } else if (type == type_pull_down) {
                                iDataResultCall.loadPullDown(true, count, null);
                                // When pull-down prepends instead of refreshing, the paging
                                // position is unchanged.
                                if (pullDownIsRefresh && count > 0) {
                                    upPage = upPage + 1;
                                }
                            } else if (type == type_pull_up) {
                                iDataResultCall.loadPullUp(true, count, null);
                                if (count > 0) {
                                    upPage = upPage + 1;
                                }
                            }
                            refreshUI(type, count, (mData == null ? 0 : mData.size()));
                        }
                    });
                }
            });
            workThread.start();
        } else if (type == type_pull_down) {
            iDataResultCall.loadPullDown(false, 0, null);
        } else if (type == type_pull_up) {
            iDataResultCall.loadPullUp(false, 0, null);
        }
    }

    /**
     * Indexes straight into mData, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public void removePosition(int position) {
        mData.remove(position);
    }

    @Override
    public boolean isEmpty(Object obj) {
        return mData == null || mData.size() == 0;
    }

    /**
     * interrupt only signals the worker, and requestData must check for it. The worker is let go,
     * so its late result is dropped and a new load can start, and removing pending posts keeps an
     * earlier result from reaching the list.
     */
    @Override
    public void cancel() {
        try {
            // With no worker the counter is unchanged, but pending posts are still cleared below.
            if (workThread != null) {
                workThread.interrupt();
                workThread = null;
                cancels++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A null or empty list leaves mData as it was. A normal load replaces mData, a pull-down
     * replaces or prepends depending on pullDownIsRefresh, and a pull-up appends. A replacing list
     * becomes mData itself, so a later addAll needs it to be modifiable.
     */
    private List<T> onDataLoaded(List<T> list, final int type) {
        if (list != null && list.size() != 0) {
            if (type == type_normal) {
                mData = list;
            } else if (type == type_pull_down) {
                if (pullDownIsRefresh) {
                    mData = list;
                } else {
                    mData.addAll(0, list);
                }
            } else if (type == type_pull_up) {
                mData.addAll(list);
            }
        }
        return mData;
    }
}
