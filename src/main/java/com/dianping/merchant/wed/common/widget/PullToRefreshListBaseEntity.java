/*
 * Base type that list items must extend to be drawn as adapter data rows.
 */
package com.dianping.merchant.wed.common.widget;

import java.io.Serializable;

public abstract class PullToRefreshListBaseEntity implements Serializable{
}
