/*
 * Turns any throwable into an EpassportException with a user-facing message. caughtException tries
 * the categories in a fixed order: network, parse, null pointer, server error, then a generic
 * fallback. The first non-null result wins. The network step also checks connectivity through the
 * application context, so its answer depends on device state and not only on the throwable's type.
 */
package com.meituan.epassport.core.error;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.support.annotation.MainThread;

import com.google.gson.JsonParseException;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.network.errorhanding.ServerException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class PassportErrorHandler {
    private static String EMPTY = "";

    /**
     * Captured when the singleton is created; if it is null, isConnected reports false.
     */
    private Context application = V2SdkDelegate.application;

    public static PassportErrorHandler singleInstance() {
        return Stub.INSTANCE;
    }

    /**
     * Returns the full stack trace as text, or the empty string for a null throwable.
     */
    public static String convertException(Throwable throwable) {
        String result = null;
        if (null == throwable) {
            result = EMPTY;
        } else {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            result = writer.toString();
        }

        return result;
    }

    private EpassportException caughtNullException(Throwable throwable) {
        return throwable instanceof NullPointerException
                ? new EpassportException(throwable, "操作失败，请您退出应用后，重新尝试") : null;
    }

    private EpassportException caughtNetException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return new EpassportException(throwable, "服务器异常，请稍后重试");
        } else if (throwable instanceof SSLException) {
            // Checked before the socket cases, so an SSL failure always gets the date-and-time
            // hint.
            return new EpassportException(throwable, "网络连接失败，请检查系统日期、时间是否正确");
        } else if (throwable instanceof SocketException ||
                throwable instanceof UnknownHostException) {
            return new EpassportException(throwable, "网络连接失败，请检查设置");
        } else if (throwable instanceof SocketTimeoutException ||
                throwable instanceof ConnectTimeoutException) {
            return new EpassportException(throwable, "网络请求超时，请稍后重试");
        } else if (!isConnected(application)) {
            return new EpassportException(null, "网络不可用");
        } else {
            // Returning null lets caughtException try the next category.
            return null;
        }
    }

    private EpassportException caughtJsonException(Throwable throwable) {
        if (throwable instanceof JsonParseException ||
                throwable instanceof JSONException ||
                throwable instanceof ParseException) {
            return new EpassportException(throwable, "数据解析错误");
        } else {
            return null;
        }
    }

    private EpassportException caughtOtherException(Throwable throwable) {
        return new EpassportException(throwable, "登录失败，请退出应用，重新登录");
    }

    private EpassportException caughtServerException(Throwable throwable) {
        EpassportException epassportException = null;

        if (throwable instanceof ServerException) {
            ServerException se = (ServerException) throwable;
            // Without a server message, the one-argument constructor is used, so no message is
            // passed.
            if (se.getErrorMsg() == null) {
                epassportException = new EpassportException(throwable);
            } else {
                epassportException = new EpassportException(throwable, se.getErrorMsg());
            }
        }

        return epassportException;
    }

    @MainThread
    public EpassportException caughtException(Throwable throwable) {
        EpassportException epassportException = caughtNetException(throwable);
        if (epassportException == null) {
            epassportException = caughtJsonException(throwable);
            if (epassportException == null) {
                epassportException = caughtNullException(throwable);
                if (epassportException == null) {
                    epassportException = caughtServerException(throwable);
                    if (epassportException == null) {
                        epassportException = caughtOtherException(throwable);
                    }
                }
            }
        }

        return epassportException;
    }

    /**
     * True only when an active network exists and reports itself connected; with no network the
     * NetworkInfo is null and the result is false.
     */
    private boolean isConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    private static class Stub {
        static PassportErrorHandler INSTANCE = new PassportErrorHandler();
    }
}
