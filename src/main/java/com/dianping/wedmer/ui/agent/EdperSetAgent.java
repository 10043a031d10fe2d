/*
 * Page agent that shows one cell with a token field and two buttons. The set button sends the
 * typed token to the analoglanding endpoint. On HTTP 200 the current edper is saved under
 * "OldEdper", the account switches to the typed token, and the app opens the home scheme. The
 * reset button restores the saved "OldEdper" token in the same way. onDestroy aborts a request
 * that is still registered in analoglandingRequest.
 */
package com.dianping.wedmer.ui.agent;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.shield.viewcell.BaseViewCell;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.SharedPreferencedUtils;

public class EdperSetAgent extends HoloAgent implements RequestHandler<MApiRequest, MApiResponse> {
    String mapiUrl = "https://mapi.dianping.com/mapi/dpwedmer/analoglanding.bin";
    /**
     * The request in flight, kept so onDestroy can abort it. It is cleared on failure and on
     * destroy.
     */
    MApiRequest analoglandingRequest;
    /**
     * The typed token, held from sendAppLogRequest until onRequestFinish applies it.
     */
    String toLoginEdper;

    public EdperSetAgent(Fragment fragment, FeatureBridgeInterface feature, PageContainerInterface pageContainer) {
        super(fragment, feature, pageContainer);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public SectionCellInterface getSectionCellInterface() {
        // A new cell object is built on each call.
        return new SectionDividerViewCell(getContext());
    }

    /**
     * One section, one row and one view type, so the agent renders exactly one view.
     */
    private class SectionDividerViewCell extends BaseViewCell {

        public SectionDividerViewCell(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            return 1;
        }

        @Override
        public int getViewType(int sectionIndex, int rowIndex) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout params on the XML root are not applied.
            return LayoutInflater.from(getContext()).inflate(com.dianping.android_wedmer_base.R.layout.wedmer_agent_setedper, null, false);
        }

        @Override
        public void updateView(View view, int sectionIndex, int rowIndex, ViewGroup parent) {
            // Listeners are attached again on every updateView, so each refresh of the cell reads
            // the current EditText contents at click time.
            final EditText tokenEditText = (EditText) view.findViewById(com.dianping.android_wedmer_base.R.id.token);
            Button ObtainTokenRedPacketBtn = (Button) view.findViewById(com.dianping.android_wedmer_base.R.id.btn_setting);
            Button resetTokenRedPacketBtn = (Button) view.findViewById(com.dianping.android_wedmer_base.R.id.btn_reset);

            ObtainTokenRedPacketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAppLogRequest(tokenEditText.getText().toString());
                }
            });

            resetTokenRedPacketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "OldEdper" is written only by a successful set in onRequestFinish. If it is
                    // empty, nothing has been saved to go back to, so the method stops with a
                    // toast.
                    String oldEdper = SharedPreferencedUtils.getString(getContext(), "OldEdper", "");
                    if (TextUtils.isEmpty(oldEdper)) {
                        JlaShowToastUtil.showToast(v, "无可重置的Edper");
                        return;
                    }
                    // Replaces the current login token with the saved one, then navigates home so
                    // the app restarts its flow under that token.
                    DPApplication.instance().accountService().updateEdper(oldEdper);
                    JlaShowToastUtil.showShortToast(v, "token设置成功");
                    SchemeUtils.start(getContext(), "dpwedmer://home");
                }
            });
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Only status 200 counts as success. Other statuses delivered here do nothing and show no
        // toast. The current edper is saved before updateEdper, or the new token would overwrite
        // it. For example, with current "A" and typed "B", OldEdper becomes "A" and edper becomes
        // "B". A later set to "C" stores "B", so reset then returns to "B", not "A".
        if (response.statusCode() == 200) {
            SharedPreferencedUtils.setString(getContext(), "OldEdper", DPApplication.instance().accountService().edper());
            if (!TextUtils.isEmpty(toLoginEdper)) {
                DPApplication.instance().accountService().updateEdper(toLoginEdper);
                JlaShowToastUtil.showToast(getContext(), "token设置成功,请重新进入App");
                SchemeUtils.start(getContext(), "dpwedmer://home");
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Clearing the reference means onDestroy will not try to abort a request that has already
        // ended.
        JlaShowToastUtil.showToast(getContext(), "token设置失败，重试一下");
        analoglandingRequest = null;
    }

    /**
     * Empty input only shows a toast, with duration argument 0, and sends nothing. Otherwise the
     * token is stored for onRequestFinish, and a GET with caching disabled is sent with this agent
     * as handler.
     */
    public void sendAppLogRequest(String analogedper) {
        if (TextUtils.isEmpty(analogedper)) {
            JlaShowToastUtil.showToast(getContext(), "token为空，无法设置", 0);
        } else {
            toLoginEdper = analogedper;
            // Uri.encode keeps characters such as spaces or "&" from breaking the query string.
            // For example, "a b" becomes "a%20b".
            analoglandingRequest = BasicMApiRequest.mapiGet(mapiUrl + "?analogedper=" + Uri.encode(analogedper), CacheType.DISABLED);
            DPApplication.instance().mapiService().exec(analoglandingRequest, this);
        }
    }

    @Override
    public void onDestroy() {
        // Aborts the pending request for this handler before the agent is torn down, then drops
        // the reference.
        if (analoglandingRequest != null) {
            DPApplication.instance().mapiService().abort(analoglandingRequest, this, true);
            analoglandingRequest = null;
        }

        super.onDestroy();
    }

}
