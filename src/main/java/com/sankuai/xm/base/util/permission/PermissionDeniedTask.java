/*
 * Base callback for the denied branch of handlePermission. It receives the list of ungranted
 * permissions before run, which does nothing here.
 */
package com.sankuai.xm.base.util.permission;

import java.util.ArrayList;

/**
 * Runnable 接口, 可以获取到申请的权限列表
 */
public class PermissionDeniedTask implements Runnable {
    protected ArrayList<String> needGrantedPermissions ;


    public void setNeedGrantedPermissions(ArrayList<String> needGrantedPermissions) {
        this.needGrantedPermissions = needGrantedPermissions;
    }

    @Override
    public void run() {

    }
}
