package com.dianping.mvp;

import com.dianping.dataservice.mapi.ModelRequestHandler;

/**
 * The handler of a model's request decoded to MODEL.
 */
public abstract class BaseModelHandler<MODEL> extends ModelRequestHandler<MODEL> {
}
