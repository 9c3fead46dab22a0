/*
 * Drives the home listener lists through the running app: tab pages, row contents, paging and pull
 * to refresh, voice sample playback, and the call button for a logged-out user, a user with no
 * phone and a logged-in one. list starts the app if needed and waits for a tab page's RecyclerView
 * to have an adapter and to stop refreshing. page finds a page by the tag that a
 * FragmentPagerAdapter gives its fragments, and row scrolls and idles so the holder at a position
 * exists. voice tells playing from still by the colour of the centre pixel of the Glide bitmap,
 * while texts and icon read what a row shows.
 */
package com.jalvitra.welreno_atk_3;

import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.jalvitra.welreno_atk_3.home.HomeFragment;
import com.jalvitra.welreno_atk_3.main.MainFragment;
import com.jalvitra.welreno_atk_3.user.InputFragment;
import com.jalvitra.welreno_atk_3.user.pay.PayFragment;
import com.jalvitra.welreno_atk_3.user.response.RLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listener lists, voice samples and calls to a listener. */
public class ListenerTest extends AppTest {
    /**
     * voice returns 0 when the icon is hidden or empty, so neither value matches in that case.
     */
    private static final int STILL = 1, PLAYING = 2; // voice (teal) / voice_gif (purple)

    @Test
    public void tabsPageRefreshAndRows() {
        // Players as strict as Android's: stop() on one that has played nothing throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        loggedIn(newPhone(), "secret1");
        RecyclerView all = list(0);
        TabLayout tabs = shown(R.id.tb_main);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) names.append(tabs.getTabAt(i).getText()).append(' ');
        assertEquals("全部 情感 婚恋 职场 家庭 ", names.toString());
        // Page 2's list exists but has no adapter until its tab is chosen, as the end of this test
        // shows.
        assertNull(page(2).getAdapter());
        // Eleven items: ten rows plus a trailing item, which is visible while more can load and
        // gone once the list is complete (item 14 of 15 below).
        assertEquals(11, all.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(all, 10).getVisibility());
        View free = row(all, 1);
        // texts joins the fields in the order of the ids, with single spaces between them.
        assertEquals("陈默 陪你走过情绪的低谷 1元/次 已聆听49次 在线", texts(free, R.id.tv_name, R.id.tv_desc, R.id.tv_price, R.id.tv_listen_num, R.id.tv_online));
        assertEquals("情感 婚恋 ", texts((ViewGroup) free.findViewById(R.id.fl_tags)));
        TextView online = free.findViewById(R.id.tv_online);
        assertEquals(activity.getColor(R.color.theme_color), online.getCurrentTextColor());
        assertEquals(R.drawable.show_online_tv, shadowOf(online.getBackground()).getCreatedFromResId());
        // The call icon follows the row's state: row 1 new_play, row 2 (busy, going by the
        // logged-out test's toast) state_call, row 3 (offline) state_offline.
        assertEquals(R.drawable.new_play, icon(free, R.id.iv_call));
        assertEquals(R.drawable.state_call, icon(row(all, 2), R.id.iv_call));
        View offline = row(all, 3);
        online = offline.findViewById(R.id.tv_online);
        assertEquals("离线", online.getText().toString());
        assertEquals(Color.WHITE, online.getCurrentTextColor());
        assertEquals(R.drawable.show_unonline_tv, shadowOf(online.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.state_offline, icon(offline, R.id.iv_call));

        // Offline, the next page fails; online again, the same page comes at the next stop.
        ConnectivityManager cm = App.context.getSystemService(ConnectivityManager.class);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Scrolling to the trailing item asks for the next page; with no network that ends in the
        // network-error toast.
        all.smoothScrollToPosition(10);
        // Each check advances the main looper by 100 ms so the smooth scroll keeps moving between
        // checks.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return activity.getString(R.string.network_error).equals(toast()); });
        shadowOf(cm).setActiveNetworkInfo(up);
        all.smoothScrollToPosition(0);
        // The list must be at rest at the top, so that the next scroll reaches the trailing item
        // again.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return all.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !all.canScrollVertically(-1); });
        all.smoothScrollToPosition(10);
        // Fifteen items: the first ten rows, four more and the trailing item, now gone because no
        // page follows.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return all.getAdapter().getItemCount() == 15; });
        assertEquals("何夕", texts(row(all, 13), R.id.tv_name));
        assertEquals(View.GONE, row(all, 14).getVisibility());
        // A refresh reloads the first page only: eleven items again, with the trailing item
        // visible.
        refresh((SwipeRefreshLayout) all.getParent());
        waitFor(() -> all.getAdapter().getItemCount() == 11);
        assertEquals(View.VISIBLE, row(all, 10).getVisibility());
        // Offline, a pull ends in the network-error text and its spinner stops.
        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(null);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) all.getParent();
        // The spinner is turned on first, so the check below proves that the failed pull turns it
        // off.
        pull.setRefreshing(true);
        refresh(pull);
        waitFor(() -> activity.getString(R.string.network_error).equals(toast()));
        assertFalse(pull.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(up);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        RecyclerView love = page(2);
        waitFor(() -> love.getAdapter() != null);
        // Four rows plus the trailing item, gone because this category has no further page.
        assertEquals(5, love.getAdapter().getItemCount());
        assertEquals("孙悦", texts(row(love, 3), R.id.tv_name));
        assertEquals(View.GONE, row(love, 4).getVisibility());
    }

