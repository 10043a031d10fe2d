package com.dianping.base.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.TitleBar;
import com.dianping.configservice.ConfigService;
import com.dianping.locationservice.LocationService;
import com.dianping.model.City;
import com.dianping.model.Location;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;

import java.util.UUID;

/**
 * Base screen of the merchant apps: a title bar above the content, the page parameters (from the
 * url query first, then the intent extras), toasts, alerts and a progress dialog.
 */
public class NovaActivity extends DPActivity {

    private TitleBar titleBar;
    private ProgressDialog progressDialog;
    private Toast toast;
    /** The text button set by setTitleButton, or null. */
    protected TextView titleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = initCustomTitle();
        if (titleBar != null) {
            // The title bar sits above the window's content frame, as a custom title does, so the
            // page's layout, or a fragment put in android.R.id.content, starts below it.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) content.getParent();
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeView(content);
            LinearLayout frame = new LinearLayout(this);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.addView(titleBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (needTitleBarShadow()) {
                View shadow = new View(this);
                shadow.setBackgroundColor(0x1F000000);
                frame.addView(shadow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            parent.addView(frame, index, params);
            CharSequence title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
        }
        onSetContentView();
    }

    /**
     * The page sets its content here, after the title bar is in place.
     */
    protected void onSetContentView() {
    }

    /**
     * The title bar of this page, or null for none.
     */
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 1);
    }

    protected boolean needTitleBarShadow() {
        return true;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.hide();
        }
    }

    /**
     * A text button on the right of the title bar.
     */
    public void setTitleButton(String text, View.OnClickListener listener) {
        if (titleBar != null) {
            titleButton = (TextView) titleBar.addRightViewItem(text, "title_button", listener);
        }
    }

    // Page parameters: the url query of the intent first, then its extras.

    public String getStringParam(String name) {
        Uri uri = getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                return value;
            }
        }
        return getIntent().getStringExtra(name);
    }

    public int getIntParam(String name) {
        return getIntParam(name, 0);
    }

    /**
     * defaultValue when neither the query nor the extras hold a number under that name.
     */
    public int getIntParam(String name, int defaultValue) {
        Uri uri = getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                try {
                    return Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        }
        Object extra = getIntent().getExtras() == null ? null : getIntent().getExtras().get(name);
        if (extra instanceof Number) {
            return ((Number) extra).intValue();
        }
        if (extra instanceof String) {
            try {
                return Integer.parseInt(((String) extra).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getBooleanParam(String name) {
        return getBooleanParam(name, false);
    }

    public boolean getBooleanParam(String name, boolean defaultValue) {
        Uri uri = getIntent().getData();
        if (uri != null && uri.isHierarchical()) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                return "true".equalsIgnoreCase(value) || "1".equals(value);
            }
        }
        return getIntent().getBooleanExtra(name, defaultValue);
    }

    public DPObject getDPObjectParam(String name) {
        Parcelable value = getIntent().getParcelableExtra(name);
        return value instanceof DPObject ? (DPObject) value : null;
    }

    // Services.

    public DefaultAccountService accountService() {
        return DPApplication.instance().accountService();
    }

    public LocationService locationService() {
        return DPApplication.instance().locationService();
    }

    public ConfigService configService() {
        return (ConfigService) getService("config");
    }

    /**
     * The last location, or null while there is none.
     */
    public Location location() {
        DPObject location = locationService().location();
        if (location == null) {
            return null;
        }
        try {
            return location.decodeToObject(Location.DECODER);
        } catch (Exception e) {
            return null;
        }
    }

    public City city() {
        return DPApplication.instance().city();
    }

    public int cityId() {
        return DPApplication.instance().cityId();
    }

    // Messages.

    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showShortToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showProgressDialog() {
        showProgressDialog("载入中...");
    }

    /**
     * A cancelable progress dialog; cancelling it calls onProgressDialogCancel().
     */
    public void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onProgressDialogCancel();
                }
            });
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same as dismissProgressDialog().
     */
    public void dismissDialog() {
        dismissProgressDialog();
    }

    public void onProgressDialogCancel() {
    }

    /**
     * Opens the url (a scheme url of the app or a web page).
     */
    public void startActivity(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void startActivityForResult(String url, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }

    /**
     * Reports a page view of the current statistics page name with the fields of info.
     */
    public void onNewGAPager(GAUserInfo info) {
        GAHelper.instance().setRequestId(this, UUID.randomUUID().toString(), info, false);
    }

    public void showAlert(String message) {
        showAlertDialog(null, message);
    }

    public void showAlertDialog(String title, String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
    }

    /**
     * With cancelButton the dialog has a "取消" button as well as "确定", which runs the listener.
     */
    public void showAlert(String title, String message, boolean cancelButton, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("确定", listener);
        if (cancelButton) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    /**
     * With cancelButton the dialog has a "取消" button running cancelListener as well as "确定",
     * which runs okListener.
     */
    public void showAlert(String title, String message, boolean cancelButton,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showSimpleAlertDialog(title, message, "确定", okListener, cancelButton ? "取消" : null, cancelListener);
    }

    /**
     * Two buttons: the first (left) runs leftListener, the second (right) rightListener.
     */
    public void showAlert(String title, String message, String leftTitle, String rightTitle,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        showSimpleAlertDialog(title, message, rightTitle, rightListener, leftTitle, leftListener);
    }

    /**
     * Buttons with an empty title are left out.
     */
    public void showSimpleAlertDialog(String title, String message, String positiveTitle,
            DialogInterface.OnClickListener positiveListener, String negativeTitle,
            DialogInterface.OnClickListener negativeListener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        if (!TextUtils.isEmpty(positiveTitle)) {
            builder.setPositiveButton(positiveTitle, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeTitle)) {
            builder.setNegativeButton(negativeTitle, negativeListener);
        }
        builder.show();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
