package com.sankuai.xm.proto.constant;

/**
 * NoticeType
 * <p/>
 * 业务层
 */
public class NoticeType {

    //************************群通知消息cmd*******************************//
    /**
     * @brief 群名称、头像等更新，@group_type说明最后一个字段表示的是群名称还是群头像，申请入群需要审批时，被申请者接受到该消息:0 名称，1 头像
     */
    public static final int GIM_GINFO_UPDATE = 0x01;

    /**
     * @brief 群创建
     */
    public static final int GIM_GROUP_GEN = 0x02;

    /**
     * @brief 群销毁
     */
    public static final int GIM_GROUP_DEL = 0x03;

    /**
     * @brief 成员添加,申请入群无需审批且添加自己入群时会接收到该通知；申请入群需要审批且本人审批通过后该通知会推送自己和群内其它成员
     */
    public static final int GIM_MEMBER_ADD = 0x04;

    /**
     * @brief 成员移除
     */
    public static final int GIM_MEMBER_REMOVE = 0x05;

    /**
     * @brief 群成员role更新,被设置为群主的成员会立马收到该通知，群内所有成员也会接收到该推送
     */
    public static final int GIM_MEMBER_ROLE = 0x06;

    /**
     * @brief 设置推送
     */
    public static final int GIM_USER_NOTIFY = 0x07;

    /**
     * @brief 取消推送
     */
    public static final int GIM_USER_UNNOTIFY = 0x08;

    /**
     * @brief 群公告
     */
    public static final int GIM_NOTICE_TEXT = 0x09;

    /**
     * @brief 设置公共号消息推送
     */
    public static final int PUB_USER_NOTIFY = 0x0A;

    /**
     * @brief 取消公共号消息推送
     */
    public static final int PUB_USER_UNNOTIFY = 0x0B;

    /**
     * @brief 收到消息人信息通知
     */
    public static final int IM_NOTICE_TEXT = 0x0C;

    //************************群通知消息cmd*******************************//

    public static final int GIM_ANNOUNCEMENT = 0x0D;

    /**
     * @brief 群设置权限通知
     */
    public static final int GIM_GROUP_BOOL_CONFIG = 0x0E;

    //************************好友消息cmd********************************//

    /**
     * 已确认
     */
    public static final int FRIEND_APPLY_CONFIRMED = 0x0F;

    /**
     * 未读
     */
    public static final int FRIEND_APPLY_UNREAD = 0x10;

    /**
     * 已读
     */
    public static final int FRIEND_APPLY_READ = 0x11;

    //************************群公告消息cmd********************************//

    /**
     * @brief 群公告已读消息
     */
    public static final int GIM_ANNOUNCEMENT_READ = 0x12;

    /**
     * 群公告删除消息
     */
    public static final int GIM_ANNOUNCEMENT_REMOVE = 0x13;

    /**
     * 群公告未读数变化消息
     */
    public static final int GIM_ANNOUNCEMENT_UNREAD_CHANGE = 0x14;
}
