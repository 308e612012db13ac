/*
 * Base fragment for swipe-back screens that adds several things on top of the fragment lifecycle:
 * visibility callbacks, runtime permissions through EasyPermissions, AMap location tracking, and
 * launching the camera or gallery. Visibility is worked out from onResume, onPause and
 * setUserVisibleHint and sent through dispatchVisible. Each permission request carries a request
 * code, and onPermissionsGranted uses that code to resume the waiting action, such as opening the
 * QR scanner or the camera. The location listener overwrites latitude, longitude and city on every
 * successful fix. The client is destroyed and set to null when the fragment becomes invisible or
 * is destroyed. takePhoto and pickImageFromGallery both assign a fresh timestamped photoFile
 * before launching another activity.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.zxing.activity.CaptureActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import me.yokeyword.fragmentation.SwipeBackLayout;
import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses override the visibility hooks and onClick as needed. Implementing PermissionCallbacks
 * lets EasyPermissions report grant and denial results back to this instance.
 */
public abstract class BaseFragment extends SwipeBackFragment implements View.OnClickListener,EasyPermissions.PermissionCallbacks {

    /**
     * Request and message codes all have distinct values, so onPermissionsGranted and subclass
     * result handlers can tell the flows apart by code alone.
     */
    private static final int REQUEST_LOCATION = 290; // 定位权限
    public static final int REQUEST_SCAN_QR = 291; // 扫一扫二维码
    public static final int REQUEST_CAMERA = 292; // 调用相机拍照
    public static final int REQUEST_READ_STORAGE= 293; // 读取存储的权限
    public static final int REQUEST_TAKE_PHOTO = 294; // 拍照
    public static final int REQUEST_PICK_IMAGE = 295; // 选择图片

    public static final int MSG_POLL_LOCATION = 296; // 定位轮询消息
    public static final int REQUEST_SPARE_TWO = 297;
    public static final int REQUEST_SPARE_THREE = 545;
    public static final int REQUEST_SPARE_FOUR = 546;
    public static final int REQUEST_SPARE_FIVE = 553;
    /**
     * Private because only requestWriteStoragePermission and the matching case in
     * onPermissionsGranted use it.
     */
    private static final int REQUEST_WRITE_STORAGE= 548; //写入存储

    protected View rootView;
    protected Activity hostActivity;
    /**
     * getClass() runs on the concrete subclass, so logs carry the subclass name rather than
     * BaseFragment.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Set once in dispatchVisible and never reset here, so onFirstVisible fires at most once per
     * instance.
     */
    protected boolean hasBeenVisible = false;

    /**
     * These defaults of 0.0, 0.0 and an empty city stay in place until the first fix with error
     * code 0 arrives, so a caller reading earlier gets them.
     */
    protected double latitude =0.0;//纬度
    protected double longitude =0.0;//经度
    protected String city = "";
    private int pendingRequestCode;
    private int pendingLocationMode = 1;

    private WeakReference<AMapLocationListener> locationListenerRef;
    public Uri photoUri;
    public File photoFile;
    public String photoPath;

