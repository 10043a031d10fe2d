/*
 * Groups the SDK's shared codes into nested holder classes: how a received message arrived,
 * session and message categories, message and attachment states, push chat types, and upload,
 * audio, image, customer-service, read-sync and channel codes. The classes hold only compile-time
 * constants and no behavior. Several sets reuse the same numbers for different meanings, so a
 * value only means something together with the set it came from.
 */
package com.sankuai.xm.im;

public class IMConstant {
    // 拉取接口获取的消息，通过onreceive返回的type参数，0：代表消息是通过在线推送的，1：代表消息是通过offline推送的，2：代表消息是通过历史消息推送得到的
    public static final int RECEIVE_TYPE_ONLINE = 0;
    /**
     * Together with RECEIVE_TYPE_ONLINE these tell a receiver how a message arrived.
     * RECEIVE_TYPE_NOT_SAVE_DB = 3 continues the same numbering, so a new value must not reuse 0
     * to 3.
     */
    public static final int RECEIVE_TYPE_OFFLINE = 1;
    public static final int RECEIVE_TYPE_HISTORY = 2;
    // 3：收到消息后不用再存储
    public static final int RECEIVE_TYPE_NOT_SAVE_DB = 3;

    /**
     * Session type codes stored as bytes, from 1 to 3; they do not share numbering with
     * Message.CATEGORY_*, where 3 is a public message rather than customer service.
     */
    public static class SessionType {
        // 会话类型，单聊
        public static final byte IM = 1;
        // 会话类型，pubservice会话
        public static final byte PUB = 2;
        // 会话类型，客服会话
        public static final byte KF = 3;
    }

    /**
     * 精度转换
     */
    public static final int LON_LAT_TO_INT = 1000000;

    /**
     * Message-level codes grouped by field: direction, pull direction, content type, category,
     * send state, attachment state, operation and public-account subcategory. Each group is its
     * own numbering, so equal numbers in different groups are unrelated.
     */
    public static class Message {
        // 1. 消息dir字段，值为0，发送的消息
        // 2. 值为1，接收的消息
        public static final int DIRECTION_OUT = 0;
        /**
         * DIRECTION_* are ints saying which side a stored message belongs to, while
         * PULL_DIRECTION_* below are shorts saying which way a history query walks from a
         * timestamp. Both use 0 and 1, but they are not interchangeable.
         */
        public static final int DIRECTION_IN = 1;

        // 上拉：查询早于某个时间戳的历史消息
        public static final short PULL_DIRECTION_UP = 0;
        // 下拉：查询晚于某个时间戳的消息
        public static final short PULL_DIRECTION_DOWN = 1;

        // 消息类型
        // 未知消息类型
        public static final int TYPE_UNKNOWN = 100;
        // trade消息
        public static final int TYPE_TT = -1;
        // 强制撤回
        public static final int TYPE_FORCE_CANCEL = -100;
        // 文本消息
        public static final int TYPE_TEXT = 1;
        // 语音消息
        public static final int TYPE_AUDIO = 2;
        // 视频消息
        public static final int TYPE_VIDEO = 3;
        // 图片消息
        public static final int TYPE_IMAGE = 4;
        // 日历消息
        public static final int TYPE_CALENDAR = 5;
        // 链接卡片消息
        public static final int TYPE_LINK = 6;
        // 多连接卡片消息
        public static final int TYPE_MULTI_LINK = 7;
        // 文件消息
        public static final int TYPE_FILE = 8;
        // 位置信息消息
        public static final int TYPE_GPS = 9;
        // 电子名片消息
        public static final int TYPE_VCARD = 10;
        // 表情类消息
        public static final int TYPE_EMOTION = 11;
        // 事件类消息
        public static final int TYPE_EVENT = 12;
        // 自定义消息
        public static final int TYPE_CUSTOM = 13;
        // 通知类消息
        public static final int TYPE_NOTICE = 14;
        // 电话类消息
        public static final int TYPE_CALL = 15;
        // 红包类消息
        public static final int TYPE_RED_PACKET = 16;
        // 通用类型
        public static final int TYPE_GENERAL = 17;
        // 电子名片
        public static final int TYPE_GVCARD = 18;

        // 普通或个人消息
        public static final int CATEGORY_PERSONAL = 1;
        // 群消息
        public static final int CATEGORY_GROUP = 2;
        // 公共消息
        public static final int CATEGORY_PUB = 3;
        // 客服—b 消息
        public static final int CATEGORY_KF_BUSINESS = 4;
        // 客服—c 消息
        public static final int CATEGORY_KF_CUSTOM = 5;

        // 普通消息状态值定义
        // 未知状态
        public static final int STATE_UNKNOWN = 0;
        // 草稿
        public static final int STATE_DRAFT = 1;
        // 发送中
        public static final int STATE_SENDING = 3;
        // 发送失败
        public static final int STATE_SEND_FAILED = 4;
        // 发送成功
        public static final int STATE_SENT = 5;
        // 接收成功
        public static final int STATE_RECEIVED = 7;
        // 消息已读
        public static final int STATE_READ = 9;
        // 消息已播放
        public static final int STATE_PLAYED = 11;
        // 删除了且不可恢复
        public static final int STATE_DELETE = 13;
        // 消息正在撤回中
        public static final int STATE_CANCELING = 14;
        // 消息撤回成功
        public static final int STATE_CANCEL_SUCCESS = 15;
        // 消息撤回失败
        public static final int STATE_CANCEL_FAILED = 16;
        // 消息已经被阅读回执
        public static final int STATE_RECEIPTED = 17;
        // 发送失败时起始值
        public static final int STATE_SEND_FAIL_BEGIN = 900;
        // 阻止消息上行发送状态
        public static final int STATE_FORBIDDEN = 1000;

