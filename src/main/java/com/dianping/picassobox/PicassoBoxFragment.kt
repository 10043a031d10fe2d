/*
 * Hosts Picasso view-controller pages inside a fragment: it builds a root FrameLayout with a
 * full-size mask, fetches the page's JS by its picassoid through PicassoClient, and shows loading
 * or error views on the mask while waiting. When the JS arrives, a PicassoVCHost is created,
 * attached to the root, hooked to the keyboard listener and statistics, and kept in hosts. From
 * then on every lifecycle and activity-result event is forwarded to each host in hosts. Parameters
 * come from the intent URI's query first, then from the fragment arguments.
 */
package com.dianping.picassobox

import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dianping.picasso.PicassoView
import com.dianping.picassoclient.PicassoClient
import com.dianping.picassoclient.model.PicassoRequestParameter
import com.dianping.picassocontroller.statis.IPicassoStatis
import com.dianping.picassocontroller.vc.PCSHostPlugin
import com.dianping.picassocontroller.vc.PicassoVCHost
import com.dianping.picassocontroller.widget.BaseNavBar

import org.json.JSONObject

import rx.Subscription

@Suppress("UNREACHABLE_CODE", "CanBeVal", "PrivatePropertyName", "PrivateMemberName", "ConstantConditionIf", "FINAL_UPPER_CASE", "MemberVisibilityCanPrivate", "LocalVariableName", "UNNECESSARY_NOT_NULL_ASSERTION", "UnsafeCallOnNullableType")
open class PicassoBoxFragment : Fragment() {
    protected val TAG = PicassoBoxFragment::class.java.simpleName
    protected var mFrameRoot: FrameLayout? = null
    private var mLoadJSSubscription: Subscription? = null
    protected var mFakeNavBar: BaseNavBar? = null
    protected var mMaskFrame: FrameLayout? = null
    private var mKeyboardListener: PCSHostPlugin.KeyboardListener? = null
    /**
     * Set to false when onResume runs while no host exists yet; initPicassoVC then sends onAppear
     * to the first host it builds and sets this back to true, so a page created after resume still
     * gets its appear event.
     */
    private var isFirstOnResumeRun = true
    /**
     * Every host here receives resume, pause, destroy and activity-result events; initPicassoVC
     * and redirectWithUrl both append to it.
     */
    protected var hosts: ArrayList<PicassoVCHost> = ArrayList();

    override fun onResume() {
        super.onResume()
        // Hosts usually do not exist yet on the first resume, because the JS is still loading, so
        // this records that an appear event is still owed.
        if ( hosts.count() == 0 ) {
            isFirstOnResumeRun = false
        }
        for (host in hosts) {
            host.onAppear()
        }
    }

