package com.sankuai.xm.ui.session;

/**
 * 业务方自定义会话界面：按channel注册，SessionActivity打开时用它创建SessionFragment
 */
public interface ISessionFragmentProvider {

    SessionFragment createSessionFragment();
}
