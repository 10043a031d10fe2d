/*
 * Turns Android runtime permission requests into RxJava Observables. request first filters out
 * permissions already granted, where below Android M every one counts as granted; if none are left
 * it answers true at once, else it finds or adds a retained, UI-less fragment tagged TAG on the
 * activity and hands it the missing names along with a fresh PublishSubject. The fragment keeps
 * that subject until the system calls onRequestPermissionsResult, then emits one value on it and
 * completes it.
 */
package com.dianping.parrot.kit.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Asks for runtime permissions as an Observable: request emits true once when every permission is
 * granted, false otherwise. Permissions not yet granted are asked for through a headless fragment
 * added to the activity.
 */
public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Before Android M permissions are granted at install time, so only M and above go to
     * ContextCompat.
     */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // An empty argument list also leaves missing empty, so it gives true.
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        RxPermissionsFragment fragment = getFragment();
        if (fragment == null) {
            // A null or finishing activity yields false without asking the user.
            return Observable.just(false);
        }
        // A PublishSubject replays nothing, so the caller has to subscribe to the returned
        // Observable before the dialog's answer arrives.
        PublishSubject<Boolean> subject = PublishSubject.create();
        fragment.request(missing.toArray(new String[missing.size()]), subject);
        return subject;
    }

    private RxPermissionsFragment getFragment() {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        FragmentManager manager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state, and executePendingTransactions attaches the fragment right away so
            // requestPermissions can be called on it in this same call.
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Holds the pending request and reports its answer.
     */
    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> pending;

        public RxPermissionsFragment() {
            // Retained so the fragment, and the pending subject with it, survives a configuration
            // change while the dialog is open.
            setRetainInstance(true);
        }

        void request(String[] permissions, PublishSubject<Boolean> subject) {
            // A second request before the first answer replaces pending, and the first subject
            // then never emits.
            pending = subject;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            // An empty grantResults, which Android gives for an interrupted request, counts as
            // denied; otherwise every result must be granted, so GRANTED plus DENIED gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = pending;
            // pending is cleared before emitting, so a subscriber that starts a new request from
            // onNext installs a fresh subject that this call will not complete.
            pending = null;
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
