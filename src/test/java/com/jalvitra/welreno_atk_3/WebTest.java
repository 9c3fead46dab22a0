/*
 * Opens web pages from list rows, the main toolbar and the tab 1 entries, and checks the URLs they
 * load, the page script's commands, the chrome client's title and progress, and what is shared.
 * web() unwraps the shown X5 view into the Android WebView whose shadow records loads; loaded()
 * waits for a signed URL on it, checks the sign and returns the URL with the time removed, so
 * expected URLs can be written whole. js() plays a script call on a looper thread of its own, and
 * shared() takes the last share and clears it.
 */
package com.jalvitra.welreno_atk_3;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvitra.welreno_atk_3.user.response.RLogin;
import com.jalvitra.welreno_atk_3.util.EncryptUtils;
import com.jalvitra.welreno_atk_3.web.JavascriptHandler;
import com.jalvitra.welreno_atk_3.web.WebFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail page and its script bridge, web pages, share, coupons, about. */
public class WebTest extends AppTest {
    /**
     * Every page URL's query starts with the app version.
     */
    private static final String V = "?v=" + BuildConfig.VERSION_NAME;

    private WebView web() {
        com.tencent.smtt.sdk.WebView x5 = shown(R.id.web_view);
        // Null while no web view is shown, so polls on web() simply keep waiting.
        return x5 == null ? null : (WebView) x5.getView();
    }

    /** The URL the shown web view loads, its sign checked, with ts's value and the sign left out. */
    private String loaded() {
        // String.valueOf turns a not yet loaded null URL into "null", which keeps the poll going
        // instead of throwing.
        waitFor(() -> web() != null && String.valueOf(shadowOf(web()).getLastLoadedUrl()).contains("&sign="));
        String[] u = shadowOf(web()).getLastLoadedUrl().split("&sign=");
        // The sign is the MD5 of the query from after ? up to &sign, followed by the fixed key:
        // for a query v=1&ts=5, the sign must be the MD5 of v=1&ts=5 and the key.
        assertEquals(EncryptUtils.encryptMD5ToString(u[0].substring(u[0].indexOf('?') + 1) + "YOUR_SIGN_KEY"), u[1]);
        // ts's ten-digit value changes between loads, so only its key is kept; the pattern needs a
        // following &, so ts is expected mid-query.
        return u[0].replaceFirst("&ts=\\d{10}&", "&ts&");
    }

    /** The page script's call, on a looper thread of its own as the web view's bridge thread is. */
    private void js(String json) throws InterruptedException {
        JavascriptHandler bridge = (JavascriptHandler) shadowOf(web()).getJavascriptInterface("javascriptHandler");
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        CountDownLatch done = new CountDownLatch(1);
        // The latch holds the test until sendDataToOC has returned on the bridge thread; idle()
        // afterwards runs what it posted to the main thread.
        new Handler(thread.getLooper()).post(() -> { bridge.sendDataToOC(json); done.countDown(); });
        done.await();
        thread.quitSafely();
        idle();
    }

    private long pages() {
        // The number of open web pages, each a WebFragment.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WebFragment).count();
    }

    private void row(int i) {
        // Rows appear only after the list loads, so the poll waits for row i to exist.
        waitFor(() -> { RecyclerView rv = shown(R.id.rv_main); return rv != null && rv.getChildCount() > i; });
        ((RecyclerView) shown(R.id.rv_main)).getChildAt(i).performClick();
        idle();
    }

    private void loggedOut() {
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        click(R.id.tv_cancel);
    }

    @Test
    public void detailPageScriptBridge() throws Exception {
        RLogin login = loggedIn(newPhone(), "secret1");
        // Expected queries list their keys in descending order: v, uid, ts, isFromApp, ffrom, then
        // the page's own keys with accessToken placed among them, as in b, accessToken, a.
        String user = "&uid=" + login.getUid() + "&ts&isFromApp=1&ffrom=atk3";
        start();
        row(0);
        assertEquals("https://h2.listen.example/listen/detail/1" + V + user + "&accessToken=" + login.getAccessToken(), loaded());
        assertEquals(R.drawable.share, shadowOf(((ImageView) shown(R.id.iv_right)).getDrawable()).getCreatedFromResId());

        js("{\"cmd\":{\"action_name\":\"chat\"}}");
        Dialog chat = ShadowDialog.getLatestDialog();
        assertEquals("下载平台app知心", ((TextView) chat.findViewById(R.id.message)).getText());
        chat.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertFalse(chat.isShowing()); // shown on the main thread, it closes there too
        assertEquals("http://www.appdownload.example/app/", shadowOf(activity).getNextStartedActivity().getDataString());
        js("{\"cmd\":{\"action_name\":\"onorder_by_app\"}}");
        // onorder_by_app must show a new dialog, not the chat one again.
        assertNotSame(chat, ShadowDialog.getLatestDialog());

        js("{\"cmd\":{\"action_name\":\"listen_tel\"}}");
        // listen_tel shows a DialogFragment tagged call; it is dismissed so the later check, which
        // expects none, starts clean.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("call") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("call")).dismiss();

        // A page's own query is rebuilt: its sign dropped, v, isFromApp, ffrom, ts added, and uid
        // and token only on the host of the page whose script opened it.
        js("{\"url\":\"http\",\"cmd\":{\"params\":{\"url\":\"https://h2.listen.example/x?b=2&sign=x&a=1\"}}}");
        assertEquals("https://h2.listen.example/x" + V + user + "&b=2&accessToken=" + login.getAccessToken() + "&a=1", loaded());
        js("{\"url\":\"http\",\"cmd\":{\"params\":{\"url\":\"https://p.example/a?b=2&a=1\"}}}");
        assertEquals("https://p.example/a" + V + "&ts&isFromApp=1&ffrom=atk3&b=2&a=1", loaded());
        js("{\"url\":\"http\",\"cmd\":{\"params\":{\"url\":\"https://p.example/s\",\"share\":{\"title\":\"T\",\"share_url\":\"https://p.example/s\"}}}}");
        // Detail, x, a and s: each opened page stays stacked.
        assertEquals(4, pages());
        assertTrue(loaded().startsWith("https://p.example/s" + V));
        click(R.id.iv_right);
        assertEquals("T", shared().getTitle());
        js("{\"cmd\":{\"action_name\":\"listen_tel\"}}");
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("call"));