    /**
     * On a visible transition, the first call ever runs onFirstVisible and then onVisible, while
     * later calls run only onVisible. For example, the first resume runs onFirstVisible then
     * onVisible, and the next resume runs onVisible alone. An invisible transition always maps to
     * onInvisible.
     */
    private void dispatchVisible(boolean visible) {
        if (visible) {
            if (!hasBeenVisible) {
                hasBeenVisible = true;
                onFirstVisible();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    protected void onFirstVisible(){}
    protected void onVisible(){}
    protected void onInvisible(){}


    // 定位相关-----------------高德
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * Returns false for any state other than MEDIA_MOUNTED, including a read-only mount.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the parallax offset used during the swipe-back gesture.
        setParallaxOffset(0.5f);
        LogUtil.log(TAG+"------onActivityCreated");
        // Runs every time the activity is created and prompts only while write storage is not yet
        // held.
        requestWriteStoragePermission();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG = getClass().getSimpleName();
        // Cached at attach so subclasses can use the host activity without calling getActivity()
        // each time.
        hostActivity = getActivity();
        LogUtil.log(TAG+"------onAttach");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a swipe that starts at the left edge begins swipe-back.
        getSwipeBackLayout().setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
        LogUtil.log(TAG+"------onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log(TAG+"------onCreateView");
        // Default layout, which subclasses replace by overriding this method.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG+"------onDestroy");
        // Releases a client that is still alive at destroy time; stopLocation has usually cleared
        // it already on invisibility.
        if (locationClient != null){
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.log(TAG+"------onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.log(TAG+"------onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.log(TAG+"------onHiddenChanged");
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment whose hint says the user cannot see it never received onVisible, so it gets
        // no onInvisible either.
        if (getUserVisibleHint()) {
            dispatchVisible(false);
        }
        LogUtil.log(TAG+"------onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the raw results to onPermissionsGranted or onPermissionsDenied on
        // this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: onVisible fires on resume only when the hint says the fragment is
        // shown.
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
        LogUtil.log(TAG+"------onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.log(TAG+"------onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log(TAG+"------onStop");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.log(TAG+"------onViewCreated");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the fragment resumes. In that case dispatch is skipped
        // here and onResume dispatches later by reading the stored hint.
        if (isResumed()) {
            dispatchVisible(isVisibleToUser);
        }
        LogUtil.log(TAG+"------setUserVisibleHint");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtil.log(TAG+"------onSupportVisible");
        // Acts only while a client exists, meaning startLocation has created one and no
        // stopLocation has run since.
        if (locationClient !=null){
            locationClient.startLocation();
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        LogUtil.log(TAG+"------onSupportInvisible");

        // Hides the soft keyboard using the focused view's window token, and is skipped when no
        // view has focus.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) AppApplication.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Stops, destroys and clears the client so no fixes arrive while the fragment is hidden.
        stopLocation();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Each case resumes the action that was waiting for its request code. REQUEST_LOCATION
        // starts nothing here.
        switch (requestCode){
            case REQUEST_LOCATION:
                break;
            case REQUEST_SCAN_QR:
                CaptureActivity.startForResult(this,REQUEST_SCAN_QR);
                break;
            case REQUEST_CAMERA://拍照
                LogUtil.log("RC_CAMERA_PERM===111");
                // Repeats the granted path of takePhoto, using the photoFile that takePhoto
                // assigned before it asked for permission.
                if (isSdCardMounted()) {
                    photoUri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(getContext(), AppApplication.getAppContext().getPackageName() + ".fileprovider", photoFile);
                    }
                    startImageCapture(photoUri, REQUEST_TAKE_PHOTO);
                } else {
                    showShortToast("设备没有SD卡！");
                }
                break;
            case REQUEST_READ_STORAGE:
                // Calls back into the same method, which now finds the permission held and opens
                // the gallery.
                requestReadStorageAndPick();
                break;
            case REQUEST_WRITE_STORAGE:
                Toast.makeText(getContext(), "您允许了读取存储的权限！", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Settings are offered only after a "don't ask again" denial. Otherwise the next call to
        // the same feature can prompt again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    public void showShortToast(String s){
        // Uses the application context, so a toast can still be shown after the fragment detaches
        // from its activity.
        Toast.makeText(AppApplication.getAppContext(),s,Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String s){
        Toast.makeText(AppApplication.getAppContext(),s,Toast.LENGTH_LONG).show();
    }

    /**
     * 停止定位
     */
    public void stopLocation(){
        // Stops updates, releases the client and clears the field, so a second call finds null and
        // does nothing.
        if (locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 开启定位
     */
    public void startLocation(){
        stopLocation(); // a client already running is not left locating
        //初始化client
        locationClient = new AMapLocationClient(getContext().getApplicationContext());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // Each fix is delivered to locationListener. The HTTP timeout is given in milliseconds, so
        // 20000 means 20 seconds.
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位请求超时时间，单位是毫秒
        locationOption.setHttpTimeOut(20000);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 连续定位
        locationOption.setOnceLocation(false);
        // 定位
        locationClient.startLocation();
    }


    /**
     * 申请权限，开始定位
     */
    public void requestLocationPermission(){
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With fine location already held, locating starts at once. Otherwise the answer comes
        // back in onPermissionsGranted under REQUEST_LOCATION.
        if (EasyPermissions.hasPermissions(AppApplication.getAppContext(),Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_contacts), REQUEST_LOCATION, perms);
        }
    }

    /**
     * 扫描二维码
     */
    public void scanQrCode() {
        // The same code is used for the permission and for the scanner launch, so the scan result
        // returns to onActivityResult with REQUEST_SCAN_QR.
        if (EasyPermissions.hasPermissions(AppApplication.getAppContext(),Manifest.permission.CAMERA)) {
            //获得了授权
            CaptureActivity.startForResult(this,REQUEST_SCAN_QR);
        }else {
            String[] perms = {Manifest.permission.CAMERA};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_ewm), REQUEST_SCAN_QR, perms);
        }
    }

    public void takePhoto() {
        // Names the file after the current time in milliseconds, as <millis>.jpg in the external
        // storage root. It is assigned before the permission check so that the REQUEST_CAMERA
        // grant branch can find it.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        // Below Android M, permissions are granted at install, so no runtime check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Camera and write storage are requested together, and the grant arrives under
            // REQUEST_CAMERA.
            if(!EasyPermissions.hasPermissions(getContext().getApplicationContext(), perms)){
                LogUtil.log("RC_CAMERA_PERM----2");
                //授权
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), REQUEST_CAMERA, perms);
            }else {
                LogUtil.log("RC_CAMERA_PERM===");
                //已经获得了权限
                try {
                    if (isSdCardMounted()) {
                        photoUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 从FileProvider获取
                            photoUri = FileProvider.getUriForFile(getContext(), AppApplication.getAppContext().getPackageName() + ".fileprovider", photoFile);
                        }
                        startImageCapture(photoUri, REQUEST_TAKE_PHOTO);
                    } else {
                        showShortToast("设备没有SD卡！");
                    }
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        } else {
            if (isSdCardMounted()) {
                photoUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 从FileProvider获取
                    photoUri = FileProvider.getUriForFile(getContext(), AppApplication.getAppContext().getPackageName() + ".fileprovider", photoFile);
                }
                startImageCapture(photoUri, REQUEST_TAKE_PHOTO);
            } else {
                showShortToast("设备没有SD卡！");
            }
        }
    }

    /**
     * EXTRA_OUTPUT asks the camera app to write the full image to imageUri. The result arrives in
     * onActivityResult with the given requestCode.
     */
    public void startImageCapture(Uri imageUri, int requestCode) {
        Intent openCameraIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the receiving app read access to the content URI that takePhoto supplies on
            // Android N and above.
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        openCameraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(openCameraIntent, requestCode);
    }

    /**
     * 申请存储权限
     */
    private void requestWriteStoragePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A grant answers under REQUEST_WRITE_STORAGE and shows a toast.
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            EasyPermissions.requestPermissions(this, "亲，您需要允许存储的权限", REQUEST_WRITE_STORAGE, perms);
        }
    }

    public void requestReadStorageAndPick() {
        // Below Android M, no runtime check runs and the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if(!EasyPermissions.hasPermissions(getContext().getApplicationContext(), perms)) {
                //授权
                EasyPermissions.requestPermissions(this, "需要读取存储的权限", REQUEST_READ_STORAGE, perms);
                // Returns here while waiting for the grant; the REQUEST_READ_STORAGE case calls
                // this method again afterwards.
                return;
            }
        }
        pickImageFromGallery();
    }

    public void pickImageFromGallery() {
        // Gives photoFile a fresh timestamped path, using the same naming as takePhoto.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    //定位回调
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {

                // Only error code 0 updates the fields. Any other code is logged with its error
                // info, and the last known values remain.
                if (location.getErrorCode() == 0) {
                    double locationType = location.getLocationType();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    city = location.getCity();
                    LogUtil.print(TAG + ",Amap==经度：纬度", "locationType:" + locationType + ",curLatitude:" + latitude + ",curLongitude" + longitude);
                } else {
                    LogUtil.log("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }

        }
    };

}
