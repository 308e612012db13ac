/*
 * Lets the user change the server base address. The edit field starts with the current BASE_URL.
 * Pressing the button saves the trimmed text to preferences under the serverurl key and rebuilds
 * the login and page URLs. It then closes the activity and relaunches the app, so the startup
 * screens read the new base back.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.ui.base.BaseFragment;
import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.belvalin.android.module.utils.LogUtil;

public class SetServerFragment extends BaseFragment {
    private Button serverButton;
    private EditText serverEditText;

    /**
     * Must run before setListeners, which uses serverButton.
     */
    private void initViews(View view) {
        serverButton = (Button) view.findViewById(R.id.setserver_btn);
        serverEditText = (EditText) view.findViewById(R.id.setserver_edittext);
        String webServer = WebUrls.BASE_URL;
        serverEditText.setText(webServer);
    }

    public static SetServerFragment newInstance() {
        SetServerFragment fragment = new SetServerFragment();
        return fragment;
    }

    //ui监听事件
    private void setListeners() {
        serverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace around the entry is dropped; an empty entry is stored as an empty
                // base, leaving each derived URL as just its path.
                WebUrls.BASE_URL = serverEditText.getText().toString().trim();
                LogUtil.info("setIp", WebUrls.BASE_URL);

                String serverUrlKey = getString(R.string.serverurl);
                // Saved under the same key that LoginActivity, LoginFragment and JpushActivity
                // read, so the base persists across restarts.
                SharedPrefsUtils.put(getContext().getApplicationContext(), serverUrlKey, WebUrls.BASE_URL);

                WebUrls.LOGIN_URL = WebUrls.BASE_URL + getString(R.string.loginPath);
                WebUrls.INDEX_URL = WebUrls.BASE_URL + getString(R.string.homePath);
                WebUrls.TREATMENT_URL = WebUrls.BASE_URL + getString(R.string.treatPath);
                WebUrls.SELF_TEST_URL = WebUrls.BASE_URL + getString(R.string.tzPath);
                WebUrls.PERSONAL_URL = WebUrls.BASE_URL + getString(R.string.personPath);

                Toast.makeText(getContext().getApplicationContext(), "设置成功！重新打开", Toast.LENGTH_LONG).show();
                //关闭当前页面
                getActivity().finish();

                // Uses the package's launcher entry point, so the restart begins at the app's
                // normal start screen.
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //清掉栈中的页面后重新打开启动页面
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            return;
        }
    }

    //页面布局加载
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_server, container, false);
        initViews(view);
        setListeners();
        // Wraps the view in a swipe-back layout so the screen can be dismissed by swiping.
        return attachToSwipeBack(view);
    }

}
