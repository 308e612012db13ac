/*
 * Wraps either a test account row or a header label, so a single sectioned list can hold both.
 */
package com.belvalin.android.module.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class TestAccountSectionBean extends SectionEntity<TestAccountBean.AccountsBean> {

    public TestAccountSectionBean(TestAccountBean.AccountsBean accountsBean) {
        super(accountsBean);
    }

    public TestAccountSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
