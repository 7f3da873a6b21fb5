/*
 * Holds the state that all list loaders share: the current items, the result listener, paging
 * fields, page size and an atomic load state. It declares the load and cancel entry points that
 * each subclass implements. Subclasses call setLoadState and then iDataResultCall and refreshUI as
 * results arrive.
 */
package com.lannevel.box.base.baseloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基础 加载基础功能 实现类，列表操作基础功能
 */

public abstract class IBaseCommonDataLoader<T> {


    /**
     * Load kinds, passed to loaders, callbacks and refreshUI.
     */
    public static final int type_normal = 1;
    public static final int type_pull_down = 2;
    public static final int type_pull_up = 3;
    /**
     * Values kept in loadFlag.
     */
    public static final int LOAD_STATE_NORMAL = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_LOADING = 3;
    public static final int LOAD_STATE_FINISHED = 4;

    /**
     * Starts as an empty list, and subclasses replace or extend it as pages arrive.
     */
    protected List<T> mData = new ArrayList<T>();

    /**
     * Set through addDataResultCall, and it must be set before a load completes.
     */
    public IDataResultCall iDataResultCall;

    /**
     * Page positions read by the threaded loader. count is the page size, 20 by default.
     */
    public int downPage = 1;
    public int upPage = 1;
    public int count = 20;
    public boolean useCache = false;
    /**
     * Atomic, so a state written on one thread is seen by readers on any other.
     */
    private final AtomicInteger loadFlag = new AtomicInteger(LOAD_STATE_NORMAL);
    public boolean pullDownIsRefresh = true;

    public abstract void loadData(Object obj);

    public abstract void loadDataPullDown(Object obj);

    public abstract void loadDataPullUp(Object obj);

    public abstract void cancel();

    public abstract void refreshUI(int type, int data_count, int datas_size);

    public abstract boolean isEmpty(Object obj);

    public final void setLoadState(int state) {
        loadFlag.getAndSet(state);
    }

    public int getLoadState() {
        return loadFlag.get();
    }

    /**
     * Package-private, so only classes in this package can extend this loader.
     */
    IBaseCommonDataLoader() {
        setLoadState(LOAD_STATE_NORMAL);
    }


    /**
     * Holds one listener, and a second call replaces the first.
     */
    public void addDataResultCall(IDataResultCall iDataResultCall_) {
        this.iDataResultCall = iDataResultCall_;
    }


    public int getDataCount() {
        return this.mData.size();
    }


    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return this.mData.get(position);
    }


    public List<T> getData() {
        return mData;
    }


}