        // 消息附件上传、下载状态值定义
        // 默认值
        public static final int FILE_STATE_DEFAULT = 0;
        // 待上传
        public static final int FILE_STATE_UPLOAD = 1;
        // 上传中
        public static final int FILE_STATE_UPLOADING = 2;
        // 上传完成
        public static final int FILE_STATE_UPLOAD_SUCCESS = 3;
        // 上传失败
        public static final int FILE_STATE_UPLOAD_FAIL = 4;
        // 待下载
        public static final int FILE_STATE_DOWNLOAD = 5;
        // 下载中
        public static final int FILE_STATE_DOWNLOADING = 6;
        // 下载失败
        public static final int FILE_STATE_DOWNLOAD_FAIL = 7;
        // 下载完成
        public static final int FILE_STATE_DOWNLOAD_SUCCESS = 8;
        // 下载取消
        public static final int FILE_STATE_DOWNLOAD_CANCEL = 9;

        // 强制撤回消息
        public static final short FORCE_CANCEL_MESSAGE = 1;

        //消息操作，无
        public static final int OPERATION_NONE = 0;

        //消息从dx获取加速地址
        public static final int OPERATION_FORWARD_DX = 1;
        // 消息从rhino获取加速地址
        public static final int OPERATION_FORWARD_RHINO = 2;
        // 消息从share获取加速地址
        public static final int OPERATION_FORWARD_RHINO_SHARE = 3;
        // 消息上行
        public static final int OPERATION_UPLOAD = 4;

        // 公共号消息子类
        public static final int PUB_CATEGORY_PUB = 4; // 业务公共号消息
        /**
         * These public-account subcategories start at 4, so they overlap numerically with
         * CATEGORY_KF_BUSINESS = 4 and CATEGORY_KF_CUSTOM = 5; read a value against the field it
         * came from.
         */
        public static final int PUB_CATEGORY_KF = 5; // 小店消息
        public static final int PUB_CATEGORY_BC = 6; // 边车消息
        public static final int PUB_CATEGORY_BC_NOTIFY = 7; // 边车通知消息
    }

    /**
     * Chat type strings that pair IM single and group chats, public-account push and pull, and the
     * two customer-service sides. Compare them with equals, not ==.
     */
    public static class PushChatType {
        // im单聊会话
        public static final String IM_PEER = "im-peer";
        // im群会话
        public static final String IM_GROUP = "im-group";
        // pub推送会话
        public static final String PUB_PROXY = "pub-proxy";
        // pub拉取会话
        public static final String PUB_SERVICE = "pub-service";
        // kf-b会话
        public static final String KF_BUSINESS = "kf-b";
        // kf-c会话
        public static final String KF_CLIENT = "kf-c";
    }

    public static class RhinoUploadType {
        /**
         * This shares the value 100 with Message.TYPE_UNKNOWN, but the other upload types do not
         * follow Message.TYPE_*. For example, an image is 1 here and 4 there, and audio is 3 here
         * and 2 there. A message type therefore has to be mapped, not passed through.
         */
        public static final int TYPE_UNKNOWN = 100;
        // 图片
        public static final int TYPE_IMAGE = 1;
        // 视频
        public static final int TYPE_VIDEO = 2;
        // 音频
        public static final int TYPE_AUDIO = 3;
        // 文件
        public static final int TYPE_FILE = 4;
    }

    /**
     * Audio codec codes as shorts, numbered 1 to 3, with no zero value defined.
     */
    public static class AudioCodec {
        public static final short ARM = 1;
        public static final short MP3 = 2;
        public static final short SILK = 3;
    }

    /**
     * The values are not ordered by meaning: 0 is the default, 1 means the original is not
     * uploaded, and 2 means it is.
     */
    public static class Image {
        // 图片上传原图的默认类型
        public static final byte UPLOAD_ORIGIN_DEFAULT = 0;
        // 图片是原图的类型
        public static final byte UPLOAD_ORIGIN = 2;
        // 图片不需要上传原图的类型
        public static final byte NOT_UPLOAD_ORIGIN = 1;
    }

    public static class SessionKFType {
        // 客服B端交流中状态
        public static final byte KF_B_SERVING = 1;
        // 客服B端已完成状态
        public static final byte KF_B_DONE = 2;
        // 客服C端会话
        public static final byte KF_C = 3;
    }

    /**
     * Read-sync kinds numbered 1 to 4. PubSyncReadType below reuses 1 and 2 with other meanings
     * (PUB is 2 here and 1 there), so the two sets cannot be exchanged.
     */
    public static class SyncReadType {
        //im同步已读
        public static final byte IM = 1;
        //pub通知已读
        public static final byte PUB = 2;
        //kf 同步已读
        public static final byte KF_B = 3;
        //kf-c 同步已读
        public static final byte KF_C = 4;
    }

    public static class PubSyncReadType {
        //pub通知已读
        public static final byte PUB = 1;
        //kf 同步已读
        public static final byte KF = 2;
    }

    /**
     * Channel codes are shorts. The two named channels use 1001 and 1002, apart from the default 0
     * and the multi-line -1.
     */
    public static class Channel {
        public static final short DEFAULT = 0;
        public static final short WAIMAI = 1001;
        public static final short JIUDIAN = 1002;
        public static final short MULTI = -1;//多业务线
    }
}
