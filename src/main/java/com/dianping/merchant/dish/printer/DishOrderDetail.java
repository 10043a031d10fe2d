/*
 * Prints a dish order: either fetched by id through the shared mapi service or taken from a JSON
 * object already held. The fetch path is requestThenPrintOrderForOrderId, then
 * requestOrderDetailById, then requestHandler, which wraps the DPObject result and calls
 * printOrderDetail. Both paths end in printOrderDetail, which submits a DishOrderPrinterTask to
 * the task pool. The printer's outcome returns through printCallback. mapiRequest holds the one
 * pending request, and every network and print event is relayed to the optional listener.
 */
package com.dianping.merchant.dish.printer;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PrinterUtils;

import org.json.JSONObject;

public class DishOrderDetail {

    public interface DishOrderDetailPrintListener {

        void onOrderDetailRequestStart();
        void onOrderDetailRequestFinish();
        void onOrderDetailRequestFailed();

        void onOrderDetailPrintStart();
        void onOrderDetailPrintFinish(String msg);
        void onOrderDetailPrintFailed(String msg);
    }

    /**
     * Passed as the second argument of every print task submitted to DPPosPrinterTaskPool.
     */
    private static final String DISH_PRINT = "com.dianping.dpmerchant.action.push.DISHPRINT";

    private static final String DOMAIN_HOBBIT = "http://merchant.example/mhobbit/";

    /**
     * The request in flight, or null. It is cleared on finish, failure and cancel, so
     * cancelOrderRequest only aborts a live request.
     */
    private MApiRequest mapiRequest;

    /**
     * May stay null, in which case every event is silently dropped.
     */
    private DishOrderDetailPrintListener printListener;

    public void setOrderDetailPrintListener(DishOrderDetailPrintListener listener) {
        this.printListener = listener;
    }

    /**
     * A null or empty id does nothing at all; not even a request-failed callback fires.
     */
    public void requestThenPrintOrderForOrderId(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            requestOrderDetailById(orderId);
        }
    }

    /**
     * Aborts with the same requestHandler the request was executed with, then forgets it so a
     * second call is a no-op.
     */
    public void cancelOrderRequest() {
        if (mapiRequest != null) {
            MApiService mapiService = DPApplication.instance().mapiService();
            mapiService.abort(mapiRequest, requestHandler, true);
            mapiRequest = null;
        }
    }

    /**
     * Skips the network entirely, so only print callbacks fire: print start, then finish or failed
     * via printCallback. A null object does nothing.
     */
    public void printOrderDetailInJSONFormat(JSONObject jsonObject) {
        if (jsonObject != null) {
            printOrderDetail(new DishOrderJSONFormatObject(jsonObject));
        }
    }

    private void requestOrderDetailById(String orderId) {
        // Without this, mapiRequest would be overwritten and the earlier request could no longer
        // be aborted, so both responses would reach the printer.
        cancelOrderRequest();

        MApiService mapiService = DPApplication.instance().mapiService();
        DefaultAccountService accountService = DPApplication.instance().accountService();

        // Builds DOMAIN_HOBBIT + "queryprintorderdetail.hbt?edper=<account
        // edper>&viewid=<orderId>"; Uri.Builder escapes both query values.
        Uri.Builder builder = Uri.parse(DOMAIN_HOBBIT +
                            "queryprintorderdetail.hbt").buildUpon();
        builder.appendQueryParameter("edper", accountService.edper());
        builder.appendQueryParameter("viewid", orderId);

        // Stored before exec so a cancel issued while the request runs can find it.
        mapiRequest = MApiRequestUtils.mapiGet(this, builder.toString(), requestHandler, CacheType.DISABLED);
        mapiService.exec(mapiRequest, requestHandler);
    }

    private final RequestHandler<MApiRequest,MApiResponse> requestHandler = new RequestHandler<MApiRequest, MApiResponse>() {

        @Override
        public void onRequestStart(MApiRequest mApiRequest) {
            DishOrderDetail.this.callbackWhenRequestStart();
        }

        @Override
        public void onRequestProgress(MApiRequest mApiRequest, int count, int total) {
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // Cleared before any listener call, so a listener that starts a new request or cancels
            // sees no stale pending request.
            DishOrderDetail.this.mapiRequest = null;
            DishOrderDetail.this.callbackWhenRequestFinish();

            // Request-finish is reported even when the print environment is not ready. In that
            // case the listener gets a print failure with a fixed message and no print-start
            // event.
            if (PrinterUtils.ifPrintEnvReady()) {
                DPObject orderInfo = (DPObject)mApiResponse.result();
                DishOrderDetail.this.printOrderDetail(new DishOrderDPFormatObject(orderInfo));
            }
            else {
                DishOrderDetail.this.callbackWhenPrintFailed("打印失败");
            }
        }

        @Override
        public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
            // A failed request reports only the request failure; no print callback follows.
            DishOrderDetail.this.mapiRequest = null;
            DishOrderDetail.this.callbackWhenRequestFailed();
        }
    };

    /**
     * One callback shared by every task this instance submits; it forwards the printer's message
     * to the listener.
     */
    private final DPPosPrintCallback printCallback = new DPPosPrintCallback() {
        @Override
        public void onPrintFailed(String msg) {
            DishOrderDetail.this.callbackWhenPrintFailed(msg);
        }

        @Override
        public void onPrintSuccess(String msg) {
            DishOrderDetail.this.callbackWhenPrintFinish(msg);
        }
    };

    /**
     * Print start is reported before submission, so the listener always sees it ahead of the
     * finish or failure delivered through printCallback.
     */
    private void printOrderDetail(DishOrderFormatObject dishOrderObject) {
        this.callbackWhenPrintStart();

        DPPosPrinterTaskPool.submitPrintTask
                (new DishOrderPrinterTask(dishOrderObject, printCallback), DISH_PRINT);
    }

    /**
     * Each callbackWhen* helper forwards to the listener only when one is set.
     */
    private void callbackWhenRequestStart() {
        if (this.printListener != null) {
            printListener.onOrderDetailRequestStart();
        }
    }

    private void callbackWhenRequestFinish() {
        if (this.printListener != null) {
            printListener.onOrderDetailRequestFinish();
        }
    }

    private void callbackWhenRequestFailed() {
        if (this.printListener != null) {
            printListener.onOrderDetailRequestFailed();
        }
    }

    private void callbackWhenPrintStart() {
        if (this.printListener != null) {
            printListener.onOrderDetailPrintStart();
        }
    }

    private void callbackWhenPrintFinish(String msg) {
        if (this.printListener != null) {
            printListener.onOrderDetailPrintFinish(msg);
        }
    }

    private void callbackWhenPrintFailed(String msg) {
        if (this.printListener != null) {
            printListener.onOrderDetailPrintFailed(msg);
        }
    }
}
