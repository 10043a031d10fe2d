/*
 * Checks the VCardDBProxy card store: saved cards read back with their fields, cards are keyed by
 * id together with type, and a second write for the same key replaces the first. setUp starts
 * CommonDBProxy before each test and takes its card proxy from it.
 */
package com.sankuai.xm.ui.controller.vcard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sankuai.xm.ui.controller.db.CommonDBProxy;
import com.sankuai.xm.ui.entity.UIInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VCardDBProxyTest {

    private VCardDBProxy mProxy;

    @Before
    public void setUp() {
        CommonDBProxy.getInstance().init(RuntimeEnvironment.getApplication());
        mProxy = CommonDBProxy.getInstance().getVCardDBProxy();
    }

    /**
     * Fills the name, avatar url, cid and menu_feature, so a read-back can check that each column
     * was stored, not just the key.
     */
    private static UIInfo info(long id, short type, String name) {
        UIInfo info = new UIInfo();
        info.infoId = id;
        info.type = type;
        info.name = name;
        info.avatarUrl = "http://img.example/" + id;
        info.cid = 7;
        info.menu_feature = 1;
        return info;
    }

    @Test
    public void storedCardIsReadBack() {
        // Each test uses its own id (42, 43, 44), so cards left by another test cannot match its
        // lookups.
        mProxy.addOrUpdate(info(42, UIInfo.TYPE_IM_PEER, "Ann"));

        UIInfo read = mProxy.get(42, UIInfo.TYPE_IM_PEER);
        assertEquals("Ann", read.name);
        assertEquals("http://img.example/42", read.avatarUrl);
        assertEquals(7, read.cid);
        assertEquals(1, read.menu_feature);
    }

    @Test
    public void sameIdOfAnotherTypeIsAnotherCard() {
        mProxy.addOrUpdate(info(43, UIInfo.TYPE_IM_PEER, "Bob"));

        // Id 43 is stored only as a peer card, so the group lookup must miss.
        assertNull(mProxy.get(43, UIInfo.TYPE_IM_GROUP));
    }

    @Test
    public void secondWriteReplacesTheCard() {
        mProxy.addOrUpdate(info(44, UIInfo.TYPE_PUB, "old"));
        // Same id and type as the line above, so the card must hold only the later name.
        mProxy.addOrUpdate(info(44, UIInfo.TYPE_PUB, "new"));

        assertEquals("new", mProxy.get(44, UIInfo.TYPE_PUB).name);
    }
}
