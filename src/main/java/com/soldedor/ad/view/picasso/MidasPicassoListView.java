package com.soldedor.ad.view.picasso;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.soldedor.ad.resource.model.MidasPicassoModel;
import com.soldedor.ad.view.IMidasAdView;
import com.soldedor.ad.view.IMidasAdViewListener;
import com.soldedor.ad.view.IMidasAdViewScrollListener;

import org.json.JSONObject;

import java.util.List;

import rx.subjects.Subject;

/**
 * A list of Picasso-rendered ads. The ad service is not part of this app, so the list renders no
 * ad: it stays empty and hidden, and tells its listener that rendering failed.
 */
public class MidasPicassoListView extends LinearLayout implements IMidasAdView {

    /**
     * Told of a tap in an ad cell: eventId 1 is a click, with the ad's click data.
     */
    public interface INotificationListener {
        void notificationName(int eventId, String schema, String tag, String clickData);
    }

    /**
     * Gives the position of the module holding the list, for exposure checks.
     */
    public interface GetModuleViewPosi {
        int gerModuleViewPosi();
    }

    public String slotId = "";
    private IMidasAdViewListener listener;
    private IMidasAdViewScrollListener scrollListener;
    private INotificationListener notificationListener;
    private GetModuleViewPosi moduleViewPosi;
    private Subject mEventBus;

    public MidasPicassoListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setmEventBus(Subject eventBus) {
        mEventBus = eventBus;
    }

    public void setGerModuleViewPosi(GetModuleViewPosi posi) {
        moduleViewPosi = posi;
    }

    public void setNotificationListener(INotificationListener listener) {
        notificationListener = listener;
    }

    /**
     * No ad is shown; the listener hears that rendering failed.
     */
    public void updateViews(List<MidasPicassoModel> adDatas, String version) {
        removeAllViews();
        setVisibility(GONE);
        if (listener != null) listener.onFailed(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addAdViewListener(IMidasAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void addScrollYListener(IMidasAdViewScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setParam(Bundle param, Bundle extraParam, JSONObject extraData) {
    }

    @Override
    public boolean performRender(JSONObject adsInfo) {
        updateViews(null, null);
        return false;
    }

    @Override
    public boolean performExposed() {
        return false;
    }

    @Override
    public void pageReturnBack() {
    }
}
