package com.example.jlbtconnect.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.jlbtconnect.R;
import com.example.jlbtconnect.tool.BluetoothManager;
import com.example.jlbtconnect.tool.rcsp.BtRcspManager;
import com.example.jlbtconnect.ui.fragments.device.DevicesFragment;
import com.example.jlbtconnect.ui.fragments.eq.EqFragment;
import com.example.jlbtconnect.ui.fragments.settings.AdvSettingFragment;
import com.example.jlbtconnect.ui.fragments.upgrade.UpgradeFragment;
import com.example.jlbtconnect.ui.widget.NoScrollViewPager;
import com.example.jlbtconnect.util.Constant;
import com.example.jlbtconnect.util.ProductUtil;
import com.example.jlbtconnect.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: the pages in a NoScrollViewPager, switched only by the tab bar under it.
 */
public class MainActivity extends FragmentActivity {
    private static final int REQUEST_CODE_PERMISSIONS = 0x0a01;
    private static final int REQUEST_CODE_OPEN_BLUETOOTH = 0x0a02;

    private NoScrollViewPager mViewPager;
    /**
     * The pages in tab order: page i belongs to the i-th tab of main_tab_group.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private OnPageSelectListener mOnPageSelectListener;

    /**
     * 页面切换监听
     */
    public interface OnPageSelectListener {
        void onSelectPage(Fragment fragment);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created at start, so it sees the first connection (device info, time, ADV close).
        BtRcspManager.getInstance();
        UIHelper.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_main);
        // The add order must match the tab order, because a tab's child index is used as the page
        // index.
        mFragments.add(DevicesFragment.newInstance());
        mFragments.add(EqFragment.newInstance());
        mFragments.add(AdvSettingFragment.newInstance());
        // The upgrade page comes last, when OTA is in use and the product has it.
        if (Constant.IS_TEST_OTA && ProductUtil.isNeedOta(this)) {
            mFragments.add(UpgradeFragment.newInstance());
        } else {
            // A hidden tab is still a child of the group. Because the upgrade tab comes last, the
            // earlier tabs keep their indexes.
            findViewById(R.id.main_tab_upgrade).setVisibility(View.GONE);
        }

        mViewPager = findViewById(R.id.main_view_pager);
        // Only the shown page is resumed, so pages start and stop their work in onResume/onPause.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (null != mOnPageSelectListener) {
                    // Only one listener is kept; it is given the fragment now on screen.
                    mOnPageSelectListener.onSelectPage(mFragments.get(position));
                }
            }
        });
        RadioGroup tabGroup = findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Passing false switches pages without the scroll animation.
                mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        checkBluetoothPermissions();
    }

    @Override
    protected void onDestroy() {
        // Pages are detached first, so they unregister from the connection before it is released.
        super.onDestroy();
        // The shared managers are released only when the activity really ends, not when it is
        // recreated.
        if (isFinishing()) {
            // It listens on the connection, so it goes first.
            BtRcspManager.getInstance().release();
            BluetoothManager.getInstance().release();
        }
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        mOnPageSelectListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) return;
        // Any denied permission stops here. An empty result, as from a cancelled request, passes
        // the loop and goes on to the Bluetooth check.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        checkBluetoothEnable();
    }

    /**
     * 申请蓝牙权限: scan and connect from Android 12, location below it.
     */
    private void checkBluetoothPermissions() {
        // On Android 12 and later scanning needs SCAN and CONNECT; below that it needs fine
        // location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT} :
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            checkBluetoothEnable();
        } else {
            // Only the permissions not yet granted are requested.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * 蓝牙未开启时请求用户开启; the device page scans again when it is resumed after the request.
     */
    private void checkBluetoothEnable() {
        if (!BluetoothManager.getInstance().getBtConnect().isBluetoothEnable()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_OPEN_BLUETOOTH);
        }
    }
}
