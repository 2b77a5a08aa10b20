package com.example.jlbtconnect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.ui.fragments.settings.DevSettingsDetailFragment;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.UIHelper;

/**
 * 设置子界面: hosts the settings fragment named in the intent under the shared top bar. The
 * fragment sets the top bar and the result itself; the system back button just finishes.
 */
public class SettingsSubActivity extends FragmentActivity {

    /**
     * Opens a settings fragment; the result comes back to {@code fragment.onActivityResult}.
     *
     * @param fragmentName the fragment's simple class name
     * @param args         the bundle the fragment reads through getBundle()
     */
    public static void startSubSettings(Fragment fragment, int requestCode, String fragmentName, Bundle args) {
        // The fragment must be attached; requireContext throws otherwise.
        fragment.startActivityForResult(getIntent(fragment.requireContext(), fragmentName, args), requestCode);
    }

    /**
     * As above, for a screen that is an activity; the result comes back to its onActivityResult.
     */
    public static void startSubSettings(Activity activity, int requestCode, String fragmentName, Bundle args) {
        activity.startActivityForResult(getIntent(activity, fragmentName, args), requestCode);
    }

    private static Intent getIntent(Context context, String fragmentName, Bundle args) {
        // args may be null. The fragment then falls back to its own arguments.
        return new Intent(context, SettingsSubActivity.class)
                .putExtra(Constant.KEY_FRAGMENT_TAG, fragmentName)
                .putExtra(Constant.KEY_FRAGMENT_BUNDLE, args);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIHelper.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_settings_sub);
        String fragmentName = getIntent().getStringExtra(Constant.KEY_FRAGMENT_TAG);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. Any other fragment name leaves the container empty.
        if (savedInstanceState == null && DevSettingsDetailFragment.class.getSimpleName().equals(fragmentName)) {
            DevSettingsDetailFragment fragment = DevSettingsDetailFragment.newInstance();
            // Handed over before attach: the fragment reads it in onActivityCreated.
            fragment.setBundle(getIntent().getBundleExtra(Constant.KEY_FRAGMENT_BUNDLE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_sub_container, fragment, fragmentName)
                    .commit();
        }
    }
}
