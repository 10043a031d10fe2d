package com.meituan.epassport.core;

import java.util.Map;

/**
 * Runs a request from input data, from extra params merged into the previous ones, or again with
 * the current ones.
 */
public interface IExecutor<T> {

    void execute(T data);

    void execute(Map<String, String> params);

    void execute();
}
