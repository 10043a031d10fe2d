package com.sankuai.xm.corp;

public class CorpConfig {
    /**
     * Defaults to CLEAR_ALL, which selects every flag.
     */
    private static int cleanConfig = ClearDataConfig.CLEAR_ALL;

    /**
     * @return 清除数据的配置 默认为ALL
     */
    public static int getCleanConfig() {
        return cleanConfig;
    }

    /**
     * 设置 清除数据的配置
     *
     * @param cleanDataConfig 配置，详见 {@link com.sankuai.xm.corp.ClearDataConfig}
     */
    public static void setCleanConfig(int cleanDataConfig) {
        // Stored as given, with no validation of the bits.
        CorpConfig.cleanConfig = cleanDataConfig;
    }
}
