/*
 * Checks that VCardController answers a card query from the local card store when a matching card
 * is already saved. The card is written through CommonDBProxy first, then queried by the same id
 * and type.
 */
package com.sankuai.xm.ui.controller.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.ui.controller.db.CommonDBProxy;
import com.sankuai.xm.ui.entity.UIInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VCardControllerTest {

    @Test
    public void cachedCardIsAnsweredAtOnceWithoutARequest() {
        CommonDBProxy.getInstance().init(RuntimeEnvironment.getApplication());
        UIInfo stored = new UIInfo();
        stored.infoId = 9;
        stored.type = UIInfo.TYPE_IM_GROUP;
        stored.name = "Team";
        CommonDBProxy.getInstance().getVCardDBProxy().addOrUpdate(stored);

        // One-element arrays let the anonymous callback store its result in locals that must be
        // effectively final.
        final UIInfo[] answer = new UIInfo[1];
        final String[] failure = new String[1];
        // The asserts follow straight after this call with no waiting, so the callback must run
        // before queryUIInfo returns.
        VCardController.getInstance().queryUIInfo((short) 0, 9, UIInfo.TYPE_IM_GROUP, new Callback<UIInfo>() {
            @Override
            public void onSuccess(UIInfo content) {
                answer[0] = content;
            }

            @Override
            public void onFailure(int code, String message) {
                failure[0] = message;
            }
        });

        assertEquals("Team", answer[0].name);
        assertEquals(9, answer[0].infoId);
        // No failure may be reported alongside the stored answer.
        assertNull(failure[0]);
    }
}
