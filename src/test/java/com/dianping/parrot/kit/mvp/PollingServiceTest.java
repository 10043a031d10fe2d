/*
 * Drives PollingService's timer with a proxy IChatPresenter that counts pullNewMessage calls, and
 * moves the main looper's clock forward instead of waiting in real time. The tests show that a
 * timer fires once after its seconds, a non-positive value falls back to
 * PollingService.pollingTime, a second timer replaces the first, and stopping cancels a pending
 * pull. tearDown stops polling so a timer armed by one test cannot fire during the next.
 */
package com.dianping.parrot.kit.mvp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat's timed pulls: one pull per armed timer, a new timer replaces the old, stop cancels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PollingServiceTest {

    private Context context;
    /**
     * JUnit builds a new test instance for each test method, so the count starts at zero in every
     * test.
     */
    private final AtomicInteger pulls = new AtomicInteger();
    private IChatPresenter presenter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A dynamic proxy routes every IChatPresenter call to one handler that returns null and
        // counts only pullNewMessage.
        presenter = (IChatPresenter) Proxy.newProxyInstance(IChatPresenter.class.getClassLoader(),
                new Class[]{IChatPresenter.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("pullNewMessage".equals(method.getName())) {
                            pulls.incrementAndGet();
                        }
                        return null;
                    }
                });
    }

    @After
    public void tearDown() {
        PollingService.stopPullMessagePolling(context);
    }

    private void advance(int seconds) {
        // idleFor advances the looper's clock and runs whatever became due, so the seconds pass
        // without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void pullsOnceAfterTheGivenSeconds() {
        PollingService.setPullMessagePollingTime(context, new WeakReference<>(presenter), 3);
        // At 2 of 3 seconds nothing has fired; the third second gives one pull, and 10 more give
        // none, so the timer does not repeat.
        advance(2);
        assertEquals(0, pulls.get());
        advance(1);
        assertEquals(1, pulls.get());
        advance(10);
        assertEquals(1, pulls.get());
    }

    @Test
    public void nonPositiveSecondsUseTheDefault() {
        PollingService.setPullMessagePollingTime(context, new WeakReference<>(presenter), 0);
        // One second short of the default nothing fires, and the next second fires it.
        advance(PollingService.pollingTime - 1);
        assertEquals(0, pulls.get());
        advance(1);
        assertEquals(1, pulls.get());
    }

    @Test
    public void newTimerReplacesTheOld() {
        PollingService.setPullMessagePollingTime(context, new WeakReference<>(presenter), 2);
        PollingService.setPullMessagePollingTime(context, new WeakReference<>(presenter), 6);
        // Had the 2-second timer survived, 3 seconds would already give a pull; none comes, and
        // the 6-second timer fires at 6.
        advance(3);
        assertEquals(0, pulls.get());
        advance(3);
        assertEquals(1, pulls.get());
    }

    @Test
    public void stopCancelsThePendingPull() {
        PollingService.setPullMessagePollingTime(context, new WeakReference<>(presenter), 2);
        PollingService.stopPullMessagePolling(context);
        advance(5);
        assertEquals(0, pulls.get());
    }
}
