/*
 * Short result codes: 0 for success, 1 for internal failure, 2 for no permission.
 */
package com.sankuai.xm.base.voicemail;

public class Const {
    public static final short RES_SUCCESS = 0;
    public static final short RES_FAIL = 1;// code_内部错误
    public static final short RES_NO_PERMISSION = 2;// code_没有权限操作或访问
}
