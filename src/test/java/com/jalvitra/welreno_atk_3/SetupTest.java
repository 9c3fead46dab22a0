/*
 * Checks the settings page for three kinds of account: one with a phone, which changes its phone
 * and password, binds WeChat and logs out; a WeChat-only one, which binds a new phone; and a
 * WeChat-only one given a phone that already has an account, which is switched to that account.
 * wechatUser() saves a login before start(), so the app opens logged in, and openSetup() waits for
 * the header to leave its logged-out text before opening the settings.
 */
package com.jalvitra.welreno_atk_3;

import com.google.gson.Gson;
import com.jalvitra.welreno_atk_3.user.UserHelper;
import com.jalvitra.welreno_atk_3.user.response.RLogin;
import com.jalvitra.welreno_atk_3.util.EncryptUtils;
import com.jalvitra.welreno_atk_3.widgets.JumpLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Settings. */
public class SetupTest extends AppTest {
    private String content(int id) {
        return String.valueOf(((JumpLayout) shown(id)).getContent());
    }

    /**
     * Hides the fourth to sixth characters: 13800001234 becomes 138***01234.
     */
    private static String masked(String phone) {
        return phone.substring(0, 3) + "***" + phone.substring(6);
    }

    /** A saved login of a new WeChat user, who has no phone. */
    private static void wechatUser(String openid) {
        // The thirdPartyLogin reply's data is saved as the local login, so the next start() opens
        // logged in as that user, who has no phone.
        SpHelper.Companion.getInstance().putUserInfoToLocal(
                new Gson().fromJson(post("thirdPartyLogin", "openid", openid).get("data"), RLogin.class));
    }

    private void openSetup() {
        start();
        tab(1);
        // Logged out, the settings entry opens the login page instead, so it is clicked only after
        // the header has filled.
        waitFor(() -> !"点击头像登录".equals(text(R.id.tv_name)));
        click(R.id.ll_setup);
    }

    private void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void boundPhoneChangesPhoneAndPasswordThenLogsOut() {
        String phone = newPhone(), next = newPhone();
        loggedIn(phone, "secret1");
        openSetup();
        assertEquals(masked(phone), content(R.id.jl_phone));
        click(R.id.jl_phone);
        // An empty password is refused at once, with no wait; a wrong one needs waitToast because
        // its answer comes later.
        click(R.id.rcb_next);
        assertEquals("请输入密码", toast());
        type(R.id.et_pwd, "wrong1");
        click(R.id.rcb_next);
        waitToast("密码错误");
        type(R.id.et_pwd, "secret1");
        click(R.id.rcb_next);
        waitFor(() -> shown(R.id.rcb_change) != null);
        click(R.id.rcb_change);
        assertEquals("请输入手机号", toast());
        click(R.id.tv_send);
        assertEquals("请输入手机号", toast());
        type(R.id.et_phone, next);
        click(R.id.rcb_change);
        assertEquals("请输入验证码", toast());
        click(R.id.tv_send);
        // After a send the button counts down with 重发( and stays disabled.
        waitFor(() -> text(R.id.tv_send).startsWith("重发("));
        assertFalse(shown(R.id.tv_send).isEnabled());
        type(R.id.et_code, smsCode(next));
        click(R.id.rcb_change);
        waitFor(() -> shown(R.id.jl_phone) != null);
        assertEquals(masked(next), content(R.id.jl_phone));

        click(R.id.jl_password);
        waitFor(() -> shown(R.id.rcb_submit) != null);
        type(R.id.et_code, smsCode(next));
        type(R.id.et_password, "secret2");
        click(R.id.rcb_submit);
        waitToast("修改密码成功");
        // Logging in directly with the MD5 of the new password must give code 0.
        assertEquals(0, post("login", "country_code", "0086", "userName", next,
                "passwd", EncryptUtils.encryptMD5ToString("secret2"), "login_type", "1").get("code").getAsInt());

        click(R.id.jl_wechat);
        waitFor(() -> "已绑定".equals(content(R.id.jl_wechat)));
        // A second click on the now bound WeChat row must leave no dialog up.
        click(R.id.jl_wechat);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.rcb_exit);
        waitFor(() -> shown(R.id.jl_phone) == null);
        assertEquals("点击头像登录", text(R.id.tv_name));
        assertNull(SpHelper.Companion.getInstance().getUserInfoFromLocal());
        // Recreating the activity must land on the login page, so the logout also cleared the
        // saved login.
        controller.pause().stop().destroy();
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
    }

    @Test
    public void unboundPhoneIsBoundFromSettings() {
        wechatUser("wx" + newPhone());
        openSetup();
        assertEquals("未绑定", content(R.id.jl_phone));
        click(R.id.jl_password);
        assertEquals("未绑定手机号，无法修改密码", toast());
        String phone = newPhone();
        click(R.id.jl_phone);
        type(R.id.detv_phone, phone);
        click(R.id.rcb_next);
        waitFor(() -> shown(R.id.rcb_submit) != null);
        type(R.id.et_code, smsCode(phone));
        type(R.id.et_password, "secret1");
        click(R.id.rcb_submit);
        waitFor(() -> shown(R.id.jl_phone) != null);
        assertEquals(masked(phone), content(R.id.jl_phone));
    }

    @Test
    public void phoneOfAnotherAccountLogsIntoIt() {
        String phone = newPhone();
        RLogin other = registered(phone, "secret1");
        wechatUser("wx" + phone);
        openSetup();
        click(R.id.jl_phone);
        type(R.id.detv_phone, phone);
        click(R.id.rcb_next);
        waitFor(() -> shown(R.id.rcb_submit) != null);
        // The phone already has an account, so the bind page asks only for the code, with no
        // password field.
        assertNull(shown(R.id.et_password));
        type(R.id.et_code, smsCode(phone));
        click(R.id.rcb_submit);
        waitFor(() -> shown(R.id.jl_phone) != null);
        assertEquals(masked(phone), content(R.id.jl_phone));
        // The session switches to the registered account's uid.
        assertEquals(other.getUid(), UserHelper.Companion.getInstance().getRLogin().getUid());
    }
}
