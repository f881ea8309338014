/*
 * Drives FaqApi against a local MockWebServer, which the app reaches through the
 * healthcloud.server system property, and records the callbacks of one request in a Recorder. Each
 * test queues one JSON answer, starts a request, and pumps the main looper until onFinish has run.
 * The tests check that a code-0 answer is parsed into FaqListResponse and that a non-zero code
 * becomes an ApiException carrying the server's msg. They also check that the token-expired code
 * is posted on the EventBus as well, and that a shut-down server also ends in an ApiException.
 */
package com.belvalin.hs.healthcloud.patient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.FaqListResponse;
import de.greenrobot.event.EventBus;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request chain (HttpClient, SignedWeatherRequest, RequestCallback) through a real API class. */
@RunWith(RobolectricTestRunner.class)
public class RequestChainTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets its own port and an empty
     * queue of answers.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The property's value from before the test, put back in tearDown.
     */
    private String previousServer;

    /**
     * Keeps what each callback delivered; finished is the flag await polls, and the other fields
     * are read only after it is set.
     */
    static class Recorder extends RequestCallback<FaqListResponse> {
        FaqListResponse data;
        Exception error;
        boolean started;
        boolean finished;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onSuccess(FaqListResponse data) {
            this.data = data;
        }

        @Override
        public void onFailure(Exception e) {
            error = e;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * While registered on the default EventBus, onEvent is called with each posted
     * TokenExpiredEvent, and the last one is kept.
     */
    public static class TokenListener {
        TokenExpiredEvent event;

        public void onEvent(TokenExpiredEvent event) {
            this.event = event;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app's own start-up requests (BaseApp's config fetch) may reach this server too: they
        // get a 404 and leave the queued answers to the FAQ requests under test.
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only FAQ paths take the queued answers, in order; every other path gets a 404
                // without using one up.
                return request.getPath().contains("/faq/") ? super.dispatch(request) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        previousServer = System.getProperty("healthcloud.server");
        // server.url("/") needs the port chosen by start(), so the property can only be set after
        // start.
        System.setProperty("healthcloud.server", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("healthcloud.server", previousServer);
        server.shutdown();
    }

    /**
     * Polls for up to five seconds: each pass runs the tasks queued on the main looper, so
     * callbacks posted there can run, then sleeps 10 ms to give the network thread time.
     */
    private static void await(Recorder callback) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!callback.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with this message if onFinish has not run before the deadline.
        assertTrue("callback finished", callback.finished);
    }

    @Test
    public void successIsParsedIntoTheCallbacksType() throws Exception {
        // A code-0 envelope whose data holds one FAQ item and the more flag.
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"content\":[{\"id\":\"7\",\"ask_content\":\"头疼\"}],\"more\":true}}"));
        Recorder callback = new Recorder();
        new FaqApi().getFaqListByFlag(2, callback);
        await(callback);

        // Start-up requests may reach the server first, so requests are taken one by one until the
        // FAQ one.
        RecordedRequest request = server.takeRequest();
        while (!request.getPath().contains("/faq/")) {
            request = server.takeRequest();
        }
        assertEquals("GET", request.getMethod());
        // The flag argument 2 becomes the flag query parameter under the service's path prefix.
        assertEquals("/neohealthcloud-user/api/faq/list?flag=2", request.getPath());
        assertTrue(callback.started);
        assertNotNull(callback.data);
        assertTrue(callback.data.more);
        assertEquals("头疼", callback.data.getList().get(0).ask_content);
    }

    @Test
    public void apiErrorReachesOnFailureWithTheServersMessage() throws Exception {
        // A non-zero code with a msg; that msg is expected as the exception's message.
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"msg\":\"服务器繁忙\",\"data\":null}"));
        Recorder callback = new Recorder();
        new FaqApi().getAllFaqs(callback);
        await(callback);
        assertTrue(callback.error instanceof ApiException);
        assertEquals("服务器繁忙", callback.error.getMessage());
    }

    @Test
    public void expiredTokenIsPostedAsAnEvent() throws Exception {
        TokenListener listener = new TokenListener();
        EventBus.getDefault().register(listener);
        try {
            server.enqueue(new MockResponse().setBody(
                    "{\"code\":" + HttpClient.CODE_TOKEN_EXPIRED + ",\"msg\":\"登录已过期\",\"data\":null}"));
            Recorder callback = new Recorder();
            new FaqApi().getAllFaqs(callback);
            await(callback);
            assertNotNull(listener.event);
            // Besides the event, the request itself still fails.
            assertNotNull(callback.error);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void networkFailureReachesOnFailure() throws Exception {
        // Shutting the server down first makes the connection fail with no HTTP answer at all.
        server.shutdown();
        Recorder callback = new Recorder();
        new FaqApi().getAllFaqs(callback);
        await(callback);
        // Transport failures are expected in the same ApiException type as server errors.
        assertTrue(callback.error instanceof ApiException);
    }
}
