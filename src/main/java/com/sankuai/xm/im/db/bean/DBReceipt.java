package com.sankuai.xm.im.db.bean;

import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.im.message.bean.Receipt;

/**
 * 回执表 receipt_info 的一行, 以消息uuid为键
 */
@Table(name = "receipt_info")
public class DBReceipt extends Receipt {
}
