/*
 * Runs the login-related requests of the engine against the middleware of the class rule: API
 * version, plain login and its session cookie, refused logins, binding a device by link code, by
 * user and password or by security code, debug authentication, the session hash, and redirecting
 * to another server and back. The helpers refusal and linkCode only await the reply without the
 * success checks of data(), because their answers may carry an error code or a 401 status. Device
 * A's serial and MAC are shared with RequestEngineContentTest, which logs in with them before each
 * of its tests.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.DebugAuth;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.UserData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import middleware.MiddlewareRule;

import static com.tordanor.android.core.network.EngineSupport.app;
import static com.tordanor.android.core.network.EngineSupport.device;
import static com.tordanor.android.core.network.EngineSupport.engine;
import static com.tordanor.android.core.network.EngineSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RequestEngineLoginTest {

    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * Package-private so that RequestEngineContentTest can import device A for its login.
     */
    static final String SERIAL_A = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
    static final String MAC_A = "00:1A:2B:3C:4D:5E";

    /**
     * A refused login still reaches one of the callbacks; the body of its response is cast to
     * LoginResponseData so the caller can read the error code.
     */
    private static LoginResponseData refusal(LoginData device) throws Exception {
        EngineSupport.Reply<UserData> reply = new EngineSupport.Reply<>();
        engine().doLogin(device, reply);
        reply.await();
        return (LoginResponseData) reply.response.body();
    }

    /**
     * Wraps the device in a LoginDataWithCode and returns the awaited reply, so the caller can
     * check either the status code or data().
     */
    private static EngineSupport.Reply<LoginResponseData> linkCode(LoginData device, String code) throws Exception {
        LoginData.LoginDataWithCode withCode = new LoginData.LoginDataWithCode(device);
        withCode.setLinkCode(code);
        EngineSupport.Reply<LoginResponseData> reply = new EngineSupport.Reply<>();
        engine().postLinkCode(withCode, reply);
        return reply.await();
    }

    @Test
    public void apiVersion() throws Exception {
        EngineSupport.Reply<ApiVersion> reply = new EngineSupport.Reply<>();
        engine().getApiVersion(reply);
        assertEquals("3.4.1", reply.data().getApiVersion());
    }

    @Test
    public void plainLoginKeepsTheSessionCookie() throws Exception {
        UserData user = login(device(SERIAL_A, MAC_A));
        assertEquals("Berlin,Germany,lat=52.52,lon=13.40", user.getLocation());
        assertEquals(15, user.getScreensaver());
        // The cookie must be exactly JSESSIONID= followed by 32 uppercase hex digits. It is passed
        // as the message so that a mismatch prints it.
        assertTrue(engine().getCookieStr(), engine().getCookieStr().matches("JSESSIONID=[0-9A-F]{32}"));

        EngineSupport.Reply<UserAccount> account = new EngineSupport.Reply<>();
        engine().getAccount(account);
        // The account request runs in the new session and must report device A's serial.
        assertEquals(SERIAL_A, account.data().getDeviceIdentifier());
    }

    @Test
    public void refusedLoginHandsOnTheErrorCode() throws Exception {
        // An unknown serial is refused with EC10, and a known serial with another MAC address with
        // EC12.
        assertEquals(LoginResponseData.ErrorCode.EC10, refusal(device("0000", MAC_A)).getErrorCodeEnum());
        assertEquals(LoginResponseData.ErrorCode.EC12, refusal(device(SERIAL_A, "00:00:00:00:00:01")).getErrorCodeEnum());
        try {
            // A null serial makes doLogin throw TordanorLoginException from the call itself; if it
            // returns, fail() ends the test.
            engine().doLogin(device(null, MAC_A), new EngineSupport.Reply<UserData>());
            fail();
        } catch (TordanorLoginException expected) {
        }
    }

    @Test
    public void linkCodeBindsADevice() throws Exception {
        LoginData fresh = device("11112222333344445555666677778888", "00:1a:2b:00:00:01");
        // A wrong code gets 401, then the right code binds the fresh device so that a plain login
        // succeeds.
        assertEquals(401, linkCode(fresh, "000000").response.code());
        assertEquals("OK", linkCode(fresh, "314159").data().getStatus());
        assertNotNull(login(fresh).getLocation());
        // a device of account 2 offered a code of account 1
        assertEquals(LoginResponseData.ErrorCode.EC03,
                linkCode(device("F0E1D2C3B4A5968778695A4B3C2D1E0F", "00:1a:2b:3c:4d:5f"), "161803").data().getErrorCodeEnum());
    }

    @Test
    public void userAndPasswordBindADevice() throws Exception {
        LoginData.LoginDataWithUsrPsw withUsrPsw = new LoginData.LoginDataWithUsrPsw(
                device("99990000AAAABBBBCCCCDDDDEEEEFFFF", "00:1a:2b:00:00:02"));
        // The same object is reused: only the password changes between the wrong attempt and the
        // right one.
        withUsrPsw.setUserName("carlos");
        withUsrPsw.setPassword("wrong");
        EngineSupport.Reply<LoginResponseData> wrong = new EngineSupport.Reply<>();
        engine().postUsrPsw(withUsrPsw, wrong);
        assertEquals(401, wrong.await().response.code());

        withUsrPsw.setPassword("carlos-2024");
        EngineSupport.Reply<LoginResponseData> right = new EngineSupport.Reply<>();
        engine().postUsrPsw(withUsrPsw, right);
        assertEquals("OK", right.data().getStatus());
        // The bound object is itself LoginData, so it logs in directly and gets the location of
        // the account it was bound to.
        assertEquals("Boston,USA,lat=42.36,lon=-71.06", login(withUsrPsw).getLocation());
    }

    @Test
    public void securityCodeLetsTheDeviceIn() throws Exception {
        LoginData box = device("5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E", "00:1a:2b:3c:4d:60");
        // Before any code is sent the box is refused with EC15, which asks for a security code.
        assertEquals(LoginResponseData.ErrorCode.EC15, refusal(box).getErrorCodeEnum());
        LoginData.LoginDataWithSecurityCode withCode = new LoginData.LoginDataWithSecurityCode(box);
        withCode.setSecurityCode("1111");
        EngineSupport.Reply<LoginResponseData> wrong = new EngineSupport.Reply<>();
        engine().postSecurityCode(withCode, wrong);
        // A wrong code still gets a successful HTTP status, so data() passes; the refusal shows
        // only in the EC15 of the body.
        assertEquals(LoginResponseData.ErrorCode.EC15, wrong.data().getErrorCodeEnum());

        withCode.setSecurityCode("4711");
        EngineSupport.Reply<LoginResponseData> right = new EngineSupport.Reply<>();
        engine().postSecurityCode(withCode, right);
        assertEquals("OK", right.data().getStatus());
        assertNotNull(login(box).getLocation());
    }

    @Test
    public void debugAuthAndSessionHash() throws Exception {
        DebugAuth debugAuth = new DebugAuth();
        debugAuth.setSerialNumber("0000");
        // The synchronous form returns the raw body, whose text carries the EC10 of an unknown
        // serial.
        assertTrue(engine().debugAuth(debugAuth).string().contains("\"EC10\""));
        debugAuth.setSerialNumber(SERIAL_A);
        EngineSupport.Reply<okhttp3.ResponseBody> known = new EngineSupport.Reply<>();
        engine().debugAuth(debugAuth, known);
        // For a known serial the async form returns that device's account number.
        assertTrue(known.data().string().contains("\"accountNumber\":\"100001\""));

        // The session hash needs a session, so device A logs in first.
        login(device(SERIAL_A, MAC_A));
        EngineSupport.Reply<InfoHashDebug> hash = new EngineSupport.Reply<>();
        engine().getSessionHash(hash);
        assertNotNull(hash.data());
    }

    @Test
    public void redirectKeepsTheSessionAndReturnBaseUrlRestoresTheServer() throws Exception {
        login(device(SERIAL_A, MAC_A));
        // redirect returns true when it switches, and the working URL then ends with a slash.
        assertTrue(engine().redirect(app(), "https://mw.iptv-provider.example/wbs"));
        assertEquals("https://mw.iptv-provider.example/wbs/", engine().getWorkingUrl().toString());
        EngineSupport.Reply<UserAccount> account = new EngineSupport.Reply<>();
        engine().getAccount(account);
        // The same account answers after the switch, so the session survived the redirect.
        assertEquals("100001", account.data().getAccountNumber());

        // returnBaseUrl puts back the application's server URL, and the following account request
        // still runs in the same session.
        engine().returnBaseUrl(app());
        assertEquals(app().getServerUrl(), engine().getWorkingUrl().toString());
        assertEquals("mw.iptv-provider.example", engine().getWorkingHost());
        EngineSupport.Reply<UserAccount> again = new EngineSupport.Reply<>();
        engine().getAccount(again);
        assertEquals("100001", again.data().getAccountNumber());
    }
}
