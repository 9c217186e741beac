/*
 * Drives the FeedBack activity under Robolectric while a MockWebServer, set as the HTTP proxy,
 * receives whatever the app sends. Each test launches the activity through the package's launcher
 * intent, types text, clicks the send button and waits for a toast. It then checks the toast text
 * and how many requests reached the server. After every test the server stops, and the teardown
 * waits until no thread runs code from FeedBack's nested classes, so background sends cannot spill
 * into the next test.
 */
package com.example.huangjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and its queued
     * responses and request counts never carry over.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointAppAtServer() throws Exception {
        server.start();
        // Routing through the proxy lets the app keep its absolute feedback.example URL; the
        // request line checked in the send test shows that full URL arriving here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServerAndSeeThreadsEnd() throws Exception {
        server.shutdown();
        // The fixed four-second sleep plus up to 50 polls of 100 ms give background work up to
        // nine seconds to end before the assertion fails.
        SystemClock.sleep(4000);
        for (int i = 0; i < 50 && looping(); i++) {
            Thread.sleep(100);
        }
        assertFalse(looping());
    }

    private static FeedBack start() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.huangjintong");
        // Fails early if the launcher entry resolves to some activity other than FeedBack.
        assertEquals(FeedBack.class.getName(), start.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are ready.
        return Robolectric.buildActivity(FeedBack.class, start).setup().get();
    }

    private static void submit(FeedBack activity, String text, String toast) throws Exception {
        // Clearing old toasts first keeps a toast from an earlier submit from satisfying the wait
        // below.
        ShadowToast.reset();
        activity.<EditText>findViewById(R.id.editTextTextPersonName).setText(text);
        activity.findViewById(R.id.button2).performClick();
        // Polls up to 100 times at 100 ms, ten seconds in all, for the toast the background send
        // posts.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static boolean looping() {
        // Matches any thread whose stack has a frame from a class nested in FeedBack, whose names
        // contain FeedBack$.
        return Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("FeedBack$"));
    }

    @Test
    public void launcherOpensFeedBackAndBackArrowClosesIt() {
        FeedBack activity = start();
        assertNotNull(activity.findViewById(R.id.editTextTextPersonName));
        assertNotNull(activity.findViewById(R.id.button2));
        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton child; clicking it should finish
            // the activity.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsSentAtMostOnceAnHour() throws Exception {
        server.enqueue(new MockResponse());
        FeedBack activity = start();
        submit(activity, "crash", "反馈成功,我们会尽快解决");
        RecordedRequest request = server.takeRequest();
        assertEquals("POST http://feedback.example/public/index.php/savefeedback HTTP/1.1", request.getRequestLine());
        assertTrue(request.getBody().readUtf8().matches(
                "width=\\d+&height=\\d+&pinpei=.+&xinghao=.+&androidbanben=.+&dpi=\\d+&content=crash"));

        // A second send right after a success is refused without a request, so the count stays at
        // one.
        submit(activity, "crash", "每次提交需间隔一小时");
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        // Whitespace-only text counts as empty and is rejected before any request is made.
        submit(start(), "  ", "反馈内容不能为空");
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void failedSendMayBeRepeatedAtOnce() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        FeedBack activity = start();
        // Port 1 makes the proxy unreachable, so this send fails without reaching the server and
        // uses none of the queued responses.
        System.setProperty("http.proxyPort", "1");
        submit(activity, "crash", "反馈失败");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // This send gets the queued 500 and fails too; the next gets the plain 200 and succeeds,
        // so failures do not start the hourly lock, giving two requests in total.
        submit(activity, "crash", "反馈失败");
        submit(activity, "crash", "反馈成功,我们会尽快解决");
        assertEquals(2, server.getRequestCount());
    }
}
