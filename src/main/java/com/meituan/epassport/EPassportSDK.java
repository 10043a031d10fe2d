/*
 * Serves as the SDK's entry point: a lazily created singleton that host apps install once, then
 * use to open the login, sign-up, recovery, tenant, add-account and phone-binding screens. The
 * same object runs the login, logout and token refresh calls against the injected API.
 * Screen-opening methods store any given callback in AccountGlobal and start an Activity. Network
 * methods first obtain fingerprint and uuid through ObservableUtil.appendParams and write them
 * into the shared BizInitParams. They then run the request on the io scheduler and deliver results
 * on the main thread through RxSubscriber. Session data lives in BizPersistUtil, while host,
 * scheme and theme settings are static fields elsewhere that these methods overwrite; install must
 * run before anything that uses the API, the stored context or the theme.
 */
package com.meituan.epassport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AsyncFetchParam;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.addAccount.AddAccountActivity;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.bindphone.view.BindPhoneActivity;
import com.meituan.epassport.modules.bindphone.view.RebindPhoneActivity;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.view.LoginActivity;
import com.meituan.epassport.modules.password.view.FindPassWordActivity;
import com.meituan.epassport.modules.reset.account.ChangeAccountActivity;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.modules.signup.view.SignUpActivity;
import com.meituan.epassport.network.EnvInfoHelper;
import com.meituan.epassport.network.RxSubscriber;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.plugins.callbacks.EpassportAccountAddHook;
import com.meituan.epassport.plugins.callbacks.EpassportAccountLoginHook;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.plugins.callbacks.EpassportSignUpHook;
import com.meituan.epassport.plugins.callbacks.EpassportVerifyUserHook;
import com.meituan.epassport.plugins.datasource.DataSourcePlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.track.TrackAdapter;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.ObservableUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * One process-wide instance is shared through getInstance; its fields hold the injected API, the
 * application context, the login request maps and display flags, so every caller reads and changes
 * the same state.
 */
public class EPassportSDK {

    /**
     * Log tag passed to EpassportPrint when an asynchronous token refresh fails.
     */
    public static final String TAG = "EPassportSDK";

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EPassportSDK mInstance;
    /**
     * Kept only for hosts to read back through getTrackAdapter; nothing in this class sends events
     * through it.
     */
    private TrackAdapter mTrackAdapter;
    private boolean isTestTracker;
    /**
     * Application context stored by install; the background thread in loginInterval and the
     * cleanup step in logout use it instead of the caller's context, so it must be set before
     * those run.
     */
    private Context mContext;

    /**
     * Filled by InjectManager inside install and null until then, so every network method here
     * depends on install having run first.
     */
    @Inject
    EPassportApi mEPassportApi;
    /**
     * Request fields for accountLogin, kept as a field so the captcha retry of the same call
     * resends exactly these fields plus the two captcha values.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    /**
     * Same role as mAccountLoginMap, for mobileLogin requests and their captcha retry.
     */
    private Map<String, String> mMobileLoginMap = new HashMap<>();

    // default is false
    private boolean isShowKeepPassword = false;

    /**
     * Layout resource for the account login screen; stays 0 until setAccountLoginLayout is called.
     */
    @LayoutRes
    private int mAccountLoginLayoutId = 0;

