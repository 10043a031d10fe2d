/*
 * Checks how a menu controller decides what a SendPanel's operation container shows and how it
 * passes menu clicks on to its callback. The panel reads its controllers when setControllers is
 * called. The container's first child shows whether the input panel or a menu panel is on screen.
 * The menu helper builds a one-item menu for the tests.
 */
package com.sankuai.xm.chatkit.panel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.MenuPanel;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xm.chatkit.widget.MenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultMenuControllerTest {

    /**
     * Builds a menu with a single item of the given name.
     */
    private static MenuLayout.Menu menu(String name) {
        MenuLayout.Menu menu = new MenuLayout.Menu();
        MenuLayout.Menu.MenuItem item = new MenuLayout.Menu.MenuItem();
        item.name = name;
        menu.addItem(item);
        return menu;
    }

    @Test
    public void aMenuShownByDefaultReplacesTheInputPanelOnceItArrives() {
        Context context = RuntimeEnvironment.getApplication();
        // With no menu yet, the controller has nothing to show, so the panel begins with its input
        // panel.
        DefaultMenuController controller = new DefaultMenuController(context, true, true, null);
        SendPanel panel = new SendPanel(context);
        panel.setControllers(new SendPanel.ControllerBuilder(context).setMenuController(controller).createControllers());

        assertTrue(panel.getOperationContainer().getChildAt(0) instanceof InputPanel);

        // Giving the controller a menu after the panel is set up must still swap the panel's first
        // child.
        controller.changeMenu(menu("服务"));

        assertTrue(panel.getOperationContainer().getChildAt(0) instanceof MenuPanel);
    }

    @Test
    public void withoutAMenuTheInputPanelStays() {
        Context context = RuntimeEnvironment.getApplication();
        SendPanel panel = new SendPanel(context);
        // A builder given no menu controller supplies its own, which must not ask to be shown by
        // default.
        panel.setControllers(new SendPanel.ControllerBuilder(context).createControllers());

        assertTrue(panel.getOperationContainer().getChildAt(0) instanceof InputPanel);
        assertFalse(panel.getControllers().menuController.defaultShow());
    }

    @Test
    public void clicksGoToTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        // The anonymous callback can only write through a final local, so a two-slot array records
        // the item click in slot 0 and the sub-item click in slot 1.
        final MenuLayout.Menu.MenuItem[] seen = new MenuLayout.Menu.MenuItem[2];
        DefaultMenuController controller = new DefaultMenuController(context, false, true, menu("a"))
                .setCallback(new DefaultMenuController.Callback() {
                    @Override
                    public void onMenuItemClicked(DefaultMenuController c, MenuLayout.Menu.MenuItem item) {
                        seen[0] = item;
                    }

                    @Override
                    public boolean onSubMenuItemClicked(DefaultMenuController c, MenuLayout.Menu.MenuItem parentItem, MenuLayout.Menu.MenuItem subItem) {
                        seen[1] = subItem;
                        // This true is what the controller must hand back at the sub-item
                        // assertion below.
                        return true;
                    }
                });
        MenuLayout.Menu.MenuItem item = controller.getMenu().items.get(0);
        MenuLayout.Menu.MenuItem sub = new MenuLayout.Menu.MenuItem();

        // The click is sent to the controller directly, with no view involved, to show that it
        // forwards the item it receives.
        controller.onMenuItemClicked(controller.getMenu(), item);

        assertSame(item, seen[0]);
        assertTrue(controller.onSubMenuItemClicked(controller.getMenu(), item, sub));
        assertSame(sub, seen[1]);
        // A controller built with only a context has no callback set here and reports the sub-item
        // click as not handled.
        assertEquals(false, new DefaultMenuController(context).onSubMenuItemClicked(null, item, sub));
    }
}