    override fun onPause() {
        super.onPause()
        for (host in hosts) {
            host.onDisappear()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the statistics manager that createVCHost copied from a PicassoBoxActivity; for
        // other activities this is null and nothing happens.
        getPicassoStatisManager()?.end(activity)
        for (host in hosts) {
            host.onDestroy()
        }
        // Only the latest load subscription is kept, because redirectWithUrl overwrites it;
        // cancelling it stops a late callback from touching views after destroy.
        mLoadJSSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }
        if (mKeyboardListener != null) {
            PCSHostPlugin.unRegisterKeyboardListener(mKeyboardListener)
            mKeyboardListener = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The mask is added before fetching so the loading view is visible at once.
        mFrameRoot = FrameLayout(requireContext())
        initMask()
        fetchJS()
        return mFrameRoot
    }

    private fun fetchJS() {
        showLoading()
        // With no picassoid parameter nothing is requested and the loading view stays up.
        val picassoid = getParam("picassoid")
        picassoid?.let{
             mLoadJSSubscription = PicassoClient.instance().getPicassoJsWithParameters(PicassoRequestParameter(null, it, null))
             .subscribe(
                 {
                     // The result's js map is keyed by picassoid; a missing entry and an empty
                     // string both take the error path.
                     if ( TextUtils.isEmpty(it.js[picassoid]) ) {
                         Log.e(TAG, "Picasso Client get JS:$picassoid null")
                         fetchJSError(picassoid)
                     } else {
                         it.js[picassoid]?.let {
                             // Uses the root's measured size at the moment the JS arrives; before
                             // the first measure pass both values are 0.
                             val size = Point(mFrameRoot!!.measuredWidth, mFrameRoot!!.measuredHeight)
                             initPicassoVC(size, it, getIntentData());
                         }
                     }
                 },
                 {
                     Log.d(TAG, "Picasso Client get JS " + picassoid + " error:" + it.message)
                     fetchJSError(picassoid)
                 }
             )
        }
    }

    /**
     * The mask is a light grey layer covering the whole root; the fake nav bar keeps a title area
     * visible while loading or failing.
     */
    private fun initMask() {
        mMaskFrame = FrameLayout(requireContext())
        mMaskFrame?.setBackgroundColor(0xfff0f0f0.toInt())
        val param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mFrameRoot?.addView(mMaskFrame, param)
        if (!hideTitleBar()) {
            mFakeNavBar = BaseNavBar(context!!)
            mFakeNavBar?.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            mMaskFrame?.addView(mFakeNavBar)
        }
    }

    open fun showLoading() {
        // resetMask also removes the fake nav bar, so it is re-added after the loading view and
        // ends up on top of it.
        resetMask()
        mMaskFrame?.addView(VCMaskModule.loadingView(context))
        if (mFakeNavBar != null) {
            mMaskFrame?.addView(mFakeNavBar)
        }
    }

    private fun resetMask() {
        mMaskFrame?.visibility = View.VISIBLE
        mMaskFrame?.removeAllViews()
    }

    open fun showError(listener: View.OnClickListener) {
        resetMask()
        val param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The error view wraps its content and sits in the middle.
        param.gravity = Gravity.CENTER
        // The listener is wired to the error view's retry action.
        mMaskFrame?.addView(VCMaskModule.errorView(context, listener), param)
        if (mFakeNavBar != null) {
            mMaskFrame?.addView(mFakeNavBar)
        }
    }

    open fun hideMask() {
        mMaskFrame?.visibility = View.GONE
    }

    protected open fun fetchJSError(picassoId: String) {
        Log.e(TAG, "fetch JS id:$picassoId error")
        // Retrying runs fetchJS again, which shows the loading view before requesting.
        showError(View.OnClickListener { fetchJS() })
    }

    protected open fun initPicassoVC(size: Point, jsContent: String, intentData: JSONObject?) {
        hideMask()
        val pcsHost = createVCHost(getParam("picassoid"), size, jsContent, intentData)
        pcsHost.onCreateView(mFrameRoot)
        // With notitlebar=true the host's nav bar is hidden and the page view's top margin is set
        // to 0, so the page starts at the top edge.
        if (hideTitleBar()) {
            pcsHost.navBar?.setHidden(true)
            val layoutParams = pcsHost.picassoView?.getLayoutParams()
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = 0
            }
            pcsHost.picassoView?.requestLayout()
        }
        pcsHost.onLoad()
        // Example: resume with no hosts sets the flag false; the JS then arrives, so this host
        // gets onAppear here, and the flag is true again.
        if ( !isFirstOnResumeRun ) {
            pcsHost.onAppear();
            isFirstOnResumeRun = true
        }
        // Keeps the mask above the page view, so a later showError covers the page.
        mMaskFrame?.bringToFront()
        // Only one keyboard listener is registered at a time; the previous one is dropped before
        // the new host is registered.
        if (mKeyboardListener != null) {
            PCSHostPlugin.unRegisterKeyboardListener(mKeyboardListener)
        }
        mKeyboardListener = PCSHostPlugin.registerKeyboardListener(activity, pcsHost)
        pcsHost.picassoStatisManager?.start(activity)
        hosts.add(pcsHost)
    }

    /**
     * The statistics manager is copied only when the activity is a PicassoBoxActivity and returns
     * a non-null manager; the picassoId becomes the host's alias.
     */
    public fun createVCHost(picassoId: String?, size: Point, jsContent: String, intentData:JSONObject?): PicassoVCHost {
        val vcHost = PicassoVCHost(context, jsContent, size, intentData)
        if ( this.getActivity() is PicassoBoxActivity) {
            val statisManager = (this.getActivity() as PicassoBoxActivity).getPicassoStatisManager()
            statisManager?.let {
                vcHost.picassoStatisManager = it
            }
        }
        vcHost.alias = picassoId
        return vcHost
    }

    protected open fun getPicassoStatisManager(): IPicassoStatis? {
        if ( this.getActivity() is PicassoBoxActivity) {
            return (this.getActivity() as PicassoBoxActivity).getPicassoStatisManager()
        }
        return null;
    }

