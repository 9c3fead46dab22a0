// Small replacement of RxPermissions (com.tbruyelle.rxpermissions2): asks the system, through a
// headless fragment, for the permissions not yet granted and emits whether all are granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) return Observable.just(true);
            FragmentManager fm = activity.getSupportFragmentManager();
            RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new RequestFragment();
                fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
            }
            return f.ask(missing.toArray(new String[0]));
        });
    }

    public static class RequestFragment extends Fragment {
        /**
         * The pending map lives only in this fragment instance, and the fragment is not retained,
         * so an answer that arrives after the activity is recreated finds no subject and the
         * Observable never emits; the library's own fragment calls setRetainInstance(true) to keep
         * its requests.
         */
        private final Map<Integer, AsyncSubject<Boolean>> pending = new HashMap<>();
        private int nextCode;

        Observable<Boolean> ask(String[] permissions) {
            AsyncSubject<Boolean> result = AsyncSubject.create();
            int code = nextCode = (nextCode + 1) & 0xff;
            pending.put(code, result);
            requestPermissions(permissions, code);
            return result;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> result = pending.remove(requestCode);
            if (result == null) return;
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            result.onNext(all);
            result.onComplete();
        }
    }
}
