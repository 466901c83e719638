// Small replacement for RxPermissions (com.tbruyelle.rxpermissions2), a library no registry serves; written from its callers.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/** Headless fragment that sends permission requests and receives their results. */
public class RxPermissionsFragment extends Fragment {
    private final SparseArray<AsyncSubject<Boolean>> requests = new SparseArray<>();
    private int nextRequestCode = 42;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    Observable<Boolean> request(String[] permissions) {
        AsyncSubject<Boolean> result = AsyncSubject.create();
        // Codes count up from 42, kept within 0 to 255, one per request; the library sends every
        // request with the fixed code 42.
        int requestCode = nextRequestCode++ & 0xff;
        requests.put(requestCode, result);
        requestPermissions(permissions, requestCode);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AsyncSubject<Boolean> result = requests.get(requestCode);
        if (result == null) return;
        requests.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) granted &= grant == PackageManager.PERMISSION_GRANTED;
        result.onNext(granted);
        result.onComplete();
    }
}
