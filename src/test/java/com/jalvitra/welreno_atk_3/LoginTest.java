/*
 * Runs the login and sign-up screens end to end against the server, using AppTest helpers to start
 * the app, type, click and wait. Most tests first make an account by post, start at the login
 * choice, end when the main tab bar shows, and then check the saved login or the server's user
 * info. The SMS resend test swaps RxJava's computation scheduler for a TestScheduler to step the
 * countdown, and realClock resets the plugins after every test. restart destroys the activity and
 * clears the in-memory login, so the next start shows the login choice again. row, tap and has
 * find a list row by the text of any TextView inside it.
 */
package com.jalvitra.welreno_atk_3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvitra.welreno_atk_3.commonui.CommonDialog;
import com.jalvitra.welreno_atk_3.user.UserHelper;
import com.jalvitra.welreno_atk_3.user.response.RLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Password login, country code, sign-up, SMS login, WeChat / QQ login; and 逛一逛. */
public class LoginTest extends AppTest {

    @Test
    public void walkAroundReturnsToTheMainScreen() {
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        // Walking around skips login and goes straight to the main tab bar.
        click(R.id.tv_walk_around);
        assertNull(shown(R.id.login_phone));
        assertNotNull(shown(R.id.tb_main));
    }

    @Test
    public void phoneLogin() {
        String phone = newPhone();
        RLogin login = registered(phone, "secret1");
        post("setUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken(), "type", "nickName", "value", "阿强");
        post("setUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken(), "type", "gender", "value", "1");
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        click(R.id.login_phone);
        click(R.id.rcb_login);
        // An empty phone is refused on the page with a toast, and no progress dialog opens.
        assertEquals("请输入正确的手机号", toast());
        assertNull(ShadowDialog.getLatestDialog());
        type(R.id.detv_phone, phone);
        type(R.id.detv_password, "wrong1");
        click(R.id.rcb_login);
        waitFor(() -> "密码错误".equals(toast()));
        // A wrong password keeps the login form on screen.
        assertNotNull(shown(R.id.rcb_login));
        type(R.id.detv_password, "secret1");
        click(R.id.rcb_login);
        waitFor(() -> shown(R.id.tb_main) != null);
        assertNull(shown(R.id.login_phone));
        // The saved login belongs to the account registered above.
        assertEquals(login.getUid(), SpHelper.Companion.getInstance().getUserInfoFromLocal().getUserInfo().getUid());
        tab(1);
        // The profile tab shows the nickname and gender set by post before start, and gender 1
        // gives the male icon.
        assertEquals("阿强", text(R.id.tv_name));
        ImageView sex = shown(R.id.img_sex);
        assertEquals(R.drawable.male, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countryPick() {
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        click(R.id.login_phone);
        click(R.id.ll_country);
        row(R.id.recycler_view, "英国");
        // The country row reads as the name, four spaces, then + and the code.
        assertEquals("英国    +0044", text(R.id.tv_country));
        // The SMS-login page keeps its own code: a new phone signed in with it is made in that country.
        click(R.id.tv_sms_login);
        click(R.id.ll_country);
        row(R.id.recycler_view, "中国香港");
        assertEquals("中国香港    +00852", text(R.id.tv_country));
        String phone = newPhone();
        type(R.id.detv_phone, phone);
        click(R.id.rcb_next);
        waitFor(() -> shown(R.id.et_code) != null);
        type(R.id.et_code, smsCode(phone));
        click(R.id.rcb_submit);
        waitFor(() -> shown(R.id.tb_main) != null);
        // The account gets country_code 00852, the code picked on the SMS page and not the one
        // picked on the password page.
        assertEquals("00852", UserHelper.Companion.getInstance().getRLogin().getUserInfo().getCountry_code());
    }

    @Test
    public void wechatAndQqLogin() {
        start();
        waitFor(() -> shown(R.id.login_wechat) != null);
        click(R.id.login_wechat);
        waitFor(() -> shown(R.id.tb_main) != null);
        // uid is kept so the later logins can be compared with it.
        String uid = SpHelper.Companion.getInstance().getUserInfoFromLocal().getUserInfo().getUid();
        tab(1);
        assertEquals("test weixin", text(R.id.tv_name));
        ImageView sex = shown(R.id.img_sex);
        assertEquals(R.drawable.male, shadowOf(sex.getDrawable()).getCreatedFromResId());
        // Again from a fresh start with no saved login: the same server user; QQ is another one.
        restart();
        click(R.id.login_wechat);
        waitFor(() -> shown(R.id.tb_main) != null);
        assertEquals(uid, UserHelper.Companion.getInstance().getRLogin().getUserInfo().getUid());
        restart();
        click(R.id.login_qq);
        waitFor(() -> shown(R.id.tb_main) != null);
        tab(1);
        assertEquals("test qq", text(R.id.tv_name));
        assertNotEquals(uid, UserHelper.Companion.getInstance().getRLogin().getUserInfo().getUid());
    }

    @Test
    public void signUpAndFillInfo() throws Exception {
        // Read access to external storage is granted up front, before the avatar is picked from
        // the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        waitFor(() -> shown(R.id.tv_register) != null);
        click(R.id.tv_register);
        String phone = newPhone();
        type(R.id.detv_phone, phone);
        click(R.id.rcb_next);
        waitFor(() -> shown(R.id.et_code) != null);
        // The phone is shown split after 3 and 6 digits, for example 13812345678 as 138 123 45678.
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 6) + " " + phone.substring(6), text(R.id.tv_phone));
        // The resend button is disabled at once and then shows its countdown.
        assertFalse(shown(R.id.tv_send).isEnabled());
        waitFor(() -> text(R.id.tv_send).startsWith("重发("));
        click(R.id.rcb_submit);
        // Each missing or wrong field is refused with its own toast, in the order tried: code,
        // then a five-character password.
        assertEquals("请输入验证码", toast());
        type(R.id.et_code, smsCode(phone));
        type(R.id.et_password, "12345");
        click(R.id.rcb_submit);
        assertEquals("密码长度6-16位", toast());
        type(R.id.et_password, "secret1");
        click(R.id.rcb_submit);
        waitFor(() -> shown(R.id.iv_head) != null);
        RLogin login = UserHelper.Companion.getInstance().getRLogin();
        assertEquals(phone, login.getUserInfo().getPhone());
        // The avatar: the album answers a picture, the crop app writes its result where it is told.
        click(R.id.iv_head);
        pick("相册中选择");
        File picture = new File(Environment.getExternalStorageDirectory(), "a.png");
        // The album answer points at this file, which holds the PNG bytes.
        Files.write(picture.toPath(), PNG);
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // answer replies to the started activity with the given result and returns its intent; the
        // crop intent's output extra is the file later compared with the uploaded avatar.
        Uri out = answer("com.android.camera.action.CROP", Activity.RESULT_OK, new Intent()).getParcelableExtra("output");
        click(R.id.tv_sex);
        pick("男");
        // An empty nickname and an 11-character one are each refused before the 2-character name
        // is accepted.
        type(R.id.et_nick, "");
        click(R.id.rcb_submit);
        assertEquals("大侠，请留个名", toast());
        type(R.id.et_nick, "12345678901");
        click(R.id.rcb_submit);
        assertEquals("昵称最多10个字哦", toast());
        type(R.id.et_nick, "小红");
        click(R.id.rcb_submit);
        waitFor(() -> shown(R.id.tb_main) != null);
        // The server's user info must carry the name, gender 1 and an avatar whose bytes equal the
        // file at the crop output.
        JsonObject me = post("getUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken())
                .getAsJsonObject("data").getAsJsonObject("userInfo");
        assertEquals("小红", me.get("nick_name").getAsString());
        assertEquals(1, me.get("gender").getAsInt());
        try (InputStream in = new URL(me.get("head").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(out.getPath()).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void registeredPhoneIsOfferedLogin() {
        String phone = newPhone();
        registered(phone, "secret1");
        start();
        waitFor(() -> shown(R.id.tv_register) != null);
        click(R.id.tv_register);
        type(R.id.detv_phone, phone);
        click(R.id.rcb_next);
        // A phone that is already registered gets a CommonDialog; confirming it moves to the login
        // form with the phone filled in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals(phone, text(R.id.detv_phone));
        assertNotNull(shown(R.id.rcb_login));
        assertNull(shown(R.id.rcb_next));
    }

    @Test
    public void smsLoginWithResend() {
        String phone = newPhone();
        RLogin reg = registered(phone, "secret1");
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        click(R.id.login_phone);
        click(R.id.tv_sms_login);
        type(R.id.detv_phone, phone);
        TestScheduler clock = new TestScheduler();
        // The handler is set before the next click, so the countdown the SMS page starts runs on
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        click(R.id.rcb_next);
        waitFor(() -> shown(R.id.et_code) != null);
        assertNull(shown(R.id.et_password));
        String first = smsCode(phone);
        // triggerActions runs what is due at time zero, after which the button reads 59 and stays
        // disabled.
        clock.triggerActions();
        idle();
        assertEquals("重发(59)", text(R.id.tv_send));
        assertFalse(shown(R.id.tv_send).isEnabled());
        // 59 more seconds end the countdown, and the button offers a resend.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        idle();
        assertEquals("重新发送", text(R.id.tv_send));
        click(R.id.tv_send);
        waitFor(() -> !shown(R.id.tv_send).isEnabled());
        // The resend makes a new code, and the latest one is the one typed.
        assertNotEquals(first, smsCode(phone));
        type(R.id.et_code, smsCode(phone));
        click(R.id.rcb_submit);
        waitFor(() -> shown(R.id.tb_main) != null);
        assertEquals(reg.getUid(), UserHelper.Companion.getInstance().getRLogin().getUserInfo().getUid());
    }

    @After
    public void realClock() {
        // Resetting puts back the real computation scheduler, so a TestScheduler from one test
        // can't hold another test's timers.
        RxJavaPlugins.reset();
    }

    private void restart() {
        // The old activity goes through pause, stop and destroy before a new start, and
        // setRLogin(null) drops the login kept in memory.
        controller.pause().stop().destroy();
        UserHelper.Companion.getInstance().setRLogin(null);
        start();
        waitFor(() -> shown(R.id.login_wechat) != null);
    }

    /** Taps the row of the list on screen that shows this text. */
    private void row(int listId, String text) {
        // Waits until the list is on screen and has at least one row.
        waitFor(() -> shown(listId) != null && ((ViewGroup) shown(listId)).getChildCount() > 0);
        tap(shown(listId), text);
    }

    private void tap(RecyclerView list, String text) {
        // Only rows attached as children are searched, so the row must be laid out; if none
        // matches, the test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean has(View view, String text) {
        // A match needs a TextView's whole text, searched depth first through nested groups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
