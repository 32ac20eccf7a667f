/*
 * Robolectric tests of EventBus delivery by method name: onEvent subscribers run on the thread
 * that posts, onEventMainThread subscribers are queued to the main looper, and unregister drops a
 * queued main-thread call. Both subscribers record the thread and one value of each event; events
 * are posted from a worker thread that is joined before asserting, and tearDown unregisters both
 * from the shared default bus so no subscriber carries over into the next test.
 */
package com.luy.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class PostingThreadSubscriber {
        final List<Thread> threads = new ArrayList<Thread>();
        final List<EventEnum> ids = new ArrayList<EventEnum>();

        public void onEvent(Event event) {
            threads.add(Thread.currentThread());
            ids.add(event.id);
        }
    }

    public static class MainThreadSubscriber {
        final List<Thread> threads = new ArrayList<Thread>();
        final List<Object> phones = new ArrayList<Object>();

        public void onEventMainThread(Event event) {
            threads.add(Thread.currentThread());
            phones.add(event.params.get("phone"));
        }
    }

    private final PostingThreadSubscriber posting = new PostingThreadSubscriber();
    private final MainThreadSubscriber main = new MainThreadSubscriber();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(posting);
        EventBus.getDefault().unregister(main);
    }

    private Thread postFromWorker(final Event event) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
        worker.start();
        // Joining makes the posting-thread delivery finish before the asserts; the main-thread
        // delivery stays queued because the main looper runs only when idled.
        worker.join();
        return worker;
    }

    @Test
    public void onEventRunsOnThePostingThreadAndOnEventMainThreadOnTheMainLooper() throws Exception {
        EventBus.getDefault().register(posting);
        EventBus.getDefault().register(main);
        Event event = Event.CreateEvent(EventEnum.VIEW_PHONE_REGIN_SECURITY_CODE);
        event.params.put("phone", "13800000000");

        Thread worker = postFromWorker(event);

        assertEquals(1, posting.threads.size());
        assertSame(worker, posting.threads.get(0));
        assertEquals(EventEnum.VIEW_PHONE_REGIN_SECURITY_CODE, posting.ids.get(0));
        assertTrue("main-thread delivery waits for the main looper", main.threads.isEmpty());

        // Runs the queued main-thread delivery on the main thread, which is the thread the
        // subscriber must record.
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.threads.size());
        assertSame(Looper.getMainLooper().getThread(), main.threads.get(0));
        assertEquals("13800000000", main.phones.get(0));
    }

    @Test
    public void unregisterStopsDeliveryIncludingAMainThreadCallAlreadyQueued() throws Exception {
        EventBus.getDefault().register(posting);
        EventBus.getDefault().register(main);
        postFromWorker(Event.CreateEvent(EventEnum.VIEW_LOGIN));

        // The worker's post queued a main-thread call that has not run yet; unregistering before
        // idling must cancel it.
        EventBus.getDefault().unregister(main);
        EventBus.getDefault().unregister(posting);
        ShadowLooper.idleMainLooper();
        // Posted after both unregisters, this event must reach neither subscriber, so posting
        // keeps only its one earlier id.
        EventBus.getDefault().post(Event.CreateEvent(EventEnum.VIEW_LOGIN));

        assertEquals(1, posting.ids.size());
        assertTrue(main.threads.isEmpty());
    }
}
