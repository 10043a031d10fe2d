/*
 * Tests the message store reached through the DBProxy singleton: rows are written with addOrUpdate
 * and read back per category, per session, by read state and by time. setUp starts DBProxy before
 * each test, then takes its message proxy, so every test reads and writes through the same
 * storage. Each test uses its own chat id (7 to 12), so rows left by another test cannot change
 * its counts.
 */
package com.sankuai.xm.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.session.SessionId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDBProxyTest {

    private MessageDBProxy mProxy;

    @Before
    public void setUp() {
        // init must run before getMessageDBProxy so the returned proxy is bound to the test
        // application.
        DBProxy.getInstance().init(RuntimeEnvironment.getApplication(), 42);
        mProxy = DBProxy.getInstance().getMessageDBProxy();
    }

    /**
     * Builds a row whose sts equals cts, and whose content is "hello " plus the uuid, so a
     * read-back row can be matched to its write by content alone.
     */
    private static DBMessage message(String uuid, int category, long chatId, long fromUid, long cts, int status) {
        DBMessage message = new DBMessage();
        message.setMsgUuid(uuid);
        message.setCategory(category);
        message.setChatId(chatId);
        message.setPeerAppId((short) 1);
        message.setFromUid(fromUid);
        message.setMsgType(1);
        message.setContent("hello " + uuid);
        message.setCts(cts);
        message.setSts(cts);
        message.setMsgStatus(status);
        return message;
    }

    private static SessionId session(int category, long chatId) {
        return SessionId.obtain(chatId, 0L, category, (short) 1, (short) 0);
    }

    @Test
    public void eachCategoryHasItsOwnTable() {
        // The same chat id 7 is stored once in category 1 and once in category 2, so only the
        // category separates the two rows.
        assertNotNull(mProxy.addOrUpdate(message("p1", 1, 7, 7, 100, 7)));
        assertNotNull(mProxy.addOrUpdate(message("g1", 2, 7, 7, 100, 7)));
        // The reads below run after reset(), so the rows are expected to come back from what
        // addOrUpdate stored.
        mProxy.reset();

        DBMessage peer = mProxy.get(1, "p1", true);
        assertNotNull(peer);
        assertEquals("hello p1", peer.getContent());
        // A uuid lookup is scoped to its category: "p1" exists only under 1, so asking category 2
        // must give null.
        assertNull(mProxy.get(2, "p1", true));
        assertNull(mProxy.get(1, "g1", true));
        assertEquals(1, mProxy.getMessages(session(2, 7), 0, 0).size());
    }

    @Test
    public void storingAUuidAgainReplacesItsRow() {
        mProxy.addOrUpdate(message("m1", 1, 8, 8, 100, 7));
        // Same uuid and session as the line above, with status 9 instead of 7; the reader must see
        // one row carrying the later status.
        mProxy.addOrUpdate(message("m1", 1, 8, 8, 100, 9));
        mProxy.reset();

        List<DBMessage> list = mProxy.getMessages(session(1, 8), 0, 0);
        assertEquals(1, list.size());
        assertEquals(9, list.get(0).getMsgStatus());
    }

    @Test
    public void readStampMarksOnlyOlderReceivedMessagesOfTheSession() {
        mProxy.addOrUpdate(message("a", 1, 9, 9, 100, 7));
        mProxy.addOrUpdate(message("b", 1, 9, 9, 200, 7));
        mProxy.addOrUpdate(message("other", 1, 10, 10, 100, 7));
        // Status 7 counts as unread, so both rows of chat 9 count and the chat 10 row does not.
        assertEquals(2, mProxy.calculateUnread(session(1, 9)));

        // With stamp 150, "a" (cts 100) is older and becomes status 9, while "b" (cts 200) stays
        // unread, leaving a count of 1.
        mProxy.updateSessionReadStatusByCts(session(1, 9), 150);
        assertEquals(1, mProxy.calculateUnread(session(1, 9)));
        assertEquals(9, mProxy.get(1, "a", true).getMsgStatus());
        assertEquals(1, mProxy.calculateUnread(session(1, 10)));

        // The overload without a stamp marks every remaining unread row of the session, so the
        // count drops to 0.
        mProxy.updateSessionReadStatusByCts(session(1, 9));
        assertEquals(0, mProxy.calculateUnread(session(1, 9)));
    }

    @Test
    public void messagesComeNewestFirstBeforeTheStamp() {
        mProxy.addOrUpdate(message("x1", 1, 11, 11, 100, 7));
        mProxy.addOrUpdate(message("x2", 1, 11, 11, 200, 7));
        mProxy.addOrUpdate(message("x3", 1, 11, 11, 300, 7));

        // The stamp is exclusive: x3 has cts 300 and is left out, leaving x2 and x1, with the
        // newer x2 first.
        List<DBMessage> list = mProxy.getMessages(session(1, 11), 300, 0);
        assertEquals(2, list.size());
        assertEquals("x2", list.get(0).getMsgUuid());
        // A stamp of 0 sets no upper bound and a limit of 1 keeps only the newest row, x3.
        assertEquals(1, mProxy.getMessages(session(1, 11), 0, 1).size());
        assertEquals("x3", mProxy.getMessages(session(1, 11), 0, 1).get(0).getMsgUuid());
    }

    @Test
    public void storedSessionsAreReadBackWithoutTheMemoryCache() {
        SessionDBProxy sessions = DBProxy.getInstance().getSessionDBProxy();
        DBSession session = new DBSession();
        // The key is written by hand here as the category and chat id joined by an underscore.
        session.setKey("1_12");
        session.setMsgUuid("s1");
        session.setCategory(1);
        session.setChatId(12);
        // Both calls here pass null as their callback.
        sessions.saveDBSession(session, null);

        List<DBSession> all = sessions.getAllDBSession(null);
        assertNotNull(all);
        assertEquals(1, all.size());
        assertEquals("1_12", all.get(0).getKey());
    }
}
