/*
 * Hosts the login screen after first asking for storage permission. onCreate binds the layout and
 * calls requestStoragePermission. loadRootFragment then runs either at once, on older Android or
 * when the permission is already held, or from the EasyPermissions callbacks once the user
 * answers, granted or not. It reloads the saved server base, rebuilds the login URL, and picks a
 * LoginFragment factory by which extra bundle the launching intent carries, so a conversation or
 * push notification can be continued after login.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.utils.DeviceInfo;
import com.belvalin.android.healthcity_wonders.utils.WindowHelper;
import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.belvalin.android.module.utils.ActivityCollector;
import com.belvalin.android.module.utils.LogUtil;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends SupportActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "LoginActivity";
    /**
     * Ties the permission answer back to the storage request in both callbacks.
     */
    private static final int REQUEST_CODE_STORAGE = 548;

    private void loadRootFragment() {
        // The logout flag's extra key comes from a string resource; an intent without it counts as
        // a normal launch.
        boolean loginout = getIntent().getBooleanExtra(AppApplication.getAppContext().getString(R.string.loginout), false);
        String serverUrlKey = getString(R.string.serverurl);
        WebUrls.BASE_URL = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), serverUrlKey, WebUrls.BASE_URL);
        WebUrls.LOGIN_URL = WebUrls.BASE_URL + getString(R.string.loginPath);
        LogUtil.info(TAG, WebUrls.BASE_URL);
        LogUtil.info(TAG, "macAddress===" + DeviceInfo.getMacAddress(getApplicationContext()));

        Bundle hxBundle = getIntent().getBundleExtra("conversation");   //获取会话传来的bundle
        Bundle jPushBundle = getIntent().getBundleExtra("JPush");   //获取jPushBundle

        LoginFragment loginFragment;
        // A conversation bundle wins over a push bundle when both are present; with neither, the
        // fragment gets only the logout flag.
        if (hxBundle != null) {
            loginFragment = LoginFragment.newInstanceWithHxBundle(WebUrls.LOGIN_URL, false, loginout, hxBundle);
        } else if (jPushBundle != null) {
            LogUtil.info("mybundle===LOGIN", "" + jPushBundle);
            loginFragment = LoginFragment.newInstanceWithJPushBundle(WebUrls.LOGIN_URL, false, loginout, jPushBundle);
        } else {
            loginFragment = LoginFragment.newInstanceWithLoginOut(WebUrls.LOGIN_URL, false, loginout);
        }

        loadRootFragment(R.id.fl_container, loginFragment);
    }

    private void requestStoragePermission() {
        // Runtime permissions exist from API 23 (Android 6.0); below that the permission is
        // granted at install, so login loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (!EasyPermissions.hasPermissions(this, perms)) {
                // Loading the login screen waits until the user answers this request.
                EasyPermissions.requestPermissions(this, "亲，您需要允许存储的权限", REQUEST_CODE_STORAGE, perms);
            } else {
                loadRootFragment();
            }
        } else {
            loadRootFragment();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.info("onPermissionsGranted", requestCode + "," + REQUEST_CODE_STORAGE);
        // Only the storage request leads to the login screen here; other request codes are
        // ignored.
        if (requestCode == REQUEST_CODE_STORAGE) {
            Toast.makeText(this, "您允许了读取存储的权限！", Toast.LENGTH_SHORT).show();
            loadRootFragment();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 权限被永久拒绝时打开应用设置对话框
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .build()
                    .show();
        }
        if (requestCode == REQUEST_CODE_STORAGE) { // the login page works without storage
            loadRootFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        WindowHelper.init(this);
        ButterKnife.bind(this);

        requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from ActivityCollector so the collector no longer holds it after
        // destruction.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info("EasyPermissions===", "33333");
        // Hands the result to EasyPermissions, which calls back into onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