        js("{\"cmd\":{\"action_name\":\"listen_list\"}}");
        // listen_list closes every web page and returns to the main screen.
        assertEquals(0, pages());
        assertNotNull(shown(R.id.tb_main));
        row(1);
        js("{\"cmd\":{\"action_name\":\"login\"}}");
        assertNotNull(shown(R.id.login_phone));
    }

    @Test
    public void webPagesAndTheirLinks() throws Exception {
        loggedOut();
        click(R.id.tv_right);
        assertEquals("http://m.app.example/listen/help" + V + "&ts&isFromApp=1&ffrom=atk3", loaded());
        WebView web = web();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The chrome client is driven by hand: its title fills tv_title, and progress below 100
        // shows the bar and keeps the pull-to-refresh spinning.
        chrome.onReceivedTitle(web, "帮助中心");
        chrome.onProgressChanged(web, 40);
        idle();
        assertEquals("帮助中心", text(R.id.tv_title));
        assertEquals(40, ((ProgressBar) shown(R.id.pb_main)).getProgress());
        SwipeRefreshLayout swipe = shown(R.id.swipe_refresh);
        assertTrue(swipe.isRefreshing());
        chrome.onProgressChanged(web, 100);
        assertNull(shown(R.id.pb_main));
        assertFalse(swipe.isRefreshing());
        // Loading about:blank first means the refresh must reload the page's own URL, not merely
        // repeat the last load.
        web.loadUrl("about:blank");
        refresh(swipe);
        assertTrue(loaded().startsWith("http://m.app.example/listen/help" + V));
        click(R.id.iv_back);

        tab(1);
        click(R.id.ll_help);
        assertTrue(loaded().startsWith("https://h2.counsel-app.example/help" + V));
        click(R.id.iv_back);
        click(R.id.ll_expert);
        assertTrue(loaded().startsWith("http://m.counsel-app.example/enter" + V));
        click(R.id.iv_back);
        click(R.id.ll_order);
        // Logged out, the orders entry opens the login page, whose register page links to the
        // agreement.
        click(R.id.tv_register);
        click(R.id.tv_protocol);
        assertTrue(loaded().startsWith("http://www.app.example/agreement/reg" + V));
    }

    private static UMWeb shared() {
        // Clearing last means a later call never sees an earlier share.
        UMWeb web = (UMWeb) ShareAction.last.media;
        ShareAction.last = null;
        return web;
    }

    @Test
    public void shareTheAppAndADetailPage() {
        loggedOut();
        tab(1);
        click(R.id.ll_share);
        UMWeb app = shared();
        assertEquals("http://m.counsel-app.example/app", app.url);
        assertEquals("心晴-专业心理咨询平台", app.getTitle());
        assertEquals("帮您解决各种恋爱情感、婚姻、生活烦恼", app.getDescription());
        assertEquals(R.mipmap.ic_launcher, app.thumb.source);
        tab(0);
        row(1);
        loaded();
        click(R.id.iv_right);
        UMWeb detail = shared();
        // The detail share uses the page URL without its query, the listener's name and text, and
        // a thumb under base_url.
        assertEquals("https://h2.listen.example/listen/detail/2", detail.url);
        assertEquals("陈默 的倾听主页", detail.getTitle());
        assertEquals("陪你走过情绪的低谷", detail.getDescription());
        assertEquals(activity.getString(R.string.base_url) + "img/listener.png", detail.thumb.source);
    }

    @Test
    public void ordersAndCouponsWithTheirHelp() {
        loggedIn(newPhone(), "secret1");
        start();
        tab(1);
        click(R.id.ll_order);
        assertTrue(loaded().startsWith("https://h2.counsel-app.example/listen" + V + "&uid="));
        click(R.id.iv_back);
        click(R.id.ll_red_packet);
        assertTrue(loaded().startsWith("https://h2.counsel-app.example/coupon/my-coupon" + V + "&uid="));
        // The coupon page's right button reads 使用说明 and opens its help page.
        assertEquals("使用说明", text(R.id.tv_right));
        click(R.id.tv_right);
        assertTrue(loaded().startsWith("https://app.example/ex-help/98" + V + "&uid="));
    }

    @Test
    public void aboutPage() {
        loggedOut();
        tab(1);
        click(R.id.ll_about);
        assertEquals("示例公司旗下App,当前版本：" + BuildConfig.VERSION_NAME, text(R.id.tv_version));
        click(R.id.jl_introduce);
        assertTrue(loaded().startsWith("http://www.sample.example/about" + V));
        click(R.id.iv_back);
        click(R.id.jl_protocol);
        assertTrue(loaded().startsWith("http://www.sample.example/agreement/reg" + V));
        click(R.id.iv_back);
        // The first back closes the agreement page, the second the about page, returning to tab 1.
        click(R.id.iv_back);
        assertNotNull(shown(R.id.ll_about));
        assertNull(shown(R.id.tv_version));
    }
}
