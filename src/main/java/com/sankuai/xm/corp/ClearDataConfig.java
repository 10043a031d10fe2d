package com.sankuai.xm.corp;

/**
 * Bit flags combined with OR and tested as (config & FLAG) != 0. Each is a distinct power of two,
 * though they are declared out of numeric order. CLEAR_ALL is -1, with every bit set, so every
 * test passes.
 */
public class ClearDataConfig {
    /**
     * @info 内部使用 清除消息表
     */
    public static final int CLEAR_MSG = 1;       // 1 << 0

    /**
     * @info 内部使用 清除消息表 消息的同步读状态字段
     */
    public static final int CLEAR_SYNC_READ = 4;    // 1 << 2

    /**
     * @info 内部使用 清除vCard缓存数据 及 个人用户搜索记录(所有信息为access类型)
     */
    public static final int CLEAR_VCARD_SEARCH = 8; // 1 << 3

    /**
     * @info 会话列表
     */
    public static final int CLEAR_CHAT_LIST = 2; // 1 << 1

    /**
     * @info 群列表 包含全部群聊会话
     */
    public static final int CLEAR_GROUP_LIST = 16;   // 1 << 4

    /**
     * @info 内部使用 群信息
     */
    public static final int CLEAR_GROUP = 32;       // 1 << 5

    /**
     * @info 企业号 其他基础信息
     */
    public static final int CLEAR_PUB_INFO = 64;       // 1 << 6

    /**
     * @info 企业号 kefu会话, 扫码, 订阅号历史等 至少包含人与企业号之间的所有会话 包含全部企业号会话
     */
    public static final int CLEAR_PUB_SUBSCRIBE = 128;     // 1 << 7

    /**
     * @info 内部使用 读写通讯录性能配置
     */
    public static final int CLEAR_UCONFIG = 512;      // 1 << 9

    /**
     * @info 内部使用 配置VCard中性能较差的字段
     */
    public static final int CLEAR_UINFO = 256;     // 1 << 8

    /**
     * @info 内部使用 龙猫通讯录底层数据
     */
    public static final int CLEAR_ROSTER = 1024;    // 1 << 10

    /**
     * @info 标星功能
     */
    public static final int CLEAR_STAR = 2048;      // 1 << 11

    /**
     * @info 内部使用 离线消息底层数据
     */
    public static final int CLEAR_PUB_SYS = 4096;      // 1 << 12

    /**
     * 1 << 13. The next flags continue with 1 << 14 and 1 << 15, so a new flag must use an unused
     * bit.
     */
    public static final int CLEAR_MEETING = 8192;

    public static final int CLEAR_FRIEND = 16384;

    /**
     * @info 企业号 企业号列表 包含全部企业号会话
     */
    public static final int CLEAR_PUB_LIST = 32768;

    /**
     * @info 全部清除
     */
    public static final int CLEAR_ALL = -1;
}
