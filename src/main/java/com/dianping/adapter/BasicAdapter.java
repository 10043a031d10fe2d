package com.dianping.adapter;

/**
 * The list adapter of com.dianping.widget.view under the name these adapters use.
 */
public abstract class BasicAdapter extends com.dianping.widget.view.BasicAdapter {
}
