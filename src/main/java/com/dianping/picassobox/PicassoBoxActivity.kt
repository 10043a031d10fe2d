/*
 * Hosts a PicassoBoxFragment in an activity that needs a data URI in its intent and finishes at
 * once without one. It drives its own LifecycleRegistry by hand: each activity callback forwards
 * the matching lifecycle event after the super call. On resume it reports the page name, and the
 * picassoid query parameter when present, to Statistics. Subclasses can supply an IPicassoStatis
 * through onCreatePicassoStatisManager. Other code in the module reads it through the internal
 * getPicassoStatisManager.
 */
package com.dianping.picassobox

import android.annotation.TargetApi
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.dianping.picassocontroller.statis.IPicassoStatis
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

open class PicassoBoxActivity : AppCompatActivity(), LifecycleOwner {

    /**
     * Null only until onCreate runs, and every callback dereferences it with !!, so it must be set
     * first in onCreate.
     */
    private var mLifecycleRegistry: LifecycleRegistry? = null

    protected var picassoBoxFragment: PicassoBoxFragment? = null

    protected var slideback = true

    protected var mPicassoStatis: IPicassoStatis? = null

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the missing-URI check, so onDestroy still finds a registry after
        // finish().
        mLifecycleRegistry = LifecycleRegistry(this)
        setTheme(R.style.PicassoBoxTheme)
        val intent = intent
        if (intent == null || intent.data == null) {
            finish()
            return
        }
        mPicassoStatis = onCreatePicassoStatisManager()

        setContentView(R.layout.activity_picasso_box)
        enableImmersive()
        // After a configuration change the fragment manager may still hold the tagged fragment,
        // and reusing it avoids building a second instance.
        picassoBoxFragment = supportFragmentManager.findFragmentByTag("picasso_box_fragment") as PicassoBoxFragment?
        if (picassoBoxFragment == null) {
            picassoBoxFragment = PicassoBoxFragment()
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.root_view, picassoBoxFragment!!, "picasso_box_fragment")
                .commit()

        mLifecycleRegistry!!.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        mLifecycleRegistry!!.markState(Lifecycle.State.CREATED)
    }

    override fun onResume() {
        // With no picassoid parameter, the setValLab call is skipped and only the page name is
        // reset.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "picassobox")
        getParamFromIntent("picassoid")?.let {
            Statistics.setValLab(AppUtil.generatePageInfoKey(this), mapOf("custom" to mapOf("url" to it)))
        }
        super.onResume()

        mLifecycleRegistry!!.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        mLifecycleRegistry!!.markState(Lifecycle.State.RESUMED)
    }

    override fun onStart() {
        super.onStart()
        mLifecycleRegistry!!.handleLifecycleEvent(Lifecycle.Event.ON_START)
        mLifecycleRegistry!!.markState(Lifecycle.State.STARTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        mLifecycleRegistry!!.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        mLifecycleRegistry!!.markState(Lifecycle.State.DESTROYED)
    }

    override fun onPause() {
        super.onPause()
        mLifecycleRegistry!!.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        mLifecycleRegistry!!.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    open fun onCreatePicassoStatisManager(): IPicassoStatis? {
        return null
    }

    /**
     * Forwards every result to the fragment without calling super; nothing happens if the fragment
     * was never created, as after the early finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        picassoBoxFragment?.onActivityResult(requestCode, resultCode, data)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun enableImmersive() {
        // Below API 23 the status bar is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        // Light status bar icons over a transparent status bar
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or 0x80000000.toInt() or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.TRANSPARENT
    }
    open fun initPageInfo(StatistisInfo:String){}

    /**
     * Returns null when there is no intent, no data URI, or the key is absent from the URI's
     * query.
     */
    private fun getParamFromIntent(key: String): String? {
        val intent = intent
        if (intent != null) {
            val uri = intent.data
            if (uri != null) {
                return uri.getQueryParameter(key)
            }
        }
        return null
    }

    internal fun getPicassoStatisManager(): IPicassoStatis? {
        return mPicassoStatis
    }

}
