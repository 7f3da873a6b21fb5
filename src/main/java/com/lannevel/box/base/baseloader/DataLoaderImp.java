/*
 * Loads list pages over Retrofit with the same request, paging and merge flow as
 * CommDataLoaderImp, but without requiring an insert-ad refresh listener. A subclass builds the
 * call for a page and size, parses the JSON reply and handles failures. Results go to
 * iDataResultCall first and then into mData and refreshUI.
 */
package com.lannevel.box.base.baseloader;

import com.melneza.baseutils.LogOut;
import com.lannevel.adx.sdk.base.helper.HttpCallback;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public abstract class DataLoaderImp<T> extends IBaseCommonDataLoader {

    /**
     * Only the latest call is kept, and a new request cancels the previous one.
     */
    private Call<ResponseBody> responseBodyCall;
    /**
     * The next page to request. It resets to 1 on normal loads and refreshing pull-downs.
     */
    private int currentPage = 1;


    /**
     * @param pullDownIsRefresh 下拉刷新是   否  重新刷新数据
     */
    public DataLoaderImp(boolean useCache, boolean pullDownIsRefresh) {
        super();
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
    }

    /**
     * Overrides the default page size of 20 that getResponseBodyCall receives.
     */
    public DataLoaderImp(boolean useCache, boolean pullDownIsRefresh, int count) {
        super();
        this.useCache = useCache;
        this.pullDownIsRefresh = pullDownIsRefresh;
        this.count = count;
    }

    /**
     * Defaults pullDownIsRefresh to true, so a pull-down replaces the list.
     */
    public DataLoaderImp(boolean useCache) {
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
        // Does not touch the page counter or the load state.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
    }

    protected abstract Call<ResponseBody> getResponseBodyCall(int page, int count);

    /**
     * May receive null when the body failed to parse as JSON.
     */
    protected abstract List<T> parseData(JSONObject jsonObject);

    protected abstract void onFailureData(int code, String msg);

    private void sendRequest(final int type) {
        setLoadState(LOAD_STATE_LOADING);
        if ((pullDownIsRefresh && type == type_pull_down) || (type == type_normal)) {
            currentPage = 1;
        }
        int page = currentPage;
        LogOut.debug("DataLoaderImp", "   page=" + page);



        // Cancelling first keeps a single call in flight for this loader.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
        responseBodyCall = getResponseBodyCall(page, count);
        // Throws after LOADING was set, which leaves the state at LOADING.
        if (responseBodyCall == null) {
            throw new RuntimeException("responseBodyCall is null");
        }
        responseBodyCall.enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                setLoadState(LOAD_STATE_NORMAL);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<T> dataLists = parseData(jsonObject);
                // This local count, the number of items in this reply, hides the page-size field.
                int count = (dataLists == null ? 0 : dataLists.size());
                if (type == type_normal) {
                    iDataResultCall.loadNormal(true, count, null);
                    if (count > 0) {
                        currentPage = currentPage + 1;
                    }
                } else if (type == type_pull_down) {
                    // If pull-down prepends rather than refreshes, the page does not advance.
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
                // Merging happens after the callbacks, so getData reflects this reply only from
                // here on.
                mData = onDataLoaded(dataLists, type);
                refreshUI(type, (dataLists == null ? 0 : dataLists.size()), (mData == null ? 0 : mData.size()));


            }

            @Override
            public void OnFailed(int ret, String desc) {
                // A failed first load becomes FAILED, while a failed pull goes back to NORMAL.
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
                onFailureData(ret, desc);
            }
        });


    }

    @Override
    public boolean isEmpty(Object obj) {
        return mData == null || mData.size() == 0;
    }

    /**
     * Null or empty input leaves mData unchanged. Otherwise a normal load replaces mData, a
     * pull-down replaces or prepends and a pull-up appends.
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
     * Keeps mData and restarts paging at page 1.
     */
    public void reset() {
        cancel();
        currentPage = 1;
    }


}