    /**
     * The intent URI's value wins; a null or empty value there falls back to the fragment
     * arguments.
     */
    open fun getParam(key: String): String? {
        var ret = getParamFromIntent(key)
        if (TextUtils.isEmpty(ret)) {
            ret = getParamFromArgument(key)
        }
        return ret
    }

    // JSON from the "IntentData" extra, merged with the query parameters of the intent's URI
    protected open fun getIntentData() : JSONObject? {
        // The IntentData extra must be valid JSON, or JSONObject throws; without the extra, an
        // empty object is used.
        val intentData = getActivity()?.getIntent()?.getStringExtra("IntentData")
        var intentJSONObject : JSONObject
        intentData?.let {
            intentJSONObject = JSONObject(it)
        }?: let {
            intentJSONObject = JSONObject()
        }
        val uri = getActivity()?.getIntent()?.data
        uri?.let {
            // Query values are put after the extra's content, so a URI parameter replaces an
            // IntentData key of the same name.
            if ( it.isHierarchical() ) {
                for (queryParameter in it.getQueryParameterNames()) {
                    intentJSONObject.put(queryParameter, it.getQueryParameter(queryParameter))
                }
            }
        }
        return intentJSONObject;
    }

    /**
     * String.toBoolean is true only for "true" in any case, so notitlebar=1 leaves the title bar
     * shown.
     */
    private fun hideTitleBar(): Boolean {
        val param = getParam("notitlebar")
        param?.let{
            return param.toBoolean()
        }?: let {
            return false
        }
    }

    private fun getParamFromIntent(key: String): String? {
        val uri = getActivity()?.getIntent()?.getData()
        uri?.let {
            // Opaque URIs such as mailto: throw on getQueryParameter, so only hierarchical URIs
            // are read.
            if (uri.isHierarchical()) {
                return uri.getQueryParameter(key)
            }
        }
        return null
    }

    private fun getParamFromArgument(key: String): String? {
        return arguments?.getString(key)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to every host in order; super is not called.
        for (host in hosts) {
            host.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Loads another picassoid's page into the same root, using the query parameters of the given
     * URI as its intent data; a URI without picassoid, or an opaque one, does nothing.
     */
    fun redirectWithUrl(scheme: String) {
        var uri: Uri = Uri.parse(scheme)
        var picassoid: String? = null
        if (uri.isHierarchical()) {
            picassoid = uri.getQueryParameter("picassoid");
        }

        picassoid?.let {it ->
            mLoadJSSubscription = PicassoClient.instance().getPicassoJsWithParameters(PicassoRequestParameter(null, it, null))
            .subscribe(
                { picassoJSModel ->
                    if ( TextUtils.isEmpty(picassoJSModel.js[it]) ) {
                        Log.e(TAG, "Picasso Client get JS:$it null")
                        // Retry hides the mask and starts the whole redirect again with the same
                        // URL; no loading view is shown in between.
                        showError(View.OnClickListener { hideMask(); redirectWithUrl(scheme) })
                    } else {
                        picassoJSModel.js[picassoid]?.let { jsContent ->
                            var intentData = org.json.JSONObject();
                            // The URI is known to be hierarchical here, because picassoid could
                            // only be set on that branch.
                            for (queryParameter in uri.getQueryParameterNames()) {
                                intentData.put(queryParameter, uri.getQueryParameter(queryParameter))
                            }
                            val size = Point(mFrameRoot!!.measuredWidth, mFrameRoot!!.measuredHeight)
                            val pcsHost = createVCHost(picassoid, size, jsContent, intentData)
                            hosts.add(pcsHost);
                            // Instead of calling onCreateView, the new host is bound to the views
                            // with these ids that are already under the root.
                            pcsHost.picassoView = mFrameRoot!!.findViewById<PicassoView>(R.id.picasso_view)
                            var navBar = mFrameRoot!!.findViewById<View>(R.id.pcs_nav) as BaseNavBar
                            pcsHost.navBar = navBar;
                            pcsHost.onLoad()
                            // onAppear is sent right away, and layout() is called because no
                            // onCreateView step sized the reused views.
                            pcsHost.onAppear();
                            pcsHost.layout();
                        }
                    }
                },
                { throwable ->
                    Log.d(TAG, "Picasso Client get JS " + it + " error:" + throwable.message)
                    showError(View.OnClickListener { hideMask(); redirectWithUrl(scheme) })
                }
            )
        }
    }
}
