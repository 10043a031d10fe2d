/*
 * Checks that GroupController turns group notices into calls on registered
 * OnGroupStatusChangeListener instances and stops calling a listener once it is removed.
 * GroupController is a singleton, so tearDown removes the listener to keep it from hearing later
 * tests.
 */
package com.sankuai.xm.ui.controller.group;

import static org.junit.Assert.assertEquals;

import com.sankuai.xm.im.notice.bean.IMNotice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupControllerTest {

    /**
     * JUnit makes a new test instance per method, so this list starts empty in each test.
     */
    private final List<Long> mChangedGroups = new ArrayList<>();
    private final OnGroupStatusChangeListener mListener = new OnGroupStatusChangeListener() {
        @Override
        public void onGroupStatusChange(long gid) {
            mChangedGroups.add(gid);
        }
    };

    @After
    public void tearDown() {
        GroupController.getInstance().unregisterGSChangeListener(mListener);
    }

    /**
     * Builds a notice with just a category and a target uid; category 2 is the group case in these
     * tests, and the group id is carried as toUid.
     */
    private static IMNotice notice(int category, long toUid) {
        IMNotice notice = new IMNotice();
        notice.setCategory(category);
        notice.setToUid(toUid);
        return notice;
    }

    @Test
    public void groupNoticesReportTheirGroup() {
        GroupController.getInstance().registerGSChangeListener(mListener);
        // Registering twice still notifies once.
        GroupController.getInstance().registerGSChangeListener(mListener);

        // The category 1 notice between the two group notices must be skipped, and the two group
        // ids must arrive in their original order.
        GroupController.getInstance().onReceived(Arrays.asList(notice(2, 100), notice(1, 5), notice(2, 200)));

        // Each id appears once even though the listener was registered twice.
        assertEquals(Arrays.asList(100L, 200L), mChangedGroups);
    }

    @Test
    public void unregisteredListenerHearsNothing() {
        GroupController.getInstance().registerGSChangeListener(mListener);
        GroupController.getInstance().unregisterGSChangeListener(mListener);

        GroupController.getInstance().onReceived(Arrays.asList(notice(2, 100)));

        assertEquals(0, mChangedGroups.size());
    }
}
