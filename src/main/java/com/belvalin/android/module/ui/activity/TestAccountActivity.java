/*
 * Lists test accounts read from JSON assets, grouped into area sections under two tabs, and
 * returns the tapped account's phone and password to the caller. A tab choice maps to an asset
 * name, and loadAccounts reads and parses that asset in an Rx chain. buildSections flattens areas
 * into header and account rows, and showSections refills the shared sections list that the adapter
 * displays. Subscriptions are collected in disposables and cleared in onDestroy. Callers open the
 * screen through start and read the extras from the result.
 */
package com.belvalin.android.module.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvalin.android.base_module.R;
import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.entity.TestAccountBean;
import com.belvalin.android.module.entity.TestAccountSectionBean;
import com.belvalin.android.module.ui.adapter.SectionAdapter;
import com.belvalin.android.module.utils.ActivityHelper;
import com.belvalin.android.module.utils.AssetFileReader;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试账号页面
 */
public class TestAccountActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private ImageView backButton;
    private TextView titleView;
    private static final String TAG = "TestAccountActivity";
    /**
     * 管理rxjava订阅关系
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 测试账号集合
     */
    private List<TestAccountSectionBean> sections = new ArrayList<>();
    private SectionAdapter adapter;

    private void setListeners() {
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * Position 0 reads the customer file and 1 the doctor file, matching the order in which
     * initTabs adds the tabs; any other position is logged and nothing loads.
     */
    private void loadTab(int position) {
        String assetName = "";
        switch (position) {
            case 0:
                assetName = "CustomerAccount.json";
                break;
            case 1:
                assetName = "DoctorAccount.json";
                break;
            default:
                LogUtil.error(TAG, "Current position invalid!!!");
                return;
        }
        loadAccounts(assetName);
    }

    /**
     * context must be an Activity because it is cast in order to start for a result; the result
     * reaches that activity with RESULT_OK and the extras phone and password.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, TestAccountActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 回退按钮
     *
     * @param view
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 读取账号信息
     *
     * @param assetName
     */
    private void loadAccounts(String assetName) {
        // readAccounts emits at most one list and never completes; map turns that list into
        // section rows, and showSections runs on whatever schedulers RxSchedulers.applySchedulers
        // sets.
        Disposable disposable = Observable.create((ObservableOnSubscribe<List<TestAccountBean>>) emitter -> readAccounts(assetName, emitter))
                .map(list -> buildSections(list))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(list -> showSections(list));
        // Tracking the subscription lets onDestroy cancel a load still in flight, so showSections
        // does not run on a destroyed activity.
        disposables.add(disposable);
    }

    private void readAccounts(String assetName, ObservableEmitter<List<TestAccountBean>> emitter) throws Exception {
        String json = AssetFileReader.read(BaseModuleApplication.getContext(), assetName);
        // An empty asset emits nothing, so the rows already on screen stay as they are.
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayList<TestAccountBean>>() {
            }.getType();
            List accounts = new Gson().fromJson(json, type);
            if (!emitter.isDisposed()) {
                emitter.onNext(accounts);
            }
        }
    }

    private void showSections(List<TestAccountSectionBean> list) {
        // sections is the same list object the adapter was created with, so it is refilled in
        // place; a new list object would not reach the adapter.
        if (!sections.isEmpty()) {
            sections.clear();
        }

        sections.addAll(list);

        // The adapter is built on the first result only; later tab loads just notify it of the
        // change.
        if (adapter == null) {
            adapter = new SectionAdapter(R.layout.item_section_content, R.layout.item_section_header, sections);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The listener is replaced on each load and indexes list, which holds the same rows in the
        // same order as sections.
        adapter.setOnItemClickListener((adapter, view, position) -> onSectionClicked(list, adapter, view, position));
    }

    /**
     * 点击后,返回上一页,传递手机号和密码
     *
     * @param list
     * @param adapter
     * @param view
     * @param position
     */
    private void onSectionClicked(List list, BaseQuickAdapter adapter, View view, int position) {
        // position counts header rows too; with rows [header, a1, a2, header, b1], position 4 is
        // b1.
        TestAccountSectionBean testAccountSectionBean = (TestAccountSectionBean) list.get(position);
        // Header rows carry no account, so taps on them are ignored.
        if (testAccountSectionBean.isHeader) {
            return;
        }

        TestAccountBean.AccountsBean accountsBean = testAccountSectionBean.t;

        String phone = accountsBean.getPhone();
        String password = accountsBean.getPassword();
        LogUtil.info(TAG, "phone===" + phone);

        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        // The result is set before finish so the caller receives the chosen phone and password.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 组织section数据源
     *
     * @param list
     * @return
     * @throws Exception
     */
    private static List buildSections(List<TestAccountBean> list) throws Exception {
        // The output is one header per area followed by that area's accounts; areas with 2 and 3
        // accounts give 7 rows, with headers at 0 and 3.
        List sections = new ArrayList();
        for (TestAccountBean testAccountBean : list) {
            String area = testAccountBean.getArea();
            TestAccountSectionBean header = new TestAccountSectionBean(true, area);
            sections.add(header);
            List<TestAccountBean.AccountsBean> accounts = testAccountBean.getAccounts();
            for (TestAccountBean.AccountsBean accountsBean : accounts) {
                TestAccountSectionBean accountSection = new TestAccountSectionBean(accountsBean);
                sections.add(accountSection);
            }
        }
        return sections;
    }

    private void initViews() {
        backButton = findViewById(R.id.scanner_toolbar_back);
        titleView = findViewById(R.id.scanner_toolbar_title);
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);

        titleView.setText("测试账号");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("公众端"));
        tabLayout.addTab(tabLayout.newTab().setText("医生端"));
        // The listener is registered after both tabs exist, so adding the first tab triggers no
        // load, and reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_test_account);
        initViews();
        setListeners();
        initTabs();
        // Initial load for the first tab, which the tab listener does not cover.
        loadAccounts("CustomerAccount.json");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes pending loads while keeping the container usable.
        if (disposables != null) {
            disposables.clear();
        }
    }
}