    /**
     * Private so that instances come only from getInstance.
     */
    private EPassportSDK() {
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static EPassportSDK getInstance() {
        if (null == mInstance) {
            synchronized (EPassportSDK.class) {
                if (null == mInstance) {
                    mInstance = new EPassportSDK();
                }
            }
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the application context stored by install; whatever is passed here stays referenced
     * by the singleton for as long as it is not replaced.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isShowKeepPassword() {
        return isShowKeepPassword;
    }

    public void setTrackAdapter(TrackAdapter mTrackAdapter) {
        this.mTrackAdapter = mTrackAdapter;
    }

    public TrackAdapter getTrackAdapter() {
        return mTrackAdapter;
    }

    public void setTestTracker(boolean testTracker) {
        this.isTestTracker = testTracker;
    }

    public boolean isTestTracker() {
        return isTestTracker;
    }

    /**
     * Updates both the field that accountLogin reads to decide whether to save the password to
     * history and the theme flag, so BizThemeManager.THEME must already have been set by install.
     */
    public void showKeepPassword(boolean isShowKeepPassword) {
        this.isShowKeepPassword = isShowKeepPassword;
        BizThemeManager.THEME.setShowKeepPwd(this.isShowKeepPassword);
    }

    /**
     * 安装SDK
     *
     * @param context     上下文引用
     * @param ePassportTheme Sdk对外提供EPassportTheme对象来修改皮肤颜色
     * @param params
     */
    public void install(@NonNull Context context, @NonNull EPassportTheme ePassportTheme,
            @NonNull IRequiredParams params) {
        // 把applicationContext存储为全局变量
        V2SdkDelegate.application = context.getApplicationContext();
        // EpassportPrint's static debug flag is taken from the host parameters, so it applies to
        // all later logging through that class.
        EpassportPrint.LOG_DEBUG = params.getLogDebug();
        // Stores the application context rather than the given one, so a passed Activity is not
        // retained by the singleton.
        this.mContext = context.getApplicationContext();
        // Replaces the static theme; showKeepPassword, showTenantInput and logout all read it
        // later, so calling them before install fails.
        BizThemeManager.THEME = ePassportTheme;
        // 注入登录模块对象
        InjectManager.getInstance(context).inject(this);
        // 设置必需参数的来源
        AsyncFetchParam.getInstance().setParamInterface(params);
        // 注册Yoda插件
        V2SdkDelegate.getInstance().registerYodaPlugins();

    }

    @Deprecated
    public void login(@NonNull Context context, @NonNull ILoginCallback loginCallback) {
        // Both flags together make the login screen the root of a fresh task, clearing every
        // Activity that was under it.
        loginInterval(context, LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                loginCallback);
    }

    @Deprecated
    public void login(@NonNull Context context) {
        loginInterval(context, LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                null);
    }

    /**
     * needClearTask is used directly as Intent flags; -1 adds none.
     */
    public void login(@NonNull Context context, int needClearTask) {
        loginInterval(context, LoginActivity.class, needClearTask, null);
    }

    public void login(@NonNull Context context, int needClearTask, @NonNull ILoginCallback loginCallback) {
        loginInterval(context, LoginActivity.class, needClearTask, loginCallback);
    }

    /**
     * 自定义的登录页面跳转，登录结果回调也由外部监听。
     *
     * @param context   上下文对象
     * @param clz       登录页Activity，如果使用EPassport中提供的登录页，填写LoginActivity.class即可
     * @param callback  登录结果回调接口
     * @param needClearTask Intent flags，-1表示不添加
     */
    public void customLogin(@NonNull Context context, @NonNull Class<? extends FragmentActivity> clz,
            int needClearTask, @NonNull ILoginCallback callback) {
        loginInterval(context, clz, needClearTask, callback);
    }

    /**
     * 自定义的登录页面跳转，登录结果回调也由外部监听。
     *
     * @param context   上下文对象
     * @param clz       登录页Activity，如果使用EPassport中提供的登录页，填写LoginActivity.class即可
     * @param needClearTask Intent flags，-1表示不添加
     */
    public void customLogin(@NonNull Context context, @NonNull Class<? extends FragmentActivity> clz, int needClearTask) {
        loginInterval(context, clz, needClearTask, null);
    }

    /**
     * Common path for every login and customLogin overload: register the callback, wipe the stored
     * session, clear the added-account store in the background, then open clz.
     */
    private void loginInterval(Context context, @NonNull Class<? extends Activity> clz, int needClearTask,
            ILoginCallback loginCallback) {
        // A null callback leaves whatever login callback AccountGlobal already holds in place.
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }
        // 清除本地保存的用户信息
        BizPersistUtil.clearUser(context);
        // 清除后台持有用户列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own plain thread because clearing the added-account store is
                // worker-thread work; it uses the stored application context, so install must have
                // run, and it may still be running when the screen opens.
                DataSourcePlugins.getInstance().clearAddAccount(mContext);
            }
        }).start();
        // 跳转登录
        Intent intent = new Intent(context, clz);
        Bundle bundle = new Bundle();
        // Every login entry passes a Behavior of 0 in the extras.
        bundle.putInt("Behavior", 0);
        intent.putExtras(bundle);
        // -1 is the no-flags marker; any other value, including 0, is added as given, e.g.
        // FLAG_ACTIVITY_NEW_TASK alone starts the screen in a new task without clearing the old
        // one.
        if (needClearTask != -1) {
            intent.addFlags(needClearTask);
        }
        context.startActivity(intent);
    }

    /**
     * With a stored token this calls the server logout, clears the added-account database when the
     * theme reports it open, then clears local user data and reports success; without a token it
     * fails at once and sends no request.
     */
    public void logout(@NonNull Context context, @NonNull ILogoutCallback logoutCallback) {
        // 没有token时直接回调失败
        if (!TextUtils.isEmpty(BizPersistUtil.getToken(context))) {
            // handleResult turns the raw API response stream into a LogoutResult stream;
            // subscribeOn places both the request and the following filter on the io thread.
            mEPassportApi.logout().compose(RxTransformer.<LogoutResult>handleResult()).subscribeOn(Schedulers.io())
                    .filter(new Func1<LogoutResult, Boolean>() {
                        @Override
                        public Boolean call(LogoutResult logoutResult) {
                            // 清除数据库
                            if (BizThemeManager.THEME.isDatabaseOpened()) {
                                // The filter never drops an item; it exists only to run this
                                // worker-thread cleanup on the io thread before the result moves
                                // to the main thread.
                                clearAddAccount(mContext);
                            }
                            return true;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxSubscriber<LogoutResult>(context) {
                // 登出成功
                @Override
                protected void onSuccess(LogoutResult data) {
                    // 清除存在本地的用户信息
                    BizPersistUtil.clearUser(context);
                    // Local user data is cleared only after the server confirms the logout, so a
                    // failed request leaves the stored session intact.
                    logoutCallback.onLogoutSuccess();
                }

                // 登出失败
                @Override
                protected void onFailure(BizApiException exception) {
                    logoutCallback.onLogoutFailure(exception.getShowMessage("登出失败"));
                }
            });
        } else {
            // TextUtils.isEmpty treats a null and an empty token alike, so both take this
            // immediate failure.
            logoutCallback.onLogoutFailure("您尚未登录");
        }
    }

    /**
     * 注册
     *
     * @param context            调起Activity
     * @param signUpCallback     注册结果回调接口
     */
    public void signUp(@NonNull Context context, ISignUpCallback signUpCallback) {
        if (signUpCallback != null) {
            // The callback is installed only when none is registered yet, so an earlier sign-up
            // callback takes precedence and this one is then ignored.
            if (AccountGlobal.INSTANCE.getSignUpCallback() == null) {
                AccountGlobal.INSTANCE.initSignUpCallback(signUpCallback);
            }
        }
        signUp(context);
    }

    /**
     * 注册
     *
     * @param context 调起Activity
     * @param impl    注册Hook
     */
    public void signUp(@NonNull Context context, EpassportSignUpHook impl) {
        // The hook is registered globally before the screen opens; nothing here unregisters it
        // afterward.
        EpassportPlugins.getInstance().registerEpassportSignUpHook(impl);
        signUp(context);
    }

    public void signUp(@NonNull Context context) {
        BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
        // Without account params in AccountGlobal the method returns silently and no screen opens.
        if (params == null) {
            return;
        }

        Intent intent = new Intent(context, SignUpActivity.class);
        context.startActivity(intent);
    }

    /**
     * 修改用户名
     *
     * @param context 调起Activity
     */
    public void modifyAccount(@NonNull Context context) {
        Intent intent = new Intent(context, ChangeAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * 修改密码
     *
     * @param context 调起Activity
     */
    public void modifyPassword(@NonNull Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * 找回用户名
     *
     * @param context 调起Activity
     * @param iForgotCallback  可选的回调
     */
    public void forgetAccount(@NonNull Context context, IForgotCallback iForgotCallback) {
        // setForgotCallback ignores null, so passing null keeps any earlier forgot callback.
        setForgotCallback(iForgotCallback);
        forgetAccount(context);
    }

    /**
     * 找回用户名
     *
     * @param context 调起Activity
     */
    public void forgetAccount(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        // launch_type carries which recovery flow is requested: TYPE_ACCOUNT here, TYPE_PHONE in
        // forgetAccAndPwd and TYPE_TENANT in forgetTenant, all sent to the same
        // FindPassWordActivity.
        intent.putExtra("launch_type", FindPassWordActivity.TYPE_ACCOUNT);
        context.startActivity(intent);
    }

    /**
     * 找回账号和密码
     *
     * @param context 调起Activity
     * @param iForgotCallback  可选的回调
     */
    public void forgetAccAndPwd(@NonNull Context context, IForgotCallback iForgotCallback) {
        setForgotCallback(iForgotCallback);
        forgetAccAndPwd(context);
    }

    /**
     * 找回账号和密码
     *
     * @param context 调起Activity
     */
    public void forgetAccAndPwd(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra("launch_type", FindPassWordActivity.TYPE_PHONE);
        context.startActivity(intent);
    }

    public void setForgotCallback(IForgotCallback callback) {
        if (null != callback) {
            // Assigned directly, so unlike the sign-up and bind-phone callbacks, a new non-null
            // callback replaces any earlier one.
            AccountGlobal.INSTANCE.mIForgotCallback = callback;
        }
    }

    /**
     * 找回或者修改租户ID
     *
     * @param context 调起Activity
     */
    public void forgetTenant(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra("launch_type", FindPassWordActivity.TYPE_TENANT);
        // A FragmentActivity caller starts the screen for result with request code 1 so its
        // onActivityResult sees the outcome; any other context gets a plain start and no result.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 添加账号实现
     */
    public void addAccount(@NonNull Context context, EpassportAccountAddHook impl) {
        // 传空时使用默认实现
        if (impl == null) {
            // Null selects the default EpassportAccountAddHook implementation.
            impl = new EpassportAccountAddHook();
        }
        // getInstance() returns this same singleton, so this equals calling
        // registerEpassportAccountaddHook directly.
        getInstance().registerEpassportAccountaddHook(impl);
        Intent intent = new Intent(context, AddAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * 绑定/重新绑定手机号
     *
     * @param context
     * @param iBindPhoneCallback  可选的回调
     * @param iBackPressedCallback  可选的回调
     */
    public Subscription bindPhone(@NonNull Context context, IBindPhoneCallback iBindPhoneCallback,
                                  IBackPressedCallback iBackPressedCallback) {
        // Each callback is stored only when AccountGlobal holds none of that kind, so the first
        // one registered wins.
        if (iBindPhoneCallback != null && AccountGlobal.INSTANCE.getBindPhoneCallback() == null) {
            AccountGlobal.INSTANCE.initBindPhoneCallback(iBindPhoneCallback);
        }
        if (iBackPressedCallback != null && AccountGlobal.INSTANCE.getBackPressedCallback() == null) {
            AccountGlobal.INSTANCE.initBackPressedCallback(iBackPressedCallback);
        }
        return bindPhone(context);
    }

    /**
     * 绑定/重新绑定手机号
     *
     * @param context 跳转所需要的上下文，Activity
     */
    public Subscription bindPhone(@NonNull final Context context) {
        // The Subscription is returned so the caller can unsubscribe, for example when its
        // Activity is destroyed, before the lookup opens a screen.
        return ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<BizInfoResult>>>() {
            @Override
            public Observable<BizApiResponse<BizInfoResult>> call(String fingerPrint, String uuid) {
                // fingerPrint and uuid from appendParams go into the shared BizInitParams before
                // the request; this assumes AccountGlobal already holds account params.
                BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(uuid);
                return mEPassportApi.getCurrentAccountInfo();
            }
        }).compose(RxTransformer.<BizInfoResult>handleResult()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxSubscriber<BizInfoResult>(context) {

                    @Override
                    protected void onSuccess(BizInfoResult data) {
                        // The result is stored globally before navigating, so it is already in
                        // AccountGlobal when either screen opens.
                        AccountGlobal.INSTANCE.setBindPhoneData(data);
                        // A bindMobile of 1 takes the rebind path, which passes the current
                        // intercode and phone; any other value, including 0, opens the first-time
                        // bind screen.
                        if (data.getBindMobile() == 1) {
                            // 重绑
                            Intent intent = new Intent(context, RebindPhoneActivity.class);
                            intent.putExtra(BizConstants.INTER_CODE, data.getIntercode());
                            intent.putExtra(BizConstants.PHONE_NUM, data.getPhone());
                            context.startActivity(intent);
                        } else {
                            // 绑定
                            Intent intent = new Intent(context, BindPhoneActivity.class);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    protected void onFailure(BizApiException exception) {
                        // Failures reach only a registered bind-phone callback; without one
                        // nothing beyond RxSubscriber sees them. A context that is not a
                        // FragmentActivity is passed as null.
                        if (AccountGlobal.INSTANCE.getBindPhoneCallback() != null) {
                            AccountGlobal.INSTANCE.getBindPhoneCallback().onBindPhoneFailure(
                                    context instanceof FragmentActivity ? (FragmentActivity) context : null, exception);
                        }
                    }
                });
    }

    /**
     * 账号密码登录
     *
     * @param activity  跳转所需要上下文，Activity
     * @param loginInfo 通过账号和密码访问服务器获取数据，AccountLoginInfo封装了请求参数
     * @param callback  登录结果回调接口
     */
    public Subscription accountLogin(final FragmentActivity activity, final AccountLoginInfo loginInfo,
            final ILoginCallback callback) {
        // Clearing first keeps captcha fields from an earlier attempt out of this request.
        mAccountLoginMap.clear();
        if (null != callback) {
            AccountGlobal.INSTANCE.initLoginCallback(callback);
        }
        return ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fingerPrint, String uuid) {
                BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(uuid);

                // The map holds only strings, so login and password go through toString and the
                // numeric fields through appending an empty string; a null login or password
                // throws here.
                mAccountLoginMap.put("login", loginInfo.getLogin().toString());
                mAccountLoginMap.put("password", loginInfo.getPassword().toString());
                mAccountLoginMap.put("part_type", loginInfo.getPartType() + "");
                mAccountLoginMap.put("part_key", loginInfo.getPartKey() + "");
                mAccountLoginMap.put("remember_password", loginInfo.getRememberPwd() + "");

                return mEPassportApi.loginWithAccount(mAccountLoginMap);
            }
        }).compose(RxTransformer.<User>handleResumeResult()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        return BizErrorHelper
                                .captchaErrorResume(throwable, activity, 1,
                                        new Func2<String, String, Observable<BizApiResponse<User>>>() {
                                            @Override
                                            public Observable<BizApiResponse<User>> call(String captchaCode,
                                                                                         String captchaToken) {
                                                // The retry reuses the map filled by the first
                                                // attempt and only adds the captcha token and code,
                                                // so both requests carry identical login fields.
                                                mAccountLoginMap.put("captcha_v_token", captchaToken);
                                                mAccountLoginMap.put("captcha_code", captchaCode);
                                                // The retry goes through handleResumeResult again
                                                // and is subscribed on io, since this handler runs
                                                // on the main thread.
                                                return mEPassportApi.loginWithAccount(mAccountLoginMap)
                                                        .compose(RxTransformer.<User>handleResumeResult())
                                                        .subscribeOn(Schedulers.io());
                                            }
                                        });
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<BizApiResponse<User>>(activity) {
                    @Override
                    protected void onSuccess(BizApiResponse<User> response) {
                        User data = response.getData();
                        // The user is persisted before the host callback runs.
                        BizPersistUtil.saveAccountInfo(activity, data);
                        // Only with showKeepPassword on are the login and password written to
                        // history along with the login name.
                        if (isShowKeepPassword) {
                            BizPersistUtil.saveAccountAndPwdToHistory(activity, loginInfo);
                            BizPersistUtil.saveAccountToHistory(activity, data.getLogin());
                        }
                        if (callback != null) {
                            callback.onLoginSuccess(activity, data);
                        }
                    }

                    // 登录失败
                    @Override
                    protected void onFailure(BizApiException exception) {
                        if (callback != null) {
                            callback.onLoginFailure(activity, exception);
                        }
                    }
                });
    }

    /**
     * 手机号验证码登录
     *
     * @param activity  跳转所需要上下文，Activity
     * @param loginInfo 通过手机号和验证码访问服务器获取数据，MobileLoginInfo封装了请求参数
     * @param callback  登录结果回调接口
     */
    public Subscription mobileLogin(final FragmentActivity activity, final MobileLoginInfo loginInfo,
            final ILoginCallback callback) {
        // Clearing first keeps captcha fields from an earlier attempt out of this request.
        mMobileLoginMap.clear();
        if (null != callback) {
            AccountGlobal.INSTANCE.initLoginCallback(callback);
        }
        return ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fingerPrint, String uuid) {
                BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(uuid);
                // Same string conversion as accountLogin; a null mobile or sms code throws here.
                mMobileLoginMap.put("mobile", loginInfo.getMobile().toString());
                mMobileLoginMap.put("sms_code", loginInfo.getSmsCode().toString());
                mMobileLoginMap.put("intercode", loginInfo.getInterCode() + "");
                mMobileLoginMap.put("part_type", loginInfo.getPartType() + "");
                return mEPassportApi.loginWithMobile(mMobileLoginMap);
            }
        }).compose(RxTransformer.<User>handleResumeResult()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        return BizErrorHelper
                                .captchaErrorResume(throwable, activity, 1,
                                        new Func2<String, String, Observable<BizApiResponse<User>>>() {
                                            @Override
                                            public Observable<BizApiResponse<User>> call(String captchaCode,
                                                                                         String captchaToken) {
                                                // The retry reuses the filled map and only adds the
                                                // captcha token and code.
                                                mMobileLoginMap.put("captcha_v_token", captchaToken);
                                                mMobileLoginMap.put("captcha_code", captchaCode);
                                                return mEPassportApi.loginWithMobile(mMobileLoginMap)
                                                        .compose(RxTransformer.<User>handleResumeResult())
                                                        .subscribeOn(Schedulers.io());
                                            }
                                        });
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<BizApiResponse<User>>(activity) {
                    @Override
                    protected void onSuccess(BizApiResponse<User> response) {
                        User data = response.getData();
                        BizPersistUtil.saveAccountInfo(activity, data);
                        // Unlike accountLogin, the login name goes into history on every success,
                        // regardless of showKeepPassword.
                        BizPersistUtil.saveAccountToHistory(activity, data.getLogin());
                        if (callback != null) {
                            callback.onLoginSuccess(activity, data);
                        }
                    }

                    // 登录失败
                    @Override
                    protected void onFailure(BizApiException exception) {
                        if (callback != null) {
                            callback.onLoginFailure(activity, exception);
                        }
                    }
                });
    }

    public User getUser(@NonNull Context context) {
        return BizPersistUtil.getUser(context);
    }

    /**
     * 获取当前token，到达刷新时间且未过期时异步刷新
     *
     * @param context 上下文
     * @return token
     */
    public String getToken(@NonNull Context context) {
        // Compared in seconds against the stored refresh and expiry times. Example: now 1000,
        // refreshIn 900, expireIn 1200 starts a background refresh; now 1300 is past expiry and
        // starts none; now 800 is too early.
        long now = System.currentTimeMillis() / 1000;
        if (now > BizPersistUtil.getRefreshIn(context) && now < BizPersistUtil.getExpireIn(context)) {
            //异步刷新 token.
            asyncRefreshToken(context);
        }
        // The stored token is returned at once, before any refresh finishes, so the caller can get
        // the old token while a refresh is still running.
        return BizPersistUtil.getToken(context);
    }

    /**
     * Waits on the calling thread for the refresh, so calling it on the main thread blocks the UI
     * until the request ends. Any error, or a stream that emits nothing, yields the fallback token
     * instead of an exception.
     */
    private RefreshToken syncRefreshToken(Context context) {
        final RefreshToken defaultErrorToken = generateDefaultErrorToken(context);
        return ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<RefreshToken>>>() {
            @Override
            public Observable<BizApiResponse<RefreshToken>> call(String fingerPrint, String uuid) {
                BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(uuid);
                Map<String, String> map = new HashMap<>();
                map.put("access_token", BizPersistUtil.getToken(context));
                map.put("refresh_token", BizPersistUtil.getRefreshToken(context));
                return mEPassportApi.refreshToken(map);
            }
        })
        .compose(RxTransformer.<RefreshToken>handleResult())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.immediate())
        .onErrorReturn(new Func1<Throwable, RefreshToken>() {
            @Override
            public RefreshToken call(Throwable throwable) {
                return defaultErrorToken;
            }
        })
        .toBlocking()
        .firstOrDefault(defaultErrorToken);
    }

    /**
     * The fallback is flagged errorReturn and keeps the currently stored access token, so a failed
     * refresh still reports the token in use.
     */
    private RefreshToken generateDefaultErrorToken(Context context) {
        final RefreshToken defaultErrorToken = new RefreshToken();
        defaultErrorToken.setErrorReturn(true);
        defaultErrorToken.setAccessToken(BizPersistUtil.getToken(context));
        return defaultErrorToken;
    }

    private void asyncRefreshToken(Context context) {
        // No request is sent unless both the access token and the refresh token are non-empty.
        if (!TextUtils.isEmpty(BizPersistUtil.getToken(context))
                && !TextUtils.isEmpty(BizPersistUtil.getRefreshToken(context))) {
            ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<RefreshToken>>>() {
                @Override
                public Observable<BizApiResponse<RefreshToken>> call(String fingerPrint, String uuid) {
                    BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                    params.setFingerPrint(fingerPrint);
                    params.setUuid(uuid);
                    Map<String, String> map = new HashMap<>();
                    map.put("access_token", BizPersistUtil.getToken(context));
                    map.put("refresh_token", BizPersistUtil.getRefreshToken(context));
                    return mEPassportApi.refreshToken(map);
                }
            }).compose(RxTransformer.<RefreshToken>handleResult())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RxSubscriber<RefreshToken>(context) {
                @Override
                protected void onSuccess(RefreshToken data) {
                    // Persists the new token data, which getToken returns from its next call.
                    BizPersistUtil.refreshToken(context, data);
                }

                @Override
                protected void onFailure(BizApiException exception) {

                    // A failed refresh is only logged; the stored token is left as it was.
                    EpassportPrint.e(TAG, "asyncRefreshToken fail,exception=" + exception.getShowMessage());
                }
            });
        }
    }

    /**
     * 获取当前用户登录名称
     *
     * @param context 上下文
     * @return login
     */
    public String getLogin(@NonNull Context context) {
        return BizPersistUtil.getLogin(context);
    }

    /**
     *判断用户是否弱密码
     * @param context
     */
    public int isWeakPassword(@NonNull Context context) {
        return BizPersistUtil.isWeakPassword(context);
    }

    /**
     * 清楚用户登录信息
     *
     * @param context 上下文
     */
    public void clearUser(@NonNull Context context) {
        BizPersistUtil.clearUser(context);
    }

    /**
     * 切换测试环境或正式环境
     *
     * @param isBeta 是否测试环境
     */
    public void setBetaEnv(boolean isBeta) {
        // Beta switches both host and scheme, using plain http for the test host, and switches the
        // verification provider as well.
        BizHostInterceptor.HOST = isBeta ? "test-auth.example" : "auth.example";
        BizHostInterceptor.SCHEME = isBeta ? "http" : "https";
        YodaVerificationProvider.switchBetaEnv(isBeta);
    }

    /**
     * Stored through setForgotCallback, either directly or by the forget overloads that take a
     * callback.
     */
    public interface IForgotCallback {
        /**
         * 完成找回账号或密码后回调接口
         *
         * @param activity 上下文对象
         */
        void onResetPasswordSuccess(FragmentActivity activity);
    }

    /**
     * Installed by signUp(Context, ISignUpCallback) only when AccountGlobal holds none yet.
     */
    public interface ISignUpCallback {

        /**
         * 放弃当前注册
         *
         * @param activity 结束跳转对象
         */
        void onSignUpFailure(FragmentActivity activity, Throwable e);

        /**
         * 注册成功
         *
         * @param activity 上下文对象
         * @param user     存储返回用户信息
         */
        void onSignUpSuccess(FragmentActivity activity, User user);

    }

    public interface LoginBtnClickListener {

        /**
         * 点击账号登录
         */
        void onAccountLoginClick(AccountLoginInfo accountLoginInfo);

        /**
         * 点击手机号登录
         */
        void onMobileLoginClick(MobileLoginInfo mobileLoginInfo);
    }

    /**
     * logout reports success after the server confirms and local data is cleared, and failure when
     * no token is stored or the request fails.
     */
    public interface ILogoutCallback {

        /**
         * 退出成功回调
         */
        void onLogoutSuccess();

        /**
         * 退出失败
         *
         * @param message 失败原因
         */
        void onLogoutFailure(String message);

    }

    /**
     * accountLogin and mobileLogin both register it in AccountGlobal and call it themselves; the
     * login overloads and setLoginCallback only register it.
     */
    public interface ILoginCallback {

        /**
         * 登录成功回调
         *
         * @param activity 上下文对象
         * @param user     存储返回用户信息
         */
        void onLoginSuccess(FragmentActivity activity, User user);

        /**
         * 登录失败
         *
         * @param activity  上下文对象
         * @param exception 失败原因
         */
        void onLoginFailure(FragmentActivity activity, BizApiException exception);
    }

    /**
     * Registered by bindPhone only when none is stored yet.
     */
    public interface IBackPressedCallback {

        /**
         * 按下返回键回调
         *
         * @param activity 上下文对象
         */
        void onBackPressed(FragmentActivity activity, BizInfoResult bizInfoResult);
    }

    /**
     * bindPhone calls onBindPhoneFailure when the account info lookup fails, passing null for a
     * context that is not a FragmentActivity.
     */
    public interface IBindPhoneCallback {

        /**
         * 绑定手机号成功
         *
         * @param activity 上下文对象
         * @param oldPhone 原本的手机号信息
         * @param newPhone 新手机号
         */
        void onBindPhoneSuccess(FragmentActivity activity, final BizInfoResult oldPhone, String newPhone);

        /**
         * 绑定手机号失败
         *
         * @param activity  上下文对象
         * @param exception 失败原因
         */
        void onBindPhoneFailure(FragmentActivity activity, Throwable exception);
    }

    /**
     * 接入方必须提供的参数
     */
    public interface IRequiredParams {
        /**
         * 返回APPSECRET
         */
        String getAppSecret();

        /**
         * 返回SubbrandApp对应APPSECRET
         */
        String getSubBrandWaimaiAppSecret();

        /**
         * 返回APP版本号
         */
        String getAppVersion();

        /**
         * 返回APPKEY
         */
        String getAppKey();

        /**
         * 返回SubBrandWaimai的APPKEY
         */
        String getSubBrandWaimaiAppKey();

        /**
         * 返回 UUID
         */
        String getUUID() throws IOException;

        /**
         * 返回 FINGERPRINT
         */
        String getFingerPrint() throws IOException;

        /**
         * 返回业务来源
         */
        int getBgSource();

        /**
         * 返回登录账号的类型
         *
         * @return
         */
        int getPartType();

        /**
         * 返回是否需要日志
         *
         * @return
         */
        boolean getLogDebug();

        /**
         * 返回业务服务电话
         *
         * @return
         */
        String getBizServicePhone();

    }

    /**
     * 清除已添加的账号
     *
     * @param context 上下文
     */
    @WorkerThread
    public boolean clearAddAccount(Context context) {
        // logout calls this on the io thread when the theme reports the database open.
        return DataSourcePlugins.getInstance().clearAddAccount(context);
    }

    /**
     * 获取所有用户
     *
     * @param context 上下文
     */
    @WorkerThread
    public List<User> getAllUsers(Context context) {
        // Reads every stored user from DataSourcePlugins; marked as worker-thread work.
        return DataSourcePlugins.getInstance().getAllUsers();
    }

    /**
     * 修改登录页账号显示
     *
     * @param user
     * @return
     */
    public boolean changeUserName(Context context, User user) {
        // Passes the user to DataSourcePlugins and returns its boolean result.
        return DataSourcePlugins.getInstance().changeAddAccountData(user);
    }

    /**
     * 选择环境，超出范围时使用第一个环境
     */
    public void setEnv(int env) {
        // Any index outside hostArr falls back to 0. Example: setEnv(7) with a five-entry hostArr
        // becomes 0.
        if (env < 0 || env >= EnvInfoHelper.hostArr.length) {
            env = 0;
        }
        BizHostInterceptor.HOST = EnvInfoHelper.hostArr[env];
        // Only index 4 uses https; every other index uses http.
        BizHostInterceptor.SCHEME = (env == 4) ? "https" : "http";
        // The verification provider receives the corrected index, not the one passed in.
        YodaVerificationProvider.setYodaEnv(env);
    }

    public void setLoginCallback(ILoginCallback callback) {
        // Null is ignored, so an existing login callback stays registered.
        if (null != callback) {
            AccountGlobal.INSTANCE.initLoginCallback(callback);
        }
    }

    /**
     * 登录是否显示租户输入框
     * @param showTenant: 是否显示租户
     */
    public void showTenantInput(boolean showTenant) {
        // Writes to the theme, so install must already have set it.
        BizThemeManager.THEME.setShowTenant(showTenant);
    }

    /**
     * 绑定租户
     * @param context: 上下文
     */
    public void bindTenantId(Context context) {
        BizPersistUtil.bindTenantId(context);
    }

    /**
     * 解绑租户
     * @param context: 上下文
     */
    public void unbindTenantId(Context context) {
        BizPersistUtil.unbindTenantId(context);
    }

    public void setAccountLoginLayout(@LayoutRes int layoutId) {
        this.mAccountLoginLayoutId = layoutId;
    }

    @LayoutRes
    public int getAccountLoginLayoutId() {
        return mAccountLoginLayoutId;
    }

    /**
     * 修改域名
     *
     * @param url 域名
     */
    public void setHost(String url) {
        // A null or empty url leaves host and scheme unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("https")) {
                BizHostInterceptor.SCHEME = "https";
                BizHostInterceptor.HOST = url.substring("https".length() + 3);
            } else {
                BizHostInterceptor.SCHEME = "http";
                BizHostInterceptor.HOST = url.substring("http".length() + 3);
            }
        }
    }

    /**
     * 注册个人信息存储Hook
     */
    public void registerEpassportAccountLoginHook(EpassportAccountLoginHook impl) {
        EpassportPlugins.getInstance().registerEpassportLoginHook(impl);
    }

    /**
     * 注销个人信息存储Hook
     */
    public void unregisterEpassportAccountLoginHook() {
        EpassportPlugins.getInstance().unregisterEpassportLoginHook();
    }

    /**
     * 添加账号实现
     */
    public void registerEpassportAccountaddHook(EpassportAccountAddHook impl) {
        // The same registration that addAccount performs before opening its screen.
        EpassportPlugins.getInstance().registerEpassportAccountaddHook(impl);
    }

    /**
     * 角色管理身份认证/二次校验
     * @param impl
     */
    public void registerEpassportVerifyUserHook(EpassportVerifyUserHook impl) {
        EpassportPlugins.getInstance().registerEpassportVerifyUserHook(impl);
    }

    /**
     * 角色管理身份认证/二次校验 unregister
     * @param impl
     */
    public void unregisterEpassportVerifyUserHook(EpassportVerifyUserHook impl) {
        // The impl argument is not passed on, so the result does not depend on which hook is
        // given.
        EpassportPlugins.getInstance().unregisterEpassportVerifyUserHook();
    }

}
