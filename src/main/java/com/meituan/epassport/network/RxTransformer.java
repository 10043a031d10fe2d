/*
 * Rx transformers that turn the server's BizApiResponse envelope into either a stream of values or
 * a ServerException error, so subscribers handle failures in onError. handleResult unwraps the
 * payload. handleResumeResult keeps the whole envelope and copies the captcha token, masked mobile
 * and request code onto the exception, and BizErrorHelper.captchaErrorResume reads those to offer
 * a captcha and retry.
 */
package com.meituan.epassport.network;

import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RxTransformer {

  public static <T> Observable.Transformer<BizApiResponse<T>, T> handleResult() {
    return new Observable.Transformer<BizApiResponse<T>, T>() {
      @Override
      public Observable<T> call(Observable<BizApiResponse<T>> tObservable) {
        return tObservable.flatMap(new Func1<BizApiResponse<T>, Observable<T>>() {
          @Override
          public Observable<T> call(BizApiResponse<T> result) {
            if (result.isSuccess()) {
              // On success the data is emitted exactly once, even when it is null, and then the
              // stream completes.
              return createData(result.getData());
            } else {
              return Observable
                  .error(
                      new ServerException(result.getErrorCode(), result.getErrorMsg("数据加载异常")));
            }
          }
        });
      }
    };
  }
  public static <T>
  Observable.Transformer<BizApiResponse<T>, BizApiResponse<T>> handleResumeResult() {
    return new Observable.Transformer<BizApiResponse<T>, BizApiResponse<T>>() {
      @Override
      public Observable<BizApiResponse<T>> call(Observable<BizApiResponse<T>> tObservable) {
        return tObservable.flatMap(new Func1<BizApiResponse<T>, Observable<BizApiResponse<T>>>() {
          @Override
          public Observable<BizApiResponse<T>> call(BizApiResponse<T> result) {
            Observable<BizApiResponse<T>> observable;
            if (result.isSuccess()) {
              observable = createData(result);
            } else {
              // The extra error fields travel on the exception so the caller can resume, for
              // example by showing a captcha dialog with this token.
              BizApiResponse.Error error = result.getError();
              ServerException serverException =  new ServerException(result.getErrorCode(), result.getErrorMsg("数据加载异常"));
              serverException.setCaptchaToken(error.getCaptchaToken());
              serverException.setMaskMobile(error.getMaskMobile());
              serverException.setRequestCode(error.getRequestCode());
              observable = Observable.error(serverException);
            }
            return observable;
          }
        });
      }
    };
  }


  /**
   * 生成Observable
   */
  private static <T> Observable<T> createData(final T data) {
    return Observable.create(new Observable.OnSubscribe<T>() {
      @Override
      public void call(Subscriber<? super T> subscriber) {
        try {
          // If onNext throws, the exception is turned into onError instead of escaping the
          // subscription.
          subscriber.onNext(data);
          subscriber.onCompleted();
        } catch (Exception e) {
          subscriber.onError(e);
        }
      }
    });
  }
}
