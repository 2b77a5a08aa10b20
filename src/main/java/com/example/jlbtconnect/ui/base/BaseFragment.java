package com.example.jlbtconnect.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: a log tag, the bundle handed over by the hosting activity, and
 * initView, which subclasses override to find their views.
 */
public class BaseFragment extends Fragment {
    /**
     * This is the runtime class name, so each subclass logs under its own name.
     */
    protected String tag = getClass().getSimpleName();
    private Bundle mBundle;

    /**
     * @return the bundle set through setBundle, or else the fragment's arguments
     */
    public Bundle getBundle() {
        return mBundle != null ? mBundle : getArguments();
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Empty here; a subclass calls its own override, as DevicesFragment does from onCreateView.
     */
    public void initView(View view) {
    }
}
