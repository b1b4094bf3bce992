/*
 * Stand-in for the support library's Fragment (obfuscated name q), kept small over
 * android.app.Fragment: the framework lifecycle calls are handed on to the obfuscated methods.
 */
package android.support.v4.b;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A framework fragment whose lifecycle methods carry their obfuscated names. Each bridged method
 * calls the framework's own, so an override that calls super keeps the framework contract.
 */
public class q extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        u();
    }

    @Override
    public void onPause() {
        v();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /**
     * onCreate.
     */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView: no view by default.
     */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * onViewCreated.
     */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * onResume.
     */
    public void u() {
        super.onResume();
    }

    /**
     * onPause.
     */
    public void v() {
        super.onPause();
    }

    /**
     * onActivityResult.
     */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setArguments.
     */
    public void g(Bundle args) {
        setArguments(args);
    }

    /**
     * getArguments; callers ignore the result.
     */
    public Bundle j() {
        return getArguments();
    }

    /**
     * getContext: the host activity, or null while detached.
     */
    public Context k() {
        return getContext();
    }

    /**
     * getActivity: the host activity, or null while detached.
     */
    public r l() {
        return (r) getActivity();
    }

    /**
     * getResources.
     */
    public Resources m() {
        return getResources();
    }

    /**
     * getChildFragmentManager: fragments declared by {@code <fragment>} tags in this fragment's
     * layout are found here.
     */
    public v o() {
        return new v(getChildFragmentManager());
    }

    /**
     * isAdded.
     */
    public boolean p() {
        return isAdded();
    }

    /**
     * True while the fragment is detached or being removed.
     */
    public boolean q() {
        return isDetached() || isRemoving();
    }

    /**
     * getView.
     */
    public View t() {
        return getView();
    }

    /**
     * getString.
     */
    public String a(int resId) {
        return getString(resId);
    }

    /**
     * startActivity.
     */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /**
     * startActivity with options.
     */
    public void a(Intent intent, Bundle options) {
        startActivity(intent, options);
    }
}
