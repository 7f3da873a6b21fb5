/*
 * Loads list pages over Retrofit. A subclass builds the call for a page and size, parses the JSON
 * reply into items and handles failures. Each request cancels the previous call, resets the page
 * on a normal load or refreshing pull-down, and on reply reports through iDataResultCall before
 * merging into mData and calling refreshUI. currentPage advances only when a reply brings items.
 * The two-argument constructor also requires a non-null insert-ad refresh listener.
 */
package com.lannevel.box.base.baseloader;

import com.melneza.baseutils.LogOut;
import com.lannevel.adx.sdk.base.helper.HttpCallback;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public abstract class CommDataLoaderImp<T> extends IBaseCommonDataLoader {

    /**
     * The most recent call. Each request replaces it, and cancel acts only on it.
     */
    private Call<ResponseBody> responseBodyCall;
    /**
     * The next page to request, counted from 1.
     */
    private int currentPage = 1;

    private CommDataLoadForThread.InsertAdRefreshListener insertAdRefreshListener;

    public abstract CommDataLoadForThread.InsertAdRefreshListener getInsertAdRefreshListener();

    /**
     * @param pullDownIsRefresh 下拉刷新是   否  重新刷新数据
     */
    public CommDataLoaderImp(boolean useCache, boolean pullDownIsRefresh) {
        super();
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
        // Runs before the subclass constructor body, so the subclass's fields are not set yet. A
        // null return throws.
        insertAdRefreshListener = getInsertAdRefreshListener();
        if (insertAdRefreshListener == null) {
            throw new RuntimeException("insertAdRefreshListener not si null!");
        }
    }

    /**
     * Sets the page size without asking for the insert-ad listener, so it skips the null check.
     */
    public CommDataLoaderImp(boolean useCache, boolean pullDownIsRefresh, int count) {
        super();
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
        this.count = count;
    }

    /**
     * Defaults pullDownIsRefresh to true.
     */
    public CommDataLoaderImp(boolean useCache) {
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

    @Override
    public void cancel() {
        // Leaves currentPage and the load state unchanged.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
    }

    /**
     * page starts at 1, and count is the page size, 20 unless a constructor set it.
     */
    protected abstract Call<ResponseBody> getResponseBodyCall(int page, int count);

    /**
     * Receives null when the reply is not valid JSON, so it must handle a null argument.
     */
    protected abstract List<T> parseData(JSONObject jsonObject);

    protected abstract void onFailureData(int code, String msg);



    private void sendRequest(final int type) {
        // Unlike the threaded loader, a request that overlaps an earlier one replaces it instead
        // of being refused.
        setLoadState(LOAD_STATE_LOADING);
        if ((pullDownIsRefresh && type == type_pull_down) || (type == type_normal)) {
            currentPage = 1;
        }
        int page = currentPage;
        LogOut.debug("DataLoaderImp", "   page=" + page);


        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
        responseBodyCall = getResponseBodyCall(page, count);
        // A null call throws after the state was set to LOADING, so the state stays LOADING.
        if (responseBodyCall == null) {
            throw new RuntimeException("responseBodyCall is null");
        }
        responseBodyCall.enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                setLoadState(LOAD_STATE_NORMAL);
                // A JSONException is only printed, and null then goes to parseData.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<T> dataLists = parseData(jsonObject);
                int count = (dataLists == null ? 0 : dataLists.size());
                // The callbacks run before onDataLoaded, so a listener that reads getData here
                // still sees the previous list.
                if (type == type_normal) {
                    iDataResultCall.loadNormal(true, count, null);
                    // Example: a first normal load with 20 items moves currentPage from 1 to 2, so
                    // the next pull-up asks for page 2. An empty reply keeps the same page.
                    if (count > 0) {
                        currentPage = currentPage + 1;
                    }
                } else if (type == type_pull_down) {
                    iDataResultCall.loadPullDown(true, count, null);
                    if (pullDownIsRefresh && count > 0) {
                        currentPage = currentPage + 1;
                    }
                } else if (type == type_pull_up) {
                    iDataResultCall.loadPullUp(true, count, null);
                    if (count > 0) {
                        currentPage = currentPage + 1;
                    }
                }
                mData = onDataLoaded(dataLists, type);
                refreshUI(type, (dataLists == null ? 0 : dataLists.size()), (mData == null ? 0 : mData.size()));


            }

            @Override
            public void OnFailed(int ret, String desc) {
                // Only a failed normal load sets FAILED. Failed pulls return to NORMAL so the
                // existing list stays in use.
                if (type == type_normal) {
                    setLoadState(LOAD_STATE_FAILED);
                    iDataResultCall.loadNormal(false, 0, null);
                } else if (type == type_pull_down) {
                    setLoadState(LOAD_STATE_NORMAL);
                    iDataResultCall.loadPullDown(false, 0, null);
                } else if (type == type_pull_up) {
                    setLoadState(LOAD_STATE_NORMAL);
                    iDataResultCall.loadPullUp(false, 0, null);
                }

                // The subclass hook runs after the result callback.
                onFailureData(ret, desc);

            }
        });


    }

    @Override
    public boolean isEmpty(Object obj) {
        return mData == null || mData.size() == 0;
    }

    /**
     * Protected, so a subclass can change how items are merged. Null or empty input leaves mData
     * as it was.
     */
    protected List<T> onDataLoaded(List<T> list, final int type) {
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

    /**
     * Cancels the call and restarts paging at page 1 but keeps the items in mData.
     */
    public void reset() {
        cancel();
        currentPage = 1;
    }


}
