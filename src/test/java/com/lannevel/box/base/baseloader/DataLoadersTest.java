/*
 * Tests the paging list loaders against a /list endpoint that this class adds to the shared
 * server. For page p and count c, the endpoint returns c rows named "p<p>-<i>" while p is at most
 * PAGES, and an empty list after that, so a loader sees two full pages and then an end. The Pages
 * Retrofit client calls that endpoint, or a "missing" path with no handler, to force a failure.
 * rows() unpacks data.list, and recorder() adds one line per loader callback to results, which
 * await() counts. The tests cover paging and failure in DataLoaderImp, where CommDataLoaderImp
 * places a pull-down page, and CommDataLoadForThread's worker, its refusal while busy, and cancel.
 */
package com.lannevel.box.base.baseloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;
import com.video.kd.stub.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

@RunWith(RobolectricTestRunner.class)
public class DataLoadersTest extends ServedTest {
    /** Two pages of rows, then none. */
    private static final int PAGES = 2;
    private static Pages pages;
    /**
     * One line per callback, such as "up true 2", which is the callback's kind, its success and
     * its row count. JUnit makes a new instance for each test, so the list starts empty every
     * time.
     */
    private final List<String> results = new ArrayList<>();

    interface Pages {
        @GET("list")
        Call<ResponseBody> page(@Query("page") int page, @Query("count") int count);

        @GET("missing")
        Call<ResponseBody> missing(@Query("page") int page, @Query("count") int count);
    }

    @BeforeClass
    public static void configureServer() throws Exception {
        server.on("/list", r -> {
            int page = Integer.parseInt(r.get("page"));
            JSONArray rows = new JSONArray();
            // The page check is in the loop condition, so any page above PAGES gives no rows. For
            // example, page 2 with count 2 gives p2-0 and p2-1, while page 3 gives an empty list.
            for (int i = 0; page <= PAGES && i < Integer.parseInt(r.get("count")); i++) {
                rows.put("p" + page + "-" + i);
            }
            // AppServer.ok puts the object under "data", which is why rows() reads data.list.
            return AppServer.ok("", new JSONObject().put("list", rows));
        });
        // The trailing slash lets the relative paths "list" and "missing" resolve under the
        // server's base.
        pages = new Retrofit.Builder().baseUrl(server.baseUrl() + "/").build().create(Pages.class);
    }

