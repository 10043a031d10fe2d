// Stand-in for the Shield component theme manager: the app-wide maker of page container themes.
package com.dianping.shield.component.utils;

public class PageContainerThemeManager {

    public interface PageContainerThemeGenerater {
        PageContainerThemePackage createTheme();
    }

    public static final PageContainerThemeManager INSTANCE = new PageContainerThemeManager();

    private PageContainerThemeGenerater generater = new PageContainerThemeGenerater() {
        @Override
        public PageContainerThemePackage createTheme() {
            return new PageContainerThemePackage();
        }
    };

    public PageContainerThemeGenerater getPageContainerThemeGenerater() {
        return generater;
    }

    public void setPageContainerThemeGenerater(PageContainerThemeGenerater generater) {
        this.generater = generater;
    }
}
