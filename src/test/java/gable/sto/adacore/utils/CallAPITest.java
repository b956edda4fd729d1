package gable.sto.adacore.utils;

import android.content.Context;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;

import gable.sto.adacore.callback.*;
import gable.sto.adacore.dao.ADARoomDatabase;
import gable.sto.adacore.db.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
/**
 * CallAPI's rules: the login is stored and cleared, replies' error cases reach the error
 * callback, listeners run on the main thread, and cached lists come before fresh ones.
 */
public class CallAPITest {
    MockWebServer server;
    Context ctx;
    CallAPI api;

    @Before public void setUp() throws Exception {
        server = new MockWebServer(); server.start();
        System.setProperty("ada.server", "http://127.0.0.1:" + server.getPort());
        ctx = RuntimeEnvironment.getApplication();
        api = new CallAPI(ctx, "dev1", null, ADALanguage.THAI);
    }
    @After public void tearDown() throws Exception { server.shutdown(); }

    <T> T bg(java.util.concurrent.Callable<T> c) throws Exception { return java.util.concurrent.Executors.newSingleThreadExecutor().submit(c).get(); }
    void await(AtomicReference<?> ref) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertNotNull("callback not called", ref.get());
    }

    @Test public void loginStoresAndLogoutClears() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":true,\"data\":{\"user\":{\"id\":1,\"usid\":\"JOHN\",\"user_group\":\"ACME\",\"user_name\":\"John\",\"login\":0},\"theme\":{\"code\":\"ACME\",\"bg_color\":\"#112233\"}}}"));
        final AtomicReference<Object> got = new AtomicReference<>();
        api.loginWithUser("JOHN", "pw", "ACME", new ADAUserListener() {
            public void onSuccess(ADAUser user) { got.set(Looper.myLooper() == Looper.getMainLooper() ? user : "wrong thread"); }
            public void onException(Exception e) { got.set(e); }
        });
        await(got);
        assertTrue(String.valueOf(got.get()), got.get() instanceof ADAUser);
        RecordedRequest r = server.takeRequest();
        assertEquals("/ada-saas/rest/user/signin", r.getPath());
        assertEquals("", r.getHeader("ada-client"));
        assertEquals("dev1", r.getHeader("udid"));
        assertEquals("th", r.getHeader("ada-language"));
        ADARoomDatabase db = ADARoomDatabase.getDatabase(ctx);
        ADAUser u = bg(() -> db.adaUserDao().getADAUser());
        assertEquals(1, u.login); assertEquals("JOHN", u.usid);
        assertEquals("#112233", bg(() -> db.adaUserThemeDao().getTheme("ACME").bgColor));
        assertEquals("ACME", ctx.getSharedPreferences("ada_preference", 0).getString("ada-client", null));
        assertEquals("pw", ctx.getSharedPreferences("ada_preference", 0).getString("ada-password", null));

        // personal data for logged-in user, 401
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"result\":false,\"message\":\"Unauthorized\"}"));
        final AtomicReference<Object> pd = new AtomicReference<>();
        api.getPersonalData(new ADAPersonalDataListener() {
            public void onSuccess(ADAContactUser c) { pd.set(c == null ? "null" : c); }
            public void onException(Exception e) { pd.set(e); }
        });
        await(pd);
        assertEquals("HTTP 401: Unauthorized", ((Exception) pd.get()).getMessage());
        r = server.takeRequest();
        assertEquals("/ada-saas/rest/user/profile-new/ACME/JOHN", r.getPath());
        assertEquals("ACME", r.getHeader("ada-client"));

        // logout with a server error still succeeds and clears
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        final AtomicReference<Object> lo = new AtomicReference<>();
        api.logout(new SuccessListener() {
            public void onSuccess() { lo.set("ok"); }
            public void onException(Exception e) { lo.set(e); }
        });
        await(lo);
        assertEquals("ok", lo.get());
        assertEquals("/ada-saas/rest/msg-member/signout/dev1/JOHN/ACME", server.takeRequest().getPath());
        assertNull(bg(() -> db.adaUserDao().getADAUser()));
        assertNull(ctx.getSharedPreferences("ada_preference", 0).getString("ada-client", null));

        // logout with nobody logged in: no request, success
        final AtomicReference<Object> lo2 = new AtomicReference<>();
        api.logout(new SuccessListener() {
            public void onSuccess() { lo2.set("ok"); }
            public void onException(Exception e) { lo2.set(e); }
        });
        await(lo2);
        assertEquals("ok", lo2.get());
        assertEquals(3, server.getRequestCount());
    }

    @Test public void errorRepliesAndCache() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":false,\"message\":\"Invalid username or password\"}"));
        final AtomicReference<Object> got = new AtomicReference<>();
        api.loginWithUser("X", "y", "ACME", new ADAUserListener() {
            public void onSuccess(ADAUser user) { got.set(user); }
            public void onException(Exception e) { got.set(e); }
        });
        await(got);
        assertEquals("Invalid username or password", ((Exception) got.get()).getMessage());

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setBody("{\"result\":true,\"data\":[{\"id\":" + (i + 1) + ",\"type\":\"chat\"}]}"));
            final AtomicReference<Object> done = new AtomicReference<>();
            api.getMainFeature(new ADAFeatureListener() {
                public void onSuccess(List<ADAFeature> l) { events.add("success" + l.get(0).id); done.set(l); }
                public void onCache(List<ADAFeature> l) { events.add("cache" + l.get(0).id); }
                public void onException(Exception e) { done.set(e); }
            });
            await(done);
        }
        assertEquals(Arrays.asList("success1", "cache1", "success2"), events);

        server.enqueue(new MockResponse().setBody("{\"result\":true,\"data\":null}"));
        final AtomicReference<Object> g = new AtomicReference<>();
        api.getClientWithUser("nowhere.example", new ADAUserGroupListener() {
            public void onSuccess(String c) { g.set(c == null ? "NULL" : c); }
            public void onException(Exception e) { g.set(e); }
        });
        await(g);
        assertEquals("NULL", g.get());
        server.takeRequest(); server.takeRequest(); server.takeRequest();
        assertEquals("/ada-saas/rest/user/get-group-by-user?user=nowhere.example", server.takeRequest().getPath());
    }
}