    private static List<String> rows(JSONObject page) {
        List<String> rows = new ArrayList<>();
        // A null page gives an empty list. Otherwise a "data" object is expected to be present.
        JSONArray list = page == null ? null : page.optJSONObject("data").optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            rows.add(list.optString(i));
        }
        return rows;
    }

    private IDataResultCall<Object> recorder() {
        return new IDataResultCall<Object>() {
            public void loadNormal(boolean isSucc, int dataCount, Object data) {
                results.add("normal " + isSucc + " " + dataCount);
            }

            public void loadPullDown(boolean isSucc, int dataCount, Object data) {
                results.add("down " + isSucc + " " + dataCount);
            }

            public void loadPullUp(boolean isSucc, int dataCount, Object data) {
                results.add("up " + isSucc + " " + dataCount);
            }
        };
    }

    private void await(int results) {
        Await.until(() -> this.results.size() == results, () -> this.results.toString());
    }

    /** A list loader as a list page gives one: two rows a page, from the server's list. */
    private class PageLoader extends DataLoaderImp<String> {
        final List<String> failures = new ArrayList<>();
        boolean missing;

        PageLoader() {
            super(false, true, 2);
        }

        protected Call<ResponseBody> getResponseBodyCall(int page, int count) {
            // Switching this flag sends later requests to the path with no handler.
            return missing ? pages.missing(page, count) : pages.page(page, count);
        }

        protected List<String> parseData(JSONObject jsonObject) {
            return rows(jsonObject);
        }

        protected void onFailureData(int code, String msg) {
            failures.add(code + " " + msg);
        }

        public void refreshUI(int type, int data_count, int datas_size) {
        }
    }

    @Test
    public void aLoaderPagesUpUntilThePagesRunOutAndAPullDownStartsAgain() {
        PageLoader loader = new PageLoader();
        loader.addDataResultCall(recorder());
        loader.loadData(null);
        await(1);
        loader.loadDataPullUp(null);
        await(2);
        // The third pull-up asks for page 3. It gets no rows, reports "up true 0" and leaves all
        // four rows in place.
        loader.loadDataPullUp(null);
        await(3);
        assertEquals(List.of("p1-0", "p1-1", "p2-0", "p2-1"), loader.getData());
        // The pull-down starts again from page 1 and replaces the list with that page's two rows.
        loader.loadDataPullDown(null);
        await(4);
        assertEquals(List.of("normal true 2", "up true 2", "up true 0", "down true 2"), results);
        assertEquals(List.of("p1-0", "p1-1"), loader.getData());
        assertEquals(IBaseCommonDataLoader.LOAD_STATE_NORMAL, loader.getLoadState());
    }

    @Test
    public void aFailedLoadFailsTheLoaderWithTheErrorsMessageAndAFailedPullKeepsTheList() {
        PageLoader loader = new PageLoader();
        loader.addDataResultCall(recorder());
        loader.missing = true;
        loader.loadData(null);
        await(1);
        assertEquals(IBaseCommonDataLoader.LOAD_STATE_FAILED, loader.getLoadState());
        // The failure reaches onFailureData with code -1 and a message that repeats the code at
        // its end.
        assertEquals(List.of("-1 请求失败，请稍后再试code=-1"), loader.failures);

        loader.missing = false;
        loader.loadData(null);
        await(2);
        loader.missing = true;
        // A failing pull-up reports "up false 0", but keeps page 1's rows and the normal state.
        loader.loadDataPullUp(null);
        await(3);
        assertEquals(List.of("normal false 0", "normal true 2", "up false 0"), results);
        assertEquals(IBaseCommonDataLoader.LOAD_STATE_NORMAL, loader.getLoadState());
        assertEquals(List.of("p1-0", "p1-1"), loader.getData());
    }

    @Test
    public void theRefreshListenersLoaderAddsAPullDownAboveWhenItDoesNotRefresh() {
        CommDataLoaderImp<String> loader = new CommDataLoaderImp<String>(false, false) {
            public CommDataLoadForThread.InsertAdRefreshListener getInsertAdRefreshListener() {
                return () -> {
                };
            }

            protected Call<ResponseBody> getResponseBodyCall(int page, int count) {
                // The count is fixed at 1, so each page gives one row.
                return pages.page(page, 1);
            }

            protected List<String> parseData(JSONObject jsonObject) {
                return rows(jsonObject);
            }

            protected void onFailureData(int code, String msg) {
            }

            public void refreshUI(int type, int data_count, int datas_size) {
            }
        };
        loader.addDataResultCall(recorder());
        loader.loadData(null);
        await(1);
        loader.loadDataPullDown(null);
        await(2);
        // The first load gave p1-0. The pull-down then fetched the next page and put its row
        // above, giving [p2-0, p1-0].
        assertEquals(List.of("p2-0", "p1-0"), loader.getData());
    }

    @Test
    public void theThreadLoaderPagesOnItsWorkerAndAReloadStartsThePagesAgain() throws InterruptedException {
        List<Integer> asked = new ArrayList<>();
        Semaphore[] hold = {null};
        Thread[] worker = {null};
        CommDataLoadForThread<String> loader = new CommDataLoadForThread<String>(false) {
            public InsertAdRefreshListener getInsertAdRefreshListener() {
                return () -> {
                };
            }

            protected List<String> requestData(int type) {
                // upPage and downPage are the loader's own page counters, and the request type
                // picks one of them.
                int page = type == type_pull_up ? upPage : downPage;
                asked.add(page);
                // Keeps the thread that ran the request, so the cancel check can wait for that
                // thread to end.
                worker[0] = Thread.currentThread();
                try {
                    // as a request that does not look at the interrupt
                    if (hold[0] != null) {
                        hold[0].acquireUninterruptibly();
                    }
                    // A blocking call on the worker, using the loader's own page size, which the
                    // counts below show to be 20.
                    return rows(new JSONObject(pages.page(page, count).execute().body().string()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            public void refreshUI(int type, int data_count, int datas_size) {
            }
        };
        loader.addDataResultCall(recorder());
        loader.loadData(null);
        await(1);
        loader.loadDataPullUp(null);
        await(2);
        // 40 rows are two pages of 20.
        assertEquals(40, loader.getDataCount());
        loader.loadData(null);
        await(3);
        loader.loadDataPullUp(null);
        await(4);
        // The second loadData starts again from page 1, so the pages asked for run 1, 2, 1, 2.
        assertEquals(List.of(1, 2, 1, 2), asked);
        assertEquals(List.of("normal true 20", "up true 20", "normal true 20", "up true 20"), results);

        // a pull while the worker still runs starts nothing, and its caller hears so at once
        Semaphore held = hold[0] = new Semaphore(0);
        loader.loadDataPullUp(null);
        loader.loadDataPullDown(null);
        // The pull-down, made while the pull-up's worker is held, is refused at once as the fifth
        // line, before the pull-up ends.
        assertEquals("down false 0", results.get(4));
        held.release();
        await(6);
        assertTrue(results.get(5).startsWith("up true"));

        // a load cancelled while its worker runs leaves the list alone, and the next load starts at once
        held = hold[0] = new Semaphore(0);
        loader.loadDataPullUp(null);
        // Six pages asked means the new worker is inside requestData and blocked.
        Await.until(() -> asked.size() == 6);
        Thread cancelled = worker[0];
        loader.cancel();
        // Cleared so that the following load's request does not block.
        hold[0] = null;
        loader.loadData(null);
        await(7);
        held.release();
        cancelled.join(10000);
        // Releasing the old worker and running the main looper would let any late callback from it
        // be recorded. The count of 7 and the 20 rows show that it added nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("normal true 20", results.get(6));
        assertEquals(7, results.size());
        assertEquals(20, loader.getDataCount());
    }
}
