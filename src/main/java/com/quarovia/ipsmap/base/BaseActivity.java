/*
 * Abstract base activity that fixes the start-up order and handles runtime permissions and voice
 * input for its subclasses. onCreate sets the layout, locks portrait, colors the status bar and
 * then calls initData and initViews. Permission answers arrive in onRequestPermissionsResult,
 * which, by request code, calls onLocationGranted, onStorageGranted or initSpeaker, or on any
 * denial opens this app's settings page and finishes. startVoiceInput stores a
 * SpeechResultListener and shows a RecognizerDialog. Its RecognizerListener collects partial texts
 * in resultCache and passes the joined text to the listener once, on the last result. checkVolume
 * and checkGpsEnabled are standalone checks that only warn the user.
 */
package com.quarovia.ipsmap.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.baidu.tts.client.SpeechSynthesizer;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.common.GuideSpeaker;
import com.quarovia.ipsmap.common.SpeechResultParser;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限获取以及语音录入
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request codes for requestPermissionsIfNeeded; onRequestPermissionsResult switches on them,
     * so each must stay distinct.
     */
    protected static final int REQUEST_CODE_LOCATION = 1;
    protected static final int REQUEST_CODE_STORAGE = 2;
    protected static final int REQUEST_CODE_AUDIO = 3;
    private static String TTS_TAG = "baiduTTS";
    private static final String FEMALE_VOICE_FILE = "bd_etts_speech_female.dat";
    private static final String MALE_VOICE_FILE = "bd_etts_speech_male.dat";
    private static final String TEXT_FILE = "bd_etts_text.dat";
    private static final String FEMALE_VOICE_FILE_EN = "bd_etts_speech_female_en.dat";
    private static final String MALE_VOICE_FILE_EN = "bd_etts_speech_male_en.dat";
    private static final String TEXT_FILE_EN = "bd_etts_text_en.dat";
    /**
     * Set to this activity in onCreate, before initData and initViews run.
     */
    public Context context;
    /**
     * Replaced by each startVoiceInput call and called at most once per recognition session, when
     * the last result arrives.
     */
    protected SpeechResultListener resultListener;
    /**
     * Null until initSpeaker runs, which happens when a REQUEST_CODE_AUDIO request is fully
     * granted or when a subclass calls it.
     */
    public GuideSpeaker speaker;
    /**
     * Rebuilt by every startVoiceInput call; dismissed and set back to null in onDestroy.
     */
    private RecognizerDialog recognizerDialog;
    private SpeechSynthesizer speechSynthesizer;
    private String speechText;
    /**
     * Partial recognition texts keyed by their sn value. The LinkedHashMap keeps first-insertion
     * order, so joining the values rebuilds the text in arrival order, and a repeated sn replaces
     * its text in place.
     */
    private HashMap<String, String> resultCache = new LinkedHashMap<>();

    /**
     * Builds an intent to this app's details page in system settings, opened when a permission is
     * denied. From API 9 it uses the standard details action with a package URI. On API 8 and
     * below it names the settings app's InstalledAppDetails screen and passes the package as an
     * extra. Between them, the two branches cover every SDK level.
     */
    private Intent buildAppSettingsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    //如果系统版本满足23以上
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsIfNeeded(int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 子类初始化数据使用
     *
     * @param savedInstanceState 保存的状态
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化语音录入，结果回调到result
     *
     * @param result SpeechResultListener
     */
    public void startVoiceInput(SpeechResultListener result) {
        // Each call replaces resultListener and builds a new dialog, with no pieces left from an
        // earlier session.
        this.resultListener = result;
        resultCache.clear();
        recognizerDialog = new RecognizerDialog(this, new SpeechInitListener());
        // 设置参数
        recognizerDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizerDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
        recognizerDialog.setListener(new RecognizerListener());
        recognizerDialog.show();
    }

    /**
     * 检查是否有权限
     *
     * @param permissions 数组
     * @return boolean
     */
    public boolean hasPermissions(String... permissions) {
        // Returns false at the first permission not granted; with no arguments the loop never runs
        // and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected abstract void initViews();

    /**
     * 沉浸式状态栏
     */
    protected void setStatusBarColor() {
        // onCreate calls this after setContentView; subclasses may override it to use another
        // color.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.ipsmap_colorPrimaryDark));
    }

    /**
     * 初始化语音播报
     */
    public void initSpeaker() {
        // Takes the shared GuideSpeaker, passing the SDK's context rather than this activity.
        speaker = GuideSpeaker.getInstance(IpsMapSdk.context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Empty hook run when no result of a REQUEST_CODE_STORAGE request is denied; subclasses
     * override it.
     */
    public void onStorageGranted() {
    }

    /**
     * Empty hook run when no result of a REQUEST_CODE_LOCATION request is denied; subclasses
     * override it.
     */
    public void onLocationGranted() {

    }

    /**
     * While speechSynthesizer is null the call does nothing.
     */
    public void stopSpeech() {
        if (speechSynthesizer != null) {
            speechSynthesizer.stop();
        }
    }

    public void checkVolume() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume is cast to float first so the division is not integer division. With a
        // maximum of 15, a volume of 11 gives about 0.73 and shows the low-volume toast; 12 gives
        // exactly 0.8 and shows nothing.
        float percent = (float) volume / max;
        if (percent < 0.8) {
            ToastUtils.show(R.string.ipsmap_volume_too_low);
        }
    }

    public void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; when it is on, the method returns without showing a
        // dialog.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(this);
            normalDialog.setTitle("请打开GPS连接");
            normalDialog.setMessage("为了给您提供更好的体验，请先打开GPS");
            normalDialog.setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings. The toast tells the user to come
                            // back with the back key, and while GPS stays off a later call shows
                            // the dialog again.
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            ToastUtils.show("打开后直接点击返回键即可，若不打开返回下次将再次出现");
                            startActivity(intent);

                        }
                    });
            normalDialog.setNeutralButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            normalDialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置关联布局
        setContentView(getLayoutId());
        context = this;
        // Locks every subclass to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarColor();

        // BasePresenterActivity and BaseIpsMapActivity attach their presenter before calling this
        // onCreate, so it already exists when these hooks run. initData always runs before
        // initViews.
        initData(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog keeps its window from outliving the activity; the field is then
        // cleared.
        if (recognizerDialog != null) {
            recognizerDialog.dismiss();
            recognizerDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each branch checks the results in order and stops at the first denial: it opens this
        // app's settings page and finishes the activity. The grant step runs only when no result
        // is denied. An empty grantResults array skips the loop and counts as granted. Unknown
        // request codes do nothing.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // 被拒绝时提示并打开应用设置页
                        if (i == 0) {
                            ToastUtils.show(R.string.ipsmap_please_grant_location);
                            startActivity(buildAppSettingsIntent());
                            finish();
                        } else if (i == 1) {
                            ToastUtils.show(R.string.ipsmap_please_grant_permission_write);
                            startActivity(buildAppSettingsIntent());
                            finish();
                        } else {
                            startActivity(buildAppSettingsIntent());
                            finish();
                        }
                        //直接返回
                        return;
                    }
                }
                onLocationGranted();
                break;
            case REQUEST_CODE_STORAGE:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        ToastUtils.show(R.string.ipsmap_please_grant_permission_write);
                        startActivity(buildAppSettingsIntent());
                        finish();
                        return;
                    }
                }
                onStorageGranted();
                break;
            case REQUEST_CODE_AUDIO:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        ToastUtils.show(R.string.ipsmap_please_grant_permission_write);
                        startActivity(buildAppSettingsIntent());
                        finish();
                        return;
                    }
                }
                // A granted audio request ends in initSpeaker, not in a hook of its own.
                initSpeaker();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Receives the joined recognition text once per session, after the last partial result, with
     * its final punctuation cut off.
     */
    public interface SpeechResultListener {
        void onSpeechResult(String result);
    }

    class SpeechInitListener implements InitListener {
        /**
         * The init code is not checked here.
         */
        @Override
        public void onInit(int code) {

        }
    }

    class RecognizerListener implements RecognizerDialogListener {
        /**
         * Recognition errors are not passed on; resultListener is not called for them.
         */
        @Override
        public void onError(SpeechError arg0) {
        }

        /**
         * @param recognizerResult 返回结果
         * @param isLast           是否最后一条
         */
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            //json解析
            String resultString = recognizerResult.getResultString();
            LogUtils.info(" 解析前", resultString);
            // SpeechResultParser turns the raw JSON into the text piece for this result.
            String parse = SpeechResultParser.parse(resultString);
            LogUtils.info(" 解析后", parse);
            String sn = null;
            // 读取json结果中的sn字段
            try {
                // The raw string is parsed a second time to read the sn field that keys this
                // piece. If the field is missing, optString gives an empty string. If parsing
                // fails, sn stays null, which LinkedHashMap accepts as a key.
                JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            resultCache.put(sn, parse);
            StringBuffer resultBuffer = new StringBuffer();
            // Every call joins all cached pieces, so the buffer holds the whole text so far.
            for (String key : resultCache.keySet()) {
                resultBuffer.append(resultCache.get(key));
            }
            try {

                // Earlier results only update the cache; delivery waits for isLast.
                if (resultListener != null & isLast) {
                    int i = resultBuffer.lastIndexOf("。");
                    // If a 。 sits at index 1 or later, the text before the last 。 is delivered, so
                    // 你好。 gives 你好. Otherwise the last character is dropped: 你好？ gives 你好, and 。
                    // alone gives an empty string.
                    if (resultBuffer.length() > 1 && i >= 1 && i < resultBuffer.length()) {
                        resultListener.onSpeechResult(resultBuffer.substring(0, i));
                    } else {
                        // An empty buffer makes this substring(0, -1), which throws; the catch
                        // below shows a toast and nothing is delivered.
                        resultListener.onSpeechResult(resultBuffer.substring(0, resultBuffer.length() - 1));
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                ToastUtils.show("索引数组越界!");
            }
        }
    }
}
