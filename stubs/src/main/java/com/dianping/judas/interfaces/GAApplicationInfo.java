// Interface of the vendor statistics SDK (judas): marks the application that allows view events.
package com.dianping.judas.interfaces;

public interface GAApplicationInfo {
}
