/*
 * Pins down the request signing in HttpUtils, the status codes of ResultEntity, and the library's
 * phone, number, text and screenshot helpers under Robolectric. Constants.TOKEN is static state
 * that decides whether a request is signed, so logOut clears it after every test. A signed request
 * in one test then cannot make an anonymous one in the next look signed. body() reads a built
 * request back as JSON without sending it.
 */
package com.dalmevik.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.SpannedString;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.entity.ResultEntity;
import com.dalmevik.app.filter.AmountInputFilter;
import com.prilaren.library.utils.MD5;
import com.prilaren.library.utils.MathUtil;
import com.prilaren.library.utils.PathUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.utils.TimeUtil;
import com.prilaren.library.utils.VideoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import okhttp3.Request;
import okio.Buffer;

/**
 * The rules every job rests on: how a request is signed and sent, how a reply is read, which
 * mobiles are accepted, how amounts and texts are cut, how a screenshot is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void logOut() {
        Constants.TOKEN = null;
    }

    /**
     * The body is written into an Okio buffer and parsed as UTF-8 JSON. A request without a body
     * would make request.body() null, so this helper is only used on requests that carry one.
     */
    private static JSONObject body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return JSON.parseObject(buffer.readUtf8());
    }

    @Test
    public void aLoggedInRequestIsSignedJsonWithoutEmptyFields() throws Exception {
        // Only the built requests are inspected, so nothing has to answer at this address.
        HttpUtils.BASE_URL = "http://127.0.0.1:9";
        Request anonymous = HttpUtils.sendCaptcha("13800000001", 10).request();
        assertEquals("http://127.0.0.1:9/User/send_verification_code", anonymous.url().toString());
        assertEquals("application/json; charset=utf-8", anonymous.body().contentType().toString());
        // With no token set, no sign field is added.
        assertNull(body(anonymous).get("sign"));

        Constants.TOKEN = "t0k3n";
        JSONObject signed = body(HttpUtils.loginByCaptcha("13800000001", null).request());
        // The expected sign is MD5 of (MD5 of the token followed by the key string), for example
        // md5(md5("t0k3n") + key).
        assertEquals(MD5.md5(MD5.md5("t0k3n") + "YOUR_SECRET_KEY"), signed.getString("sign"));
        // A null captcha is left out of the JSON rather than sent as null.
        assertFalse(signed.containsKey("verification_code"));
    }

    @Test
    public void theStatusTellsSuccessFailureAndAnExpiredLoginApart() {
        // Status 1 means success, 0 a failure carrying its message in info, and -1 an expired
        // login. Only status 1 counts as ok.
        ResultEntity ok = JSON.parseObject("{\"status\":1,\"data\":{}}", ResultEntity.class);
        ResultEntity failed = JSON.parseObject("{\"status\":0,\"info\":\"密码错误\"}", ResultEntity.class);
        ResultEntity expired = JSON.parseObject("{\"status\":-1}", ResultEntity.class);
        assertTrue(ok.isOk() && !ok.isLoginExpires());
        assertTrue(!failed.isOk() && !failed.isLoginExpires());
        assertEquals("密码错误", failed.getInfo());
        assertTrue(!expired.isOk() && expired.isLoginExpires());
    }

    @Test
    public void onlyTheMobilePrefixesTheCodeKnowsAreAccepted() {
        // Eleven digits, or thirteen with the 86 prefix, are accepted. The 154 and 199 prefixes
        // and a ten-digit number are rejected.
        assertTrue(StringUtil.checkPhone("13800000001"));
        assertTrue(StringUtil.checkPhone("8618912345678"));
        assertTrue(StringUtil.checkPhone("14712345678"));
        assertFalse(StringUtil.checkPhone("15412345678"));
        assertFalse(StringUtil.checkPhone("19912345678"));
        assertFalse(StringUtil.checkPhone("1380000000"));
    }

    @Test
    public void amountsAndTextsAreCutAsTheirCallersAsk() {
        // 0.29 is stored as slightly less than 0.29, so cutting at two decimals would give "0.28";
        // "0.29" shows that the value is rounded.
        assertEquals("0.29", MathUtil.formatScale2String(0.29));
        // The end index is exclusive, so 2..6 gives "cdef". An end past the length returns the
        // whole string instead of throwing.
        assertEquals("cdef", StringUtil.subString("abcdef", 2, 6));
        assertEquals("abcdef", StringUtil.subString("abcdef", 2, 7));
    }

    @Test
    public void theAmountFilterKeepsALeadingDigitAndTwoDecimals() {
        AmountInputFilter filter = new AmountInputFilter(2);
        // filter returns the replacement for dest[dstart, dend). Deleting the "0" of "0.5" gives
        // "0" back, so the leading digit stays. Deleting the "5" of ".5" is allowed with "".
        assertEquals("0", filter.filter("", 0, 0, new SpannedString("0.5"), 0, 1).toString());
        assertEquals("", filter.filter("", 0, 0, new SpannedString(".5"), 1, 2).toString());
        // Inserting "3" before ".5" and appending "3" to "1.2" are both accepted, since neither
        // goes past two decimals.
        assertEquals("3", filter.filter("3", 0, 1, new SpannedString(".5"), 0, 0).toString());
        assertEquals("3", filter.filter("3", 0, 1, new SpannedString("1.2"), 3, 3).toString());
        // "4" inserted into "1.23" and "456" pasted after "1." would both give three decimals, so
        // the whole insertion is rejected rather than cut down.
        assertEquals("", filter.filter("4", 0, 1, new SpannedString("1.23"), 2, 2).toString());
        assertEquals("", filter.filter("456", 0, 3, new SpannedString("1."), 2, 2).toString());
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        // A file where the day's folder should be leaves no folder to write into.
        new FileOutputStream(PathUtil.getCommonPath() + TimeUtil.getToday("yyyyMMdd")).close();
        // Any bitmap works here, because only the failed write is under test.
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertNull(VideoUtil.storeImg(RuntimeEnvironment.getApplication(), shot));
    }
}
