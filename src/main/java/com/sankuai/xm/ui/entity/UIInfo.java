/*
 * Plain record for a peer, group, public account or support contact. The type field holds one of
 * the TYPE_ constants, and toString prints a short debug form.
 */
package com.sankuai.xm.ui.entity;

/**
 * 自定义业务Entity
 *
 */
public class UIInfo {
    /** 类型 */
    public static final short TYPE_IM_PEER = 1;
    public static final short TYPE_IM_GROUP = 2;
    public static final short TYPE_PUB = 3;
    public static final short TYPE_KF = 4;

    /** 头像链接 */
    public String avatarUrl = null;
    /** 大头像链接 */
    public String bigAvatarUrl = null;
    /** 名称 */
    public String name = null;
    /** id */
    public long infoId = 0;
    /** 类型 1:单人聊天 2:群聊 3:公共账号 4:客服信息 */
    public short type = 0;
    /** user type */
    public short userType = 1;
    /** cid */
    public int cid = 0;
    /** in group */
    public short inGroup = 1;
    /** passport */
    public String passport = null;
    /** 手机号 */
    public String mobile;
    /** 描述 */
    public String description = null;
    /** 公共账号扩展状态 */
    public short status = 1;
    /** 公共账号功能类型 */
    public int menu_feature;

    /**
     * Prints only avatarUrl, name, status, infoId and passport, and quotes the numbers too, so an
     * infoId of 42 appears as infoId='42'.
     */
    @Override
    public String toString() {
        return "UIInfo{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", infoId='" + infoId + '\'' +
                ", passport='" + passport + '\'' +
                '}';
    }
}
