/*
 * Checks what a start shows without and with a saved login.
 */
package com.jalvitra.welreno_atk_3;

import android.widget.ImageView;

import com.jalvitra.welreno_atk_3.user.response.RLogin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
public class StartTest extends AppTest {
    @Test
    public void newUserGetsTheLoginWayPageOverTheMainScreen() {
        start();
        waitFor(() -> shown(R.id.login_phone) != null);
        // Cancelling the login-way page reveals the main screen under it.
        click(R.id.tv_cancel);
        assertNull(shown(R.id.login_phone));
        assertNotNull(shown(R.id.tb_main));
    }

    @Test
    public void savedLoginRefreshesTheProfileIntoTheMineHeader() {
        RLogin login = loggedIn(newPhone(), "secret1");
        // The nickname and gender are stored for the account after the login, so the header can
        // show them only if the app refreshes the profile on start; gender 1 must give the male
        // icon.
        post("setUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken(), "type", "nickName", "value", "小明");
        post("setUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken(), "type", "gender", "value", "1");
        start();
        tab(1);
        waitFor(() -> "小明".equals(text(R.id.tv_name)));
        assertNull(shown(R.id.login_phone));
        ImageView sex = shown(R.id.img_sex);
        assertEquals(R.drawable.male, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }
}
