/*
 * Singleton front for the multi-account store. It turns relative token lifetimes into absolute
 * times before saving through SqlEpassportHelper. It copies the user saved by BizPersistUtil into
 * the database before listing accounts.
 */
package com.meituan.epassport.plugins.datasource;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号相关操作,数据库的数据源,在子线程操作
 *
 */

public class DataSourcePlugins {

    /**
     * Built at class load, so the constructor reads EPassportSDK's context then; that context must
     * already be set before the first access.
     */
    private static final DataSourcePlugins INSTANCE = new DataSourcePlugins();
    private SqlEpassportHelper mHelper;
    private Context mContext;

    private DataSourcePlugins() {
        mContext = EPassportSDK.getInstance().getContext();
        mHelper = new SqlEpassportHelper(mContext);
    }

    public static DataSourcePlugins getInstance() {
        return INSTANCE;
    }

    /**
     * 添加多账号时，缓存的字段 user  {@link User}
     *
     * @param loginBean user
     */
    @WorkerThread
    public boolean addAccount(User loginBean) {
        // A user with an empty login name is rejected and nothing is written.
        if (TextUtils.isEmpty(loginBean.getLogin())) {
            return false;
        } else {
            // Converts the relative lifetime in seconds into absolute epoch seconds, for example
            // 1,700,000,000 now plus 7,200 gives 1,700,007,200. It mutates the caller's User, so
            // calling this twice on one object adds the offset twice.
            int expireTime = (int) (System.currentTimeMillis() / 1000) + loginBean.getExpireIn();
            loginBean.setExpireIn(expireTime);
            int refeshTime = (int) (System.currentTimeMillis() / 1000) + loginBean.getRefreshIn();
            loginBean.setRefreshIn(refeshTime);
        }
        return mHelper.saveUser(loginBean);
    }

    /**
     * 添加多账号是缓存的字段改变时
     *
     * @param loginBean user
     */
    public boolean changeAddAccountData(User loginBean) {
        // Writes to BizPersistUtil storage, not to the database, and always reports true.
        BizPersistUtil.saveAccountInfo(mContext, loginBean);
        return true;
    }

    /**
     * 获取所有的缓存的帐号user  {@link User}
     *
     * @return list
     */
    @WorkerThread
    public List<User> getAllUsers() {
        List<User> users = new ArrayList<>();
        // A user stored with both a login name and an access token is upserted into the database
        // first, so the returned list includes it.
        User user = BizPersistUtil.getUser(mContext);
        //先把历史的sp数据写到数据库
        boolean isAlreadyLogin = !TextUtils.isEmpty(user.getLogin())
                && !TextUtils.isEmpty(user.getAccessToken());
        if (isAlreadyLogin) {
            mHelper.saveUser(user);
        }
        users.addAll(mHelper.getAllUsers());
        return users;
    }

    /**
     * 清除缓存的帐号
     *
     * @return boolean 执行结果
     */
    @WorkerThread
    public boolean clearAddAccount(Context context) {
        // Removes every row from the database table; the table stays in place.
        return mHelper.deleteAll();
    }
}
