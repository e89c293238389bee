package com.ixdelix.listener;

/**
 * 权限申请结果回调；方法同 com.lzy.ninegrid.PermissionsResultListener，只在那里声明一次
 */
public interface PermissionsResultListener extends com.lzy.ninegrid.PermissionsResultListener {
}
