package com.sankuai.xm.im.notice.bean;

/**
 * 本地通知: 由应用自己生成, 经 IMClient.transmitLocalIMNotice 交给通知监听
 *
 */
public class IMLocalNotice extends IMNotice {
}
