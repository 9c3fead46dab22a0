/*
 * Drives the running app through AppTest's helpers and checks the tab 1 header, which entries ask
 * for a login, the profile page's edits and failed saves, and the avatar flow through album,
 * camera, permission dialog and crop. Most tests call open() first, which stores a fresh logged-in
 * account in the login field; me() reads that field, so it must only run after open(). Results are
 * read back two ways: from the views through content() and model(), and from the getUserInfo reply
 * through me(). Saves finish after the click, so their results are awaited with waitFor.
 */
package com.jalvitra.welreno_atk_3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvitra.welreno_atk_3.event.OnUserInfo;
import com.jalvitra.welreno_atk_3.user.response.RLogin;
import com.jalvitra.welreno_atk_3.widgets.JumpLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab, personal info and the avatar. */
public class MineTest extends AppTest {
    /**
     * Extra key of the system's permission request intent that lists the permissions asked for;
     * grant() reads the names from it and sends the same key back in the result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Account set by open(); it stays null in tests that don't call open(), and
     * headerFollowsLoginAndLogout uses a local of the same name instead.
     */
    private RLogin login;

    @Test
    public void headerFollowsLoginAndLogout() {
        // The account is only registered, not logged in on the device, so its nickname and gender
        // can reach the header only through the UI login below; gender "2" must give the female
        // icon.
        String phone = newPhone();
        RLogin login = registered(phone, "secret1");
        post("setUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken(), "type", "nickName", "value", "阿花");
        post("setUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken(), "type", "gender", "value", "2");
        start();
        click(R.id.tv_cancel);
        tab(1);
        assertEquals("点击头像登录", text(R.id.tv_name));
        // A login without its user info empties the header, and later ones still fill it.
        RxBus.Companion.getInstance().post(new OnUserInfo(new Gson().fromJson("{}", RLogin.class)));
        assertEquals("", text(R.id.tv_name));
        click(R.id.img_head);
        click(R.id.login_phone);
        type(R.id.detv_phone, phone);
        type(R.id.detv_password, "secret1");
        click(R.id.rcb_login);
        // The header fills only after the login reply arrives, and tv_name is not shown while the
        // login page is still on top, hence the null check inside the poll.
        waitFor(() -> shown(R.id.tv_name) != null && "阿花".equals(text(R.id.tv_name)));
        ImageView sex = shown(R.id.img_sex);
        assertEquals(R.drawable.female, shadowOf(sex.getDrawable()).getCreatedFromResId());
        click(R.id.ll_setup);
        click(R.id.rcb_exit);
        assertEquals("点击头像登录", text(R.id.tv_name));
        assertNull(((ImageView) shown(R.id.img_sex)).getDrawable());
        assertEquals(R.drawable.head_place_hold_pic, model(R.id.img_head));
        // After the logout the balance entry asks for a login again, so the header and the entries
        // follow the same login state.
        click(R.id.ll_balance);
        assertNotNull(shown(R.id.login_phone));
    }

    @Test
    public void loggedOutEntriesNeedLoginOrNot() {
        start();
        click(R.id.tv_cancel);
        tab(1);
        assertNull(shown(R.id.tb_main));
        for (int id : new int[]{R.id.img_head, R.id.tv_modify, R.id.ll_setup, R.id.ll_order, R.id.ll_balance, R.id.ll_red_packet}) {
            click(id);
            // The entry's resource name is the assertion message, so a failure names the entry
            // that did not ask for a login.
            assertNotNull(activity.getResources().getResourceEntryName(id), shown(R.id.login_phone));
            click(R.id.tv_cancel);
        }
        click(R.id.ll_help);
        assertNotNull(shown(R.id.web_view));
        // idle() lets each back navigation finish before the next entry is clicked.
        activity.onBackPressed();
        idle();
        click(R.id.ll_expert);
        assertNotNull(shown(R.id.web_view));
        activity.onBackPressed();
        idle();
        click(R.id.ll_about);
        assertNotNull(shown(R.id.tv_version));
        activity.onBackPressed();
        idle();
        click(R.id.ll_share);
        assertNull(shown(R.id.login_phone));
        tab(0);
        assertNotNull(shown(R.id.tb_main));
        assertNull(shown(R.id.img_head));
    }

    @Test
    public void eachFieldIsSavedReloadedAndShown() {
        open();
        assertEquals("用户" + login.getUid(), content(R.id.jl_nick));
        assertEquals("女", content(R.id.jl_sex));
        assertEquals("请选择", content(R.id.jl_marriage));
        assertEquals("请选择", content(R.id.jl_work));
        click(R.id.jl_nick);
        assertEquals("用户" + login.getUid(), text(R.id.et_nick));
        // Both checks run before any save and toast at once, with no wait: an empty name and a
        // seven-character one are refused.
        type(R.id.et_nick, "");
        click(R.id.tv_right);
        assertEquals("请输入昵称", toast());
        type(R.id.et_nick, "一二三四五六七");
        click(R.id.tv_right);
        assertEquals("昵称最多6个字哦", toast());
        type(R.id.et_nick, "小雨");
        click(R.id.tv_right);
        waitFor(() -> "小雨".equals(content(R.id.jl_nick)));
        click(R.id.jl_sex);
        pick("男");
        waitFor(() -> "男".equals(content(R.id.jl_sex)));
        click(R.id.jl_marriage);
        pick("已婚");
        waitFor(() -> "已婚".equals(content(R.id.jl_marriage)));
        click(R.id.jl_work);
        pick("上班族");
        waitFor(() -> "上班族".equals(content(R.id.jl_work)));
        // DatePicker months count from zero, so birthday(1990, 4, 8) selects May and the row shows
        // 1990-05-08.
        birthday(1990, 4, 8);
        waitFor(() -> "1990-05-08".equals(content(R.id.jl_birth)));
        click(R.id.jl_birth);
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.dp_birthday);
        // Reopening the picker restores the saved date in its own zero-based form: year 1990,
        // month 4, day 8.
        assertEquals("1990 4 8", picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        click(R.id.jl_introduce);
        type(R.id.edit_text, "爱听歌");
        click(R.id.tv_right);
        waitFor(() -> shown(R.id.jl_nick) != null);
        JsonObject me = me();
        // The reply pairs each choice with a code: 男 with gender 1, 已婚 with marriage 3 and 上班族
        // with profession 2, beside the plain nickname, birthday and description strings.
        assertEquals("小雨|1|1990-05-08|3|2|爱听歌", me.get("nick_name").getAsString() + "|" + me.get("gender") + "|"
                + me.get("birthday").getAsString() + "|" + me.get("marriage") + "|" + me.get("profession") + "|"
                + me.get("description").getAsString());
        click(R.id.jl_introduce);
        assertEquals("爱听歌", text(R.id.edit_text));
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals("小雨", text(R.id.tv_name));
        assertEquals(R.drawable.male, shadowOf(((ImageView) shown(R.id.img_sex)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefusedSaveShowsTheServerMessageAndChangesNothing() {
        open();
        // The account's token is logged out behind the app's back, so the app's next saves are
        // refused while it still shows the profile.
        post("logout", "uid", login.getUid(), "accessToken", login.getAccessToken());
        click(R.id.jl_sex);
        pick("男");
        waitFor(() -> "请先登录".equals(toast()));
        assertEquals("女", content(R.id.jl_sex));
        ShadowToast.reset();
        click(R.id.jl_introduce);
        // Saving the introduction is refused too; the editor must stay open and no dialog may stay
        // up over it.
        click(R.id.tv_right);
        waitFor(() -> "请先登录".equals(toast()));
        assertNotNull(shown(R.id.edit_text));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedNickOrBirthdaySaveLeavesLaterOnesWorking() {
        open();
        ConnectivityManager cm = App.context.getSystemService(ConnectivityManager.class);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // With no active network info the app sees no connection, so both saves end in the
        // network_error toast; the old info is kept in up to restore it.
        shadowOf(cm).setActiveNetworkInfo(null);
        nick("小雨");
        waitFor(() -> activity.getString(R.string.network_error).equals(toast()));
        ShadowToast.reset();
        birthday(1990, 4, 8);
        waitFor(() -> activity.getString(R.string.network_error).equals(toast()));
        shadowOf(cm).setActiveNetworkInfo(up);
        nick("小雨");
        waitFor(() -> "小雨".equals(content(R.id.jl_nick)));
        birthday(1990, 4, 8);
        waitFor(() -> "1990-05-08".equals(content(R.id.jl_birth)));
    }

    private void nick(String nick) {
        click(R.id.jl_nick);
        type(R.id.et_nick, nick);
        click(R.id.tv_right);
    }

    /**
     * The month is zero-based, as DatePicker.updateDate takes it; the picker sits in the latest
     * dialog, which the click on jl_birth opened. No wait for the save: callers poll.
     */
    private void birthday(int year, int month, int day) {
        click(R.id.jl_birth);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_birthday)).updateDate(year, month, day);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        idle();
    }

    @Test
    public void albumOrCameraThenCropUploadsTheAvatar() throws Exception {
        open();
        // Cancelled album, crop and camera: nothing goes on, nothing is uploaded.
        click(R.id.ll_head);
        pick("相册");
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        File picture = new File(Environment.getExternalStorageDirectory(), "a.png");
        Files.write(picture.toPath(), PNG);
        click(R.id.ll_head);
        pick("相册");
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        grant();
        Intent crop = answer("com.android.camera.action.CROP", Activity.RESULT_CANCELED, null);
        // The crop gets the app's own content URI for the file, with the file name kept under
        // album/, not the file URI that was picked.
        assertEquals("content://com.jalvitra.welreno_atk_3.photo/album/a.png", crop.getData().toString());
        // A picture with no file path, as from another app's provider or a download with a
        // non-numeric id, is cropped from its own URI.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        for (Uri picked : new Uri[]{Uri.parse("content://com.example.gallery/picture/7"),
                DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:42")}) {
            click(R.id.ll_head);
            pick("相册");
            answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(picked, answer("com.android.camera.action.CROP", Activity.RESULT_CANCELED, null).getData());
        }
        click(R.id.ll_head);
        pick("拍照");
        // The camera asks for the permission before it starts; the second camera run below needs
        // no grant, as the permission is held by then.
        grant();
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(me().get("head"));
        // The camera writes its picture, the crop app its result: that is uploaded and shown.
        click(R.id.ll_head);
        pick("拍照");
        // The camera replies with no data intent, so the crop's input must be the EXTRA_OUTPUT URI
        // the app handed to the camera.
        Intent camera = answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        crop = answer("com.android.camera.action.CROP", Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        waitFor(() -> me().has("head"));
        String url = me().get("head").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        waitFor(() -> url.equals(model(R.id.iv_head)));
        activity.onBackPressed();
        idle();
        assertEquals(url, model(R.id.img_head));
    }

    /**
     * Creates and logs in a new account, keeps it in login, and opens the profile page from tab 1;
     * each test that calls me() calls this first.
     */
    private void open() {
        login = loggedIn(newPhone(), "secret1");
        start();
        tab(1);
        click(R.id.tv_modify);
    }

    private JsonObject me() {
        return post("getUserInfo", "uid", login.getUid(), "accessToken", login.getAccessToken())
                .getAsJsonObject("data").getAsJsonObject("userInfo");
    }

    private String content(int id) {
        return String.valueOf(((JumpLayout) shown(id)).getContent());
    }

    /** The system's permission dialog, where the user allows what the app asks for. */
    private void grant() {
        Intent asked = next();
        String[] names = asked.getStringArrayExtra(NAMES);
        shadowOf(activity.getApplication()).grantPermissions(names);
        // The results array is all zeros and 0 is PERMISSION_GRANTED, so each asked permission
        // reads as allowed; the app-level grant just before keeps later permission checks in line
        // with it.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        idle();
    }

    /** What Glide was last asked to load into the image view. */
    private Object model(int id) {
        // Glide keeps its request in the target view's tag, so the request's model field holds
        // what was last loaded: a drawable id or a URL string here. getDeclaredField looks only at
        // the request's own class.
        Object request = shown(id).getTag();
        try {
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
