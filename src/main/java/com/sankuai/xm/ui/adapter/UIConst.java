/*
 * Groups integer and short constants for the chat UI: result codes, message states, chat validity,
 * user kinds, permission request codes and file transfer states. The groups are inner classes
 * holding only compile-time constants, so they are read as, for example, UIConst.ErroNo.ERR_OK
 * without any instance. Adding a non-constant static member to one of these inner classes would
 * break that pattern.
 */
package com.sankuai.xm.ui.adapter;

public class UIConst {
    /**
     * Success is 0, generic failure is -1 and the specific errors are positive, so a sign check
     * separates the three cases.
     */
    public class ErroNo {
        public final static int ERR_OK                       = 0;        ///< 成功
        public final static int ERR_FAIL                     = -1;       ///< 失败
        public final static int ERR_TEXT_EMPTY               = 10001;    ///< 消息内容为空
        public final static int ERR_TEXT_TOO_LONG            = 10002;    ///< 消息内容过长
        public final static int ERR_LOCAL_FILE_NOT_EXISTS    = 10003;    ///< 本地不存在正确的文件
        public final static int ERR_SEND_TOO_FREQUENTLY      = 10004;    ///< 发送消息过于频繁
        public final static int ERR_FILE_TOO_LARGE           = 10005;    ///< 文件太大
        public final static int ERR_FILE_FORMAT              = 10006;    ///< 文件格式不正确
        public final static int ERR_NOT_LOGIN                = 10007;    ///< 操作请登录
        public final static int ERR_NO_LOCAL_DATA            = 10008;    ///< 本地无数据
        public final static int ERR_DB_NOT_READY             = 10009;    ///< 数据库未准备好
        public final static int ERR_UNSUPPORT_MSG_TYPE       = 10010;    ///< 错误的消息类型
        public final static int ERR_NO_PERMISSION            = 10017;    ///< 无权限
        public final static int ERR_DB_ACTION_FAIL           = 10019;    ///< 本地数据库操作异常
        public final static int ERR_TIME_OUT                 = 10020;    ///< 请求超时
        public final static int ERR_UNKNOW                   = 10100;    ///< 未知错误
    }

    /**
     * The values skip numbers (2, 6, 8, 10 and 12), so they cannot index an array directly;
     * compare them by name.
     */
    public class MsgStatus {
        public final static int IM_MSG_STATUS_UNKNOWN        = 0;        /** 未知 */
        public final static int IM_MSG_STATUS_DRAFT          = 1;        /** 草稿 */
        public final static int IM_MSG_STATUS_SENDING        = 3;        /** 正在发送 */
        public final static int IM_MSG_STATUS_SENDFAIL       = 4;        /** 发送失败 */
        public final static int IM_MSG_STATUS_SENDED         = 5;        /** 发送成功 */

        public final static int IM_MSG_STATUS_RECEIVED       = 7;        /** 收到消息 */
        public final static int IM_MSG_STATUS_READ           = 9;        /** 已读消息 */
        public final static int IM_MSG_STATUS_PLAYED         = 11;       /** 已播放消息*/
        public final static int IM_MSG_STATUS_DELETE         = 13;       /** 消息已删除*/

        public final static int IM_MSG_STATUS_SEND_FAIL_BEGIN = 900;
        public final static int IM_MSG_STATUS_SEND_FORBIDDEN = 1000;
    }

    /**
     * Held as short, like UserType, so the values fit short fields without a cast; 2 is not a
     * defined state in this group.
     */
    public class ChatValidStatus {
        public final static short VALID_STATUS = 1;
        public final static short INVALID_STATUS = 3;
    }

    public class UserType {
        public final static short MEITUAN = 1;
        public final static short DIANPING = 2;
    }

    /**
     * The request codes 100 to 105 are distinct, so the result callback of an Android runtime
     * permission request can tell which permission was asked for.
     */
    public class PermissionCode   {
        public static final int REQUEST_CODE_VIDEO_PERMISSION    = 100;
        public static final int REQUEST_CODE_CAMERA_PERMISSION   = 101;
        public static final int REQUEST_CODE_AUDIO_PERMISSION    = 102;
        public static final int REQUEST_CODE_CALENDAR_PERMISSION = 103;
        public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION  = 104;
        public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION  = 105;
    }

    /**
     * Upload states use 1 to 4 and download states use 11 to 15, so the two ranges never overlap,
     * and 0 belongs to neither.
     */
    public class FileStatus
    {
        public final static int STATUS_DEFAULT             = 0; // 无

        public final static int STATUS_UPLOAD              = 1; // 上传
        public final static int STATUS_UPLOADING           = 2; // 上传中
        public final static int STATUS_UPLOAD_SUCCESS      = 3; // 上传成功
        public final static int STATUS_UPLOAD_FAIL         = 4; // 上传失败

        public final static int STATUS_DOWNLOAD            = 11; // 下载
        public final static int STATUS_DOWNLOADING         = 12; // 下载中
        public final static int STATUS_DOWNLOAD_FAIL       = 13; // 下载失败
        public final static int STATUS_DOWNLOAD_SUCCESS    = 14; // 下载成功
        public final static int STATUS_DOWNLOAD_CANCEL     = 15; // 下载取消
    }
}