    @Test
    public void voicePlaysStopsAndEveryRowFollows() {
        loggedIn(newPhone(), "secret1");
        String base = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // ShadowMediaPlayer can play only sources it has info for; MediaInfo(500, 0) gives each
        // sample a 500 ms duration and no preparation delay.
        for (int id = 1; id <= 2; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "voice/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
        RecyclerView all = list(0);
        // This view is taken before row 1's tap changes the list, which is why the later click on
        // it finds no holder position.
        View first = row(all, 0).findViewById(R.id.iv_voice);
        row(all, 1).findViewById(R.id.iv_voice).performClick();
        first.performClick(); // before the list is laid out again: no row position, let go
        waitFor(() -> voice(row(all, 1)) == PLAYING);
        // Row 0's tap was dropped, so only row 1 plays.
        assertEquals(STILL, voice(row(all, 0)));
        // A second tap on the playing row stops it.
        row(all, 1).findViewById(R.id.iv_voice).performClick();
        waitFor(() -> voice(row(all, 1)) == STILL);

        row(all, 0).findViewById(R.id.iv_voice).performClick();
        waitFor(() -> voice(row(all, 0)) == PLAYING);
        ((ViewGroup) ((ViewGroup) shown(R.id.tb_main)).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView feel = page(1);
        waitFor(() -> feel.getAdapter() != null && voice(row(feel, 1)) == STILL);
        row(feel, 1).findViewById(R.id.iv_voice).performClick();
        // Starting a sample on another tab's page stops the one on page 0: one sample plays across
        // all pages.
        waitFor(() -> voice(row(feel, 1)) == PLAYING && voice(row(all, 0)) == STILL);
        // Refreshing a page resets the icon of its playing row.
        refresh((SwipeRefreshLayout) feel.getParent());
        waitFor(() -> voice(row(feel, 1)) == STILL);
    }

    @Test
    public void loggedOutCallsGetToastsOrTheLoginPage() {
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        // Cancelling the login screen leaves the app on the main screen with no login.
        click(R.id.tv_cancel);
        RecyclerView all = list(0);
        row(all, 3).findViewById(R.id.iv_call).performClick();
        assertEquals("聆听者不在线哦", toast());
        row(all, 2).findViewById(R.id.iv_call).performClick();
        assertEquals("TA正在通话哦", toast());
        // After settling there is still no dialog: offline and busy rows only toast.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        // An available row sends a logged-out user to the login screen.
        row(all, 0).findViewById(R.id.iv_call).performClick();
        waitFor(() -> shown(R.id.login_phone) != null);
    }

    @Test
    public void userWithoutPhoneIsAskedToBindOne() {
        // A WeChat user from a fresh openid is saved locally before list starts the app, so the
        // app begins with that login; the dialog below asks this user to bind a phone.
        RLogin login = new Gson().fromJson(post("thirdPartyLogin", "openid", "wx" + newPhone(), "login_type", "WX", "nickname", "微信用户").get("data"), RLogin.class);
        SpHelper.Companion.getInstance().putUserInfoToLocal(login);
        row(list(0), 0).findViewById(R.id.iv_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("电话连接需要绑定手机哦~", texts(dialog.findViewById(R.id.message)));
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
        // Confirming the dialog opens InputFragment with the action wxbind.
        assertEquals("wxbind", top(InputFragment.class).getArguments().getString("action"));
    }

    @Test
    public void callConnectsAndHangsUpOrAsksForRecharge() {
        RLogin login = loggedIn(newPhone(), "secret1");
        RecyclerView all = list(0);
        row(all, 0).findViewById(R.id.iv_call).performClick();
        // The call screen is a DialogFragment added under the tag "call".
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("call") != null);
        DialogFragment call = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("call");
        View view = call.getView();
        assertEquals("请注意接听来电：通常为0571开头号码", texts(view.findViewById(R.id.tv_phone)));
        waitFor(() -> ((ImageView) view.findViewById(R.id.sdv_head)).getDrawable() != null);
        // Back on the call dialog is refused with a toast, and the dialog stays open.
        call.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("请点击挂断按钮～", toast());
        assertTrue(call.getDialog().isShowing());
        String callId = call.getArguments().getString("id");
        view.findViewById(R.id.iv_stop).performClick();
        waitFor(() -> !call.isAdded());
        // Hanging up cancels the call on the server, so cancelling the same call id again by post
        // answers 100006.
        assertEquals(100006, post("cancelListen", "uid", login.getUid(), "accessToken", login.getAccessToken(), "call_id", callId).get("code").getAsInt());

        // Row 4's call asks for a recharge: the message carries the discount and the minimum
        // amount, and confirming opens PayFragment set to that amount.
        row(all, 4).findViewById(R.id.iv_call).performClick();
        // Waits until the latest dialog is one with a confirm button, and not some earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("本次连接，已优惠0.00，最低只需充值10.00元噢～", texts(dialog.findViewById(R.id.message)));
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertNotNull(top(PayFragment.class));
        assertEquals("充值 10.00", texts(activity.getWindow().getDecorView(), R.id.tv_type, R.id.tv_amount));
    }

    /** Starts the app and waits for the page of home tab i to show its rows. */
    private RecyclerView list(int i) {
        // start runs once per test; later calls reuse the running activity.
        if (activity == null) start();
        // The tab count is awaited because page looks pages up by tab index.
        waitFor(() -> shown(R.id.tb_main) != null && ((TabLayout) shown(R.id.tb_main)).getTabCount() > 0);
        RecyclerView list = page(i);
        // A page is ready once its adapter is set and its pull-to-refresh spinner has stopped.
        waitFor(() -> list.getAdapter() != null && !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        return list;
    }

    private RecyclerView page(int i) {
        HomeFragment home = top(MainFragment.class).findChildFragment(HomeFragment.class);
        // The tag is "android:switcher:" plus the pager id and the index; the page must already
        // exist, or getView is called on null.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i).getView().findViewById(R.id.rv_main);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(Class<T> type) {
        // reduce keeps the last match, the most recently added fragment of that type, or null when
        // there is none.
        return (T) activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).reduce((a, b) -> b).orElse(null);
    }

    private View row(RecyclerView list, int position) {
        // Scrolling then idling lays out the holder, since findViewHolderForAdapterPosition gives
        // null for rows that are not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        // Fields are joined with single spaces, with no trailing space.
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    private static String texts(View view) {
        // A view that isn't a group is read as a TextView; each child of a group is followed by a
        // space, so two tags give "情感 婚恋 ".
        if (!(view instanceof ViewGroup)) return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        return s.toString();
    }

    private static int icon(View row, int id) {
        // Gives the resource id the row's drawable was made from, as recorded by Robolectric.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Which voice icon Glide put in the row, told by its colour. */
    private static int voice(View row) {
        ImageView icon = row.findViewById(R.id.iv_voice);
        if (icon.getVisibility() != View.VISIBLE || icon.getDrawable() == null) return 0;
        // getCurrent unwraps a state or level drawable to the bitmap actually shown.
        android.graphics.Bitmap b = ((GlideBitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
        // A red component above 0x40 at the centre counts as playing, since purple carries red and
        // teal barely any.
        return Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) > 0x40 ? PLAYING : STILL;
    }
}
