package com.sankuai.xm.im;

/**
 * IM接口调用的Callback
 */
public interface Callback<T> {
    /**
     * 调用成功返回结果
     *
     * @param content 返回结果的内容
     */
    void onSuccess(T content);

    /**
     * 调用出错返回结果
     * @param code 错误码
     * @param message 错误信息
     */
    void onFailure(int code, String message);
}
