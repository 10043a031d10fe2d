/*
 * Checks that a plugins controller reports clicks on real plugins to its callback and ignores
 * positions that hold no plugin once the panel has padded the list.
 */
package com.sankuai.xm.chatkit.panel.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xm.chatkit.panel.entity.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultPluginsControllerTest {

    @Test
    public void clicksOnPluginsAreReportedButNotOnBlankCells() {
        Context context = RuntimeEnvironment.getApplication();
        List<Plugin> plugins = new ArrayList<>();
        // Nine plugins are one more than a page of 8, which forces a second, mostly blank page.
        for (int i = 0; i < 9; i++) {
            plugins.add(new Plugin("插件" + i, android.R.drawable.ic_menu_add));
        }
        final List<Integer> clicked = new ArrayList<>();
        DefaultPluginsController controller = new DefaultPluginsController(context, plugins)
                .setCallback(new DefaultPluginsController.Callback() {
                    @Override
                    public void onPluginClicked(DefaultPluginsController c, int position) {
                        // Records each reported position, so the test can count how many clicks
                        // got through.
                        clicked.add(position);
                    }
                });
        SendPanel panel = new SendPanel(context);
        panel.setControllers(new SendPanel.ControllerBuilder(context).setPluginsController(controller).createControllers());
        // Opening the panel pads the 9 plugins with blank cells to two full pages of 8.
        panel.openPlugins();

        // Position 8 is the ninth plugin, 12 is a blank cell on the second page, and 16 is past
        // the last index of 15; only the first is reported.
        controller.onPluginClicked(8);
        controller.onPluginClicked(12);
        controller.onPluginClicked(16);

        // The list grows to 16, two full pages of 8.
        assertEquals(16, controller.getPluginList().size());
        assertEquals(1, clicked.size());
        assertEquals(8, (int) clicked.get(0));
    }
}
