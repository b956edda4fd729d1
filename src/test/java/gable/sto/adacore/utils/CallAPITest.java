package gable.sto.adacore.utils;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import gable.sto.adacore.callback.*;
import gable.sto.adacore.db.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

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
 * CallAPI's rules: replies' error cases reach the error callback, and cached lists come before
 * fresh ones.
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

    void await(AtomicReference<?> ref) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertNotNull("callback not called", ref.get());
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
