package com.pelmetro.homecloud.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.LoginResultEntity;
import com.pelmetro.homecloud.utils.RsaUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/**
 * HC's account login: the request LoginNewActivity's CloudLoginTask sends (applogin.api through
 * HttpApi/NetManager, the password RSA-encrypted) reaches the stand-in server under solvivo.server
 * and its XML answer is parsed into LoginResultEntity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HcLoginApiTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** The parameters CloudLoginTask.doInBackground builds for an account login. */
    private static Map<String, String> loginParams(String uid, String pwd) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("pwd", RsaUtils.encrypt(pwd));
        map.put("usesuperuser", "0");
        map.put("imei", Apn.imei);
        map.put("ostype", "android");
        map.put("terminalplatform", "HC" + Apn.version);
        return map;
    }

    @Test
    public void accountLoginReturnsTheUser() throws Exception {
        LoginResultEntity result = HttpApi.getBeanByPullXml("applogin.api", loginParams("hc_test", "hc_pass123"),
                LoginResultEntity.class);
        assertNotNull("no answer from the server", result);
        assertEquals("100", result.return_result);
        assertEquals("30001", result.userid);
        assertEquals("hc_test", result.username);
        assertEquals("sfut-hc-30001", result.sfut_cookie);
    }

    @Test
    public void wrongPasswordIsRefusedWithAReason() throws Exception {
        LoginResultEntity result = HttpApi.getBeanByPullXml("applogin.api", loginParams("hc_test", "wrong"),
                LoginResultEntity.class);
        assertNotNull("no answer from the server", result);
        assertNotEquals("100", result.return_result);
        assertNotNull(result.error_reason);
    }
}
