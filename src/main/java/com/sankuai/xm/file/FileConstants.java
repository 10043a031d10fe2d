/*
 * Shared constants of the file transfer layer: upload block sizes, log tag, environment names,
 * task types, file owner types, transfer direction, results of assigning a task, and task states.
 */
package com.sankuai.xm.file;

public final class FileConstants {
    // 默认块大小
    public static final int UPLOAD_BLOCK_SIZE = 20 * 1024 * 1024;
    /**
     * 30 * 1024 * 1024 is 31457280 bytes, against 20971520 for the default block size.
     */
    public static final int UPLOAD_IM_BLOCK_SIZE = 30 * 1024 * 1024;

    public static final String LOG_TAG = "filesdk";

    /**
     * A negative default, outside any real byte count.
     */
    public static final long DEFAULT_FILE_SIZE = -1;


    // app id
    public static final int APP_ID_ELEPHANT = 1;

    // 环境类型
    public static final String ENVIRONMENT_RELEASE = "release";
    public static final String ENVIRONMENT_STAGING = "staging";
    public static final String ENVIRONMENT_DEVELOP = "develop";


    public static final int NO_ID = -1;
    // task type
    public static final int TASK_TYPE_DEFAULT = 0;
    /**
     * Task types 1 to 7 split core transfers from common ones by media kind, with the third-party
     * image and file kinds last.
     */
    public static final int TASK_TYPE_CORE = 1;
    public static final int TASK_TYPE_COMMON_IMAGE = 2;
    public static final int TASK_TYPE_COMMON_FILE = 3;
    public static final int TASK_TYPE_COMMON_AUDIO = 4;
    public static final int TASK_TYPE_COMMON_VIDEO = 5;
    public static final int TASK_TYPE_COMMON_THIRDPARTY_IMAGE = 6;
    public static final int TASK_TYPE_COMMON_THIRDPARTY_FILE = 7;

    // upload path
    public static final String UPLOAD_TYPE_CHAT = "CHAT";
    public static final String UPLOAD_TYPE_APPS_OPEN = "APPS_OPEN";
    /**
     * The value is "NORMAL", not the constant's name.
     */
    public static final String UPLOAD_TYPE_RHINO = "NORMAL";

    // 缓存文件夹的专用路径
    public static final String CACHE_PATH = ".cache/";

    /**
     * -1 marks no owner type; the owner types below are not listed in numeric order, so match on
     * the constants and not on their position.
     */
    public static final int OWNER_TYPE_DEFAULT = -1;

    // 单聊
    public static final int OWNER_TYPE_CHAT_SINGLE = 2;
    // 群聊
    public static final int OWNER_TYPE_CHAT_GROUP = 3;
    // kefu
    public static final int OWNER_TYPE_CHAT_KEFU = 5;
    // 公众号
    public static final int OWNER_TYPE_CHAT_PUB = 4;
    // 群文件
    public static final int OWNER_TYPE_SPACE_GROUP = 1;
    // 个人云文件
    public static final int OWNER_TYPE_SPACE_PERSONAL = 0;
    public static final int OWNER_TYPE_SPACE_COMPANY = 7;
    public static final int OWNER_TYPE_SPACE_MICRO_APP = 100;


    // 上传
    public static final int TYPE_UPLOAD = 2;
    // 下载
    public static final int TYPE_DOWNLOAD = 1;

    // 任务分配情况
    // 有任务冲突
    public static final int TASK_CONFLICT = -1;
    // 参数非法
    public static final int TASK_INVALID_PARAM = -2;
    // 任务状态非法
    public static final int TASK_INVALID_STATE = -3;
    // 无此任务
    public static final int TASK_NOT_FOUND = -4;
    // 按既定分配
    public static final int TASK_OK = 0;

    /**
     * 文件任务的状态
     */
    public static final int STATE_STARTED           = 1;  // 已启动
    /**
     * State values run from 1 to 7 with no gaps, so a range check from STATE_STARTED to
     * STATE_FINISHED covers them all.
     */
    public static final int STATE_RESUMED           = 2; // 已恢复
    public static final int STATE_INIT              = 3;     // 已初始化
    public static final int STATE_SUSPENDED         = 4; // 挂起
    public static final int STATE_STOPPED           = 5;    // 主动停止
    public static final int STATE_ERROR             = 6; // 发生了错误
    public static final int STATE_FINISHED          = 7; // 文件传输已完成



}
