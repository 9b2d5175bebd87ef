/*
 * Checks NetWebManager's signed requests against the local test server: where it points, that
 * answers come back on the main thread, and how it handles a rejected device token. request()
 * records each answer and the thread that delivered it, then waits until at least one has arrived,
 * so tests read answers right after it returns.
 */
package com.velbelio.webUtil;

import android.os.Looper;

import com.velbelio.AppTestBase;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NetWebManagerTest extends AppTestBase {

    /**
     * Filled by the callback; JUnit makes a new test instance per test, so answers never carry
     * over.
     */
    private final List<ApiResponse> answers = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    private void request(String path) {
        NetWebManager.getInstance().request(path, null, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                answers.add(response);
                threads.add(Thread.currentThread());
            }
        });
        idleUntil(() -> !answers.isEmpty(), 10000);
    }

    @Test
    public void applicationIsTheManifestsAndPointsAtTheStandIn() {
        assertTrue(app() instanceof LCApplication);
        assertEquals("http://127.0.0.1:" + server.port + "/", NetWebManager.baseUrl);
    }

    @Test
    public void signedRequestIsAnsweredOnTheMainThread() {
        request("home/appUpdate");
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).error.code);
        // The callback must run on the main looper's thread, so UI code can use the answer
        // directly.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertNotEquals("", GlobalSettings.getInstance().getString(AntiSpam.DEVICE_TOKEN, ""));
    }

    @Test
    public void rejectedSignIsRetriedOnceWithAFreshToken() {
        // A stale token makes the first signed call fail; the manager takes a fresh token and
        // repeats the call once, so the test still sees code 0.
        GlobalSettings.getInstance().putString(AntiSpam.DEVICE_TOKEN, "stale");
        request("home/appUpdate");
        assertEquals(0, answers.get(0).error.code);
        assertNotEquals("stale", GlobalSettings.getInstance().getString(AntiSpam.DEVICE_TOKEN, ""));
    }

    @Test
    public void secondRejectionReachesTheCallback() {
        long ttl = server.store.deviceTokenTtl;
        // A TTL of -1 makes the renewed token fail too; exactly one answer with error 42000 shows
        // the retry happens once, not in a loop. The old TTL is restored in finally because the
        // store is shared.
        server.store.deviceTokenTtl = -1;
        try {
            request("home/appUpdate");
        } finally {
            server.store.deviceTokenTtl = ttl;
        }
        assertEquals(1, answers.size());
        assertEquals(42000, answers.get(0).error.code);
    }
}
