package com.dianping.wedmer.entity;

import java.io.Serializable;

/**
 * PullToRefreshListView适配器数据基类
 */

public abstract class PullToRefreshListBaseEntity implements Serializable{
}
