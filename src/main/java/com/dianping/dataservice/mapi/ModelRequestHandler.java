package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.SimpleMsg;

/**
 * Hands the answer on as the model the request's decoder makes of its DPObject.
 */
public abstract class ModelRequestHandler<MODEL> implements RequestHandler<MApiRequest, MApiResponse> {

    public abstract void onRequestFinish(MApiRequest<MODEL> request, MODEL result);

    public abstract void onRequestFailed(MApiRequest<MODEL> request, SimpleMsg errorMsg);

    /**
     * Only a DPObject result with a non-null request decoder reaches the typed onRequestFinish. A
     * wrong result type, a missing decoder or a decode failure is reported through
     * onRequestFailed, keeping the response's status code.
     */
    @Override
    public final void onRequestFinish(MApiRequest request, MApiResponse response) {
        Object result = response.result();
        Object error;
        if (result instanceof DPObject) {
            if (request.decoder() != null) {
                try {
                    MODEL model = (MODEL) ((DPObject) result).decodeToObject(request.decoder());
                    onRequestFinish(request, model);
                    return;
                } catch (ArchiveException e) {
                    e.printStackTrace();
                    error = e;
                }
            } else {
                error = "request decoder is null,can not decode to module.";
            }
        } else {
            error = "decode to model require response result is DPObject.";
        }
        onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), error));
    }

    @Override
    public final void onRequestFailed(MApiRequest request, MApiResponse response) {
        onRequestFailed(request, response.message());
    }
}
