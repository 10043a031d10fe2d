package com.meituan.epassport.theme;

/**
 * Holds the theme the SDK was installed with. Until install it is the default theme.
 */
public class BizThemeManager {

    public static EPassportTheme THEME = new EPassportTheme.Builder().build();
}
