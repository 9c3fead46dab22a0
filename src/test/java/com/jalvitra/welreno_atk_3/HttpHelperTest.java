/*
 * Calls HttpHelper directly after loggedIn saves a login, and checks the parsed answers against
 * raw JSON and against later server state. callList2 returns the unparsed body of the same request
 * as callList, so the ids read from the JSON and from the TellData list must match in count and
 * order. bindQQ is checked through the next getUserInfo, and logout through getUserInfo then
 * failing with code 100001. GlobalInfo's keyword lookup is driven through its switch and list
 * fields.
 */
package com.jalvitra.welreno_atk_3;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalvitra.welreno_atk_3.network.MapUtils;
import com.jalvitra.welreno_atk_3.phonecall.param.PCallList;
import com.jalvitra.welreno_atk_3.phonecall.response.TellData;
import com.jalvitra.welreno_atk_3.user.param.BindQQ;
import com.jalvitra.welreno_atk_3.user.param.PFund;
import com.jalvitra.welreno_atk_3.user.response.GlobalInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The HttpHelper calls that no screen uses yet, with a saved login. */
public class HttpHelperTest extends AppTest {
    @Test
    public void requestFieldsKeepTheirNumbersAsWritten() {
        // bean2Map gives the page field as the string "2", the same number that was passed in.
        assertEquals("2", MapUtils.bean2Map(new PFund(2)).get("page"));
    }

    @Test
    public void callsReachTheServerAndComeBackParsed() throws Exception {
        loggedIn(newPhone(), "secret1");
        HttpHelper http = HttpHelper.Companion.getInstance();
        assertEquals("0.00", http.getCoupon().blockingFirst().getData().getCouponMoney());

        // The same request object goes to both list calls, so both ask for the same rows.
        PCallList page = new PCallList("1", "0");
        JsonArray raw = JsonParser.parseString(http.callList2(page).blockingFirst().string())
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("listeners");
        List<String> ids = new ArrayList<>();
        raw.forEach(l -> ids.add(l.getAsJsonObject().get("id").getAsString()));
        List<String> parsed = new ArrayList<>();
        for (TellData l : http.callList(page).blockingFirst().getData().getListeners()) parsed.add(String.valueOf(l.getId()));
        assertEquals(10, ids.size());
        assertEquals(parsed, ids);

        // Code 0 is expected for the bind, and the change must show as bind_qq 1 in fresh user
        // info.
        assertEquals(0, http.bindQQ(new BindQQ("qq-1")).blockingFirst().getCode());
        assertEquals(1, http.getUserInfo().blockingFirst().getData().getUserInfo().getBind_qq());

        GlobalInfo global = http.getGlobalInfo().blockingFirst().getData();
        assertEquals("3.4.33", global.version);
        GlobalInfo.GlobalData info = global.info;
        assertEquals(3, info.newYearKeywords.size());
        // The keyword that comes first in the text wins, whatever its place in the list.
        assertEquals("coins", info.getNewYearKeyWordByContent("恭喜发财，新年快乐，福").effect);
        // Text with no keyword and null text both give null.
        assertNull(info.getNewYearKeyWordByContent("你好"));
        assertNull(info.getNewYearKeyWordByContent(null));
        // With newYearSwitch at 0 even matching text gives null; with the switch back at 1, an
        // emptied keyword list gives null too.
        info.newYearSwitch = 0;
        assertNull(info.getNewYearKeyWordByContent("新年快乐"));
        info.newYearSwitch = 1;
        info.newYearKeywords.clear();
        assertNull(info.getNewYearKeyWordByContent("新年快乐"));

        assertEquals(0, http.logout().blockingFirst().getCode());
        // After logout the saved token no longer works: the same call answers 100001.
        assertEquals(100001, http.getUserInfo().blockingFirst().getCode());
    }
}
