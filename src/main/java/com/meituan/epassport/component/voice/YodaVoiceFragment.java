/*
 * Hosts a voice-code login dialog. The dialog inflates its layout and builds a YodaVoiceOwner,
 * which drives sending the voice code. It also builds a YodaVoiceLoginPresenter, which submits the
 * login, and forwards the login result to a parent owner. The static `of` method replaces any
 * existing instance in the owner's FragmentManager and sets that parent. When no parent is set,
 * results are dropped and the dialog dismisses itself. Pause and destroy are passed on to the
 * voice owner.
 */
package com.meituan.epassport.component.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.Map;

public class YodaVoiceFragment extends SimpleDialogFragment<BizApiResponse<User>, Map<String, String>>{
    /**
     * Created in init and injected with its API before the login button is wired to it.
     */
    private YodaVoiceLoginPresenter voiceLoginPresenter;
    /**
     * Receives forwarded results. While this is null, isMayBeCrashed dismisses the dialog instead
     * of forwarding.
     */
    private ViewControllerOwner<BizApiResponse<User>> parentOwner;
    private SimpleActionBar mToolbar;
    /**
     * Owns the send-voice-code controller and is told of pause and destroy.
     */
    private YodaVoiceOwner yodaVoiceOwner;
    protected Button mobileButton;
    protected EditText verificationCode;
    protected EditText phoneNumber;
    protected TextView internCode;
    private TickerInputText phoneNumInputView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v2_login_voice, container, false);
        init(root);
        ViewUtils.setApplicationBackground((ViewGroup) root.findViewById(R.id.root));
        return root;
    }

    public void setParentOwner(ViewControllerOwner<BizApiResponse<User>> owner){
        parentOwner = owner;
    }

    /**
     * Returns true only when the new fragment was queued. It returns false when controllerOwner is
     * null or its FragmentManager is destroyed. Any throwable during the transactions is rethrown
     * as an EpassportException without the original cause.
     */
    public static boolean of(ViewControllerOwner<BizApiResponse<User>> controllerOwner,Bundle bundle) throws EpassportException {
        boolean result = false;

        if(controllerOwner != null){
            FragmentManager manager = controllerOwner.getOwnerFragmentManager();

            if (!manager.isDestroyed()) {
                try {
                    // Pending transactions are flushed first, so a fragment added by an earlier,
                    // still-queued call is found by tag and removed before the new one is added.
                    manager.executePendingTransactions();
                    YodaVoiceFragment fragment = (YodaVoiceFragment) manager.findFragmentByTag(YodaVoiceFragment.class.getSimpleName());

                    if (fragment != null) {
                        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }

                    // Reflective creation relies on the class's implicit public no-argument
                    // constructor.
                    fragment = YodaVoiceFragment.class.newInstance();
                    fragment.setArguments(bundle);
                    fragment.setParentOwner(controllerOwner);

                    // commitAllowingStateLoss lets this run after the owner's state is saved, at
                    // the cost that the add is not part of the saved state.
                    manager.beginTransaction().add(fragment, YodaVoiceFragment.class.getSimpleName()).commitAllowingStateLoss();
                    result = true;
                } catch (Throwable e) {
                    throw new EpassportException("cannot show SMS verification fragment");
                }
            }
        }

        return result;
    }

    private void init(View view){
        // Order matters. The owner and presenter must exist before initMobileView wires the button
        // that calls the presenter. mToolbar is only assigned in initMobileView, so initViewAction
        // must run after it.
        yodaVoiceOwner = new YodaVoiceOwner(this, view);
        voiceLoginPresenter = new YodaVoiceLoginPresenter(this);
        InjectManager.getInstance(V2SdkDelegate.application).inject(voiceLoginPresenter);
        initMobileView(view);
        initViewAction();
    }

    private void initViewAction(){
        mToolbar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips dismissal once the fragment has no activity.
                if (getActivity() != null) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

        // Guards against yodaVoiceOwner not yet having been created by init.
        if (yodaVoiceOwner != null){
            yodaVoiceOwner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (yodaVoiceOwner != null){
            yodaVoiceOwner.onDestroy();
        }
    }


    private void initMobileView(View mobileView) {
        mobileButton = (Button) mobileView.findViewById(R.id.mobile_controller_btn);
        internCode = (TextView) mobileView.findViewById(R.id.international_code);
        verificationCode = (EditText) mobileView.findViewById(R.id.sms_code);
        phoneNumber =  (EditText) mobileView.findViewById(R.id.phone_number);
        phoneNumInputView = (TickerInputText) mobileView.findViewById(R.id.container_phone);
        phoneNumInputView.setCountDownButtonText(R.string.biz_retrieve_voice_code);
        mToolbar = (SimpleActionBar) mobileView.findViewById(R.id.weak_action_bar);
        // The region code view is shown only when the login mode allows a region. produceMobile
        // uses the same check to decide whether to read it.
        int regionVisibility = ParamMeasureSpec.isRegionVisible(mode()) ? View.VISIBLE : View.GONE;
        internCode.setVisibility(regionVisibility);


        mobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new MobileLoginInfo from the current field values.
                voiceLoginPresenter.execute(produceMobile());
            }
        });
    }
    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        // partType stays 0 in a local-part-type mode. Otherwise it comes from the global account
        // parameters.
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(mode())) {
            partType =AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        if (ParamMeasureSpec.isRegionVisible(mode())) {
            // With the region hidden, setInterCode is never called on the info object.
            mobileLoginInfo.setInterCode(AccountUtils.getI18nCode(internCode.getText().toString()));
        }
        mobileLoginInfo.setSmsCode(verificationCode.getText().toString());
        mobileLoginInfo.setMobile(phoneNumber.getText().toString());
        mobileLoginInfo.setPartType(partType);

        return mobileLoginInfo;
    }

    @Override
    public void onPostSuccess(BizApiResponse<User> data) {
        // Results reach the parent only while an activity is alive and a parent owner is set.
        if (!isMayBeCrashed()){
            parentOwner.onPostSuccess(data);
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        if (!isMayBeCrashed()){
            parentOwner.onPostFailure(e);
        }
    }

    @Override
    public int mode() {
        // The mode is recomputed on every call rather than stored.
        return ParamMeasureSpec.produceLoginMode();
    }

    /**
     * Returns true and shows a fixed failure toast when there is no activity, when it is
     * finishing, or when there is no parent owner. Only in the last case is the dialog also
     * dismissed. For example, a live activity with a null parentOwner leads to dismiss, then the
     * toast, then a return of true.
     */
    private boolean isMayBeCrashed(){
        boolean isMayBeCrashed = false;
        if (getActivity() == null || getActivity().isFinishing()){
            isMayBeCrashed = true;
            ToastUtil.show(V2SdkDelegate.application,"登录失败，请尝试重新登录");
        }else if (parentOwner == null && !getActivity().isFinishing()){
            dismissAllowingStateLoss();
            isMayBeCrashed = true;
            ToastUtil.show(V2SdkDelegate.application,"登录失败，请尝试重新登录");
        }
        return isMayBeCrashed;
    }
}
