package com.sankuai.meituan.retrofit2;

/**
 * Result of an enqueued call, delivered on the main thread.
 */
public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
