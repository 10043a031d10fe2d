/*
 * Turns a raw MApiResponse into a typed array for subclasses: the final generic callbacks decode a
 * DPObject[] result with the request's decoder and pass it to the typed onRequestFinish, and route
 * every other case to the SimpleMsg onRequestFailed.
 */
package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.SimpleMsg;

public abstract class ModelArrayRequestHandler<MODEL> implements
        RequestHandler<MApiRequest, MApiResponse> {
    public abstract void onRequestFinish(MApiRequest<MODEL> request, MODEL[] result);

    public abstract void onRequestFailed(MApiRequest<MODEL> request, SimpleMsg errorMsg);

    @Override
    public final void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (null != response.result()) {
            Object result = response.result();
            Object error;
            if (result instanceof DPObject[]) {
                if (request.decoder() != null) {
                    try {
                        MODEL[] models = (MODEL[]) DPObject.decodeToObjectArray(
                                ((DPObject[]) result), request.decoder());
                        onRequestFinish(request, models);
                        // Returning here keeps a successful decode from also reaching the failure
                        // call below.
                        return;
                    } catch (ArchiveException e) {
                        e.printStackTrace();
                        error = e;
                    }
                } else {
                    error = "request decoder is null,can not decode to module.";
                }
            } else {
                error = "decode to model array require response result is DPObject[].";
            }
            // Both error strings and a caught ArchiveException end here, wrapped with the response
            // status code.
            onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), error));
        } else {
            // Resolves to the final overload below, which forwards response.message(), so a null
            // result counts as a failure rather than an empty array.
            onRequestFailed(request, response);
        }
    }

    @Override
    public final void onRequestFailed(MApiRequest request, MApiResponse response) {
        onRequestFailed(request, response.message());
    }
}
