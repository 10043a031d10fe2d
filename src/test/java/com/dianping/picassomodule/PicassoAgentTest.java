package com.dianping.picassomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.picassomodule.items.PicassoModuleTabCellItem;
import com.dianping.picassomodule.widget.PMTabView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The workbench's Picasso banner module: its script asks the local server for the promotions of the
 * account's city, and the server's view script draws each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoAgentTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void workbenchShowsTheBannersOfTheAccountsCity() throws Exception {
        MerchantMainActivity main = AppHost.open("dpwedmer://home");
        List<String> texts = AppHost.texts(main);
        // The banners arrive after loading, so the screen is settled up to 20 times until the
        // second promotion's title shows; after that the assertion below reports the texts seen.
        for (int i = 0; i < 20 && !texts.contains("新人到店礼"); i++) {
            AppHost.settle();
            texts = AppHost.texts(main);
        }
        AppHost.screenshot(main, "picasso-workbench-banner");

        assertTrue(texts.toString(), texts.containsAll(List.of("春季婚博会商家招募", "上海世博展览馆 · 展位报名进行中",
                "新人到店礼", "平台补贴到店新人，商家零成本参与")));
        // A promotion held for another city must not be drawn.
        assertFalse(texts.contains("北京婚纱摄影节"));
    }

    @Test
    public void titleTabsShowTheCellsTextColoursAndSizes() throws Exception {
        MerchantMainActivity main = AppHost.open("dpwedmer://home");
        // The fields give both colours, an 18 sp text size and an 80 by 40 dp tab; the view
        // showing the second title, 案例, is checked.
        TextView title = (TextView) AppHost.shown(titleTabs(main, "\"titleColor\":\"#112233\",\"selectedTitleColor\":\"#445566\","
                + "\"textSize\":18,\"tabWidth\":80,\"tabHeight\":40"), "案例");

        assertEquals(Color.parseColor("#112233"), title.getTextColors().getDefaultColor());
        // The default colour is the unselected one; the selected colour is read from the same
        // colour state list for the selected state.
        assertEquals(Color.parseColor("#445566"), title.getTextColors().getColorForState(
                new int[]{android.R.attr.state_selected}, 0));
        // textSize is in sp, so 18 is converted to pixels with the display's metrics and compared
        // within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, main.getResources().getDisplayMetrics()),
                title.getTextSize(), 0.01f);
        // tabWidth and tabHeight are in dp and become pixel layout sizes through dip2px.
        assertEquals(ViewUtils.dip2px(main, 80), title.getLayoutParams().width);
        assertEquals(ViewUtils.dip2px(main, 40), title.getLayoutParams().height);
    }

    @Test
    public void titleTabsShowTheCellsInitialTabSelected() throws Exception {
        // Titles are 套餐 then 案例, so initialSelectedIndex 1 selects 案例 and leaves 套餐 unselected.
        PMTabView tabs = titleTabs(AppHost.open("dpwedmer://home"), "\"initialSelectedIndex\":1");

        assertTrue(AppHost.shown(tabs, "案例").isSelected());
        assertFalse(AppHost.shown(tabs, "套餐").isSelected());
    }

    /** A tab cell of two titles, with the cell info's other fields, as the module shows it. */
    private static PMTabView titleTabs(MerchantMainActivity main, String fields) throws Exception {
        PMTabView tabs = new PMTabView(main);
        PicassoModuleTabCellItem cell = new PicassoModuleTabCellItem(main);
        // The fields are placed after the titles and a comma, so they must be one or more JSON
        // members without braces.
        cell.setCellInfo(new JSONObject("{\"buttonTitles\":[\"套餐\",\"案例\"]," + fields + "}"));
        tabs.update(cell);
        return tabs;
    }
}
