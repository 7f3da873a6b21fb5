package com.lannevel.box.home.redtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.home.personal.PersonalTabFragment;
import com.lannevel.box.home.redtask.entity.TaskEntity;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.melneza.baseutils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskListItemClickTest extends ServedTest {
    private static TaskEntity task(String todoType, String todo) {
        // The strings are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        return new Gson().fromJson("{\"title\":\"签到\",\"todo_type\":\"" + todoType + "\",\"todo\":\"" + todo + "\"}", TaskEntity.class);
    }

    private static void logIn(boolean tourist) {
        Await.until(() -> AccountUtils.instance().hasExcuAutoLoginMethod);
        AccountUtils.instance().setYID(server.newUser(tourist).yid);
        boolean[] loaded = new boolean[1];
        AccountUtils.instance().updateUserInfo(ok -> loaded[0] = ok);
        Await.until(() -> loaded[0]);
    }

    @Test
    public void aWebTaskOpensItsPageForAUserAndAGuestIsAskedToLogInForTheWebAndGiftTasks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(false);
        TaskListItemClick.clickItem(task("new_enter_gift", ""), activity, 0);
        // For a logged-in user the gift task shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        TaskListItemClick.clickItem(task("url_web", server.baseUrl() + "/h5/task.html"), activity, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/task.html", page.getStringExtra(X5WebViewActivity.KEY_URL));
        assertEquals("签到", page.getStringExtra("title"));
        assertEquals("redpacket_task", page.getStringExtra("key_from"));

        logIn(true);
        for (String todoType : new String[]{"url_web", "new_enter_gift"}) {
            ShadowDialog.reset();
            TaskListItemClick.clickItem(task(todoType, server.baseUrl() + "/h5/task.html"), activity, 0);
            Dialog login = ShadowDialog.getLatestDialog();
            assertTrue(todoType, login.isShowing());
            assertTrue(login.findViewById(R.id.wechat_login) != null);
            login.dismiss();
        }
        // None of the guest's clicks started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTabTaskShowsItsTabOnTheHomeScreen() {
        SharePreferenceUtil.saveBoolean("file_user_account_data", "is_first_login", false);
        ShadowChoreographer.setPaused(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The container is first filled with an empty Fragment, so the wait below can pass only
        // once the click has put PersonalTabFragment there.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new Fragment()).commitNow();
        TaskListItemClick.clickItem(task("tab_task", HomeActivity.KEY_PERSONAL_PAGE), home, 0);
        Await.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof PersonalTabFragment);
    }
}
