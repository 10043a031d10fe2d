/*
 * Checks how a SendPanel, driven by clicks on its input panel's buttons, switches the extra area
 * between plugins, voice and smileys. Each test checks the input panel's state, whether the extra
 * area is shown, and the area's layout height. Plugins and smileys both open the area at 210 dp,
 * and switching to voice collapses it to zero height.
 */
package com.sankuai.xm.chatkit.panel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xm.chatkit.panel.entity.Plugin;
import com.sankuai.xm.chatkit.util.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultPanelSwitchControllerTest {

    @Test
    public void pluginsOpenAtTheDefaultHeightAndCloseToNothing() {
        Context context = RuntimeEnvironment.getApplication();
        List<Plugin> plugins = new ArrayList<>();
        plugins.add(new Plugin("相册", android.R.drawable.ic_menu_gallery));
        SendPanel panel = new SendPanel(context);
        // The plugins controller must be set through the builder before createControllers, so that
        // the panel has a plugin to show.
        panel.setControllers(new SendPanel.ControllerBuilder(context)
                .setPluginsController(new DefaultPluginsController(context, plugins))
                .createControllers());

        // The click goes through the real button by its id, the same path a user's tap takes.
        panel.getInputPanel().findViewById(R.id.open_plugins).performClick();

        assertEquals(InputPanel.State.PLUGINS, panel.getInputPanel().getState());
        assertTrue(panel.isExtraVisible());
        // dp2px scales 210 dp by the display density, so the height is compared in pixels.
        assertEquals(UiUtils.dp2px(context, 210.0F), panel.getExtraPanelLayout().getLayoutParams().height);

        // From the plugins state, the input-mode button switches to voice and hides the extra
        // area.
        panel.getInputPanel().findViewById(R.id.change_input_mode).performClick();

        assertEquals(InputPanel.State.VOICE, panel.getInputPanel().getState());
        assertFalse(panel.isExtraVisible());
        assertFalse(panel.getExtraPanelLayout().isVisible());
        // The height is set to zero as well as hidden, so the area takes no space.
        assertEquals(0, panel.getExtraPanelLayout().getLayoutParams().height);
    }

    @Test
    public void smileysOpenTheDefaultSmileySets() {
        Context context = RuntimeEnvironment.getApplication();
        SendPanel panel = new SendPanel(context);
        // No smileys controller is given, so the builder's default one is used.
        panel.setControllers(new SendPanel.ControllerBuilder(context).createControllers());

        panel.getInputPanel().findViewById(R.id.open_smiley).performClick();

        assertEquals(InputPanel.State.SMILEYS, panel.getInputPanel().getState());
        // The extra area holds exactly one child view for the smileys.
        assertEquals(1, panel.getExtraPanelLayout().getChildCount());
        // The default controller supplies two smiley sets.
        assertEquals(2, panel.getControllers().smileysController.getSmileysList().size());
        assertEquals(UiUtils.dp2px(context, 210.0F), panel.getExtraPanelLayout().getLayoutParams().height);
    }
}
