/*
 * Binds a flat list of TestAccountSectionBean rows to a sectioned adapter: header rows show their
 * header text, and other rows show the account's phone number. Header rows go through convertHead
 * and other rows through convert, and both cast every item to TestAccountSectionBean, so the data
 * list must hold only that type.
 */
package com.belvalin.android.module.ui.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.belvalin.android.base_module.R;
import com.belvalin.android.module.entity.TestAccountBean;
import com.belvalin.android.module.entity.TestAccountSectionBean;

import java.util.List;

public class SectionAdapter extends BaseSectionQuickAdapter {

    /**
     * The first id is the account row layout and the second the header layout; TestAccountActivity
     * passes item_section_content and item_section_header.
     */
    public SectionAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        bindHeader(helper, (TestAccountSectionBean) item);
    }

    protected void bindHeader(BaseViewHolder helper, TestAccountSectionBean data) {
        helper.setText(R.id.tvHeader, data.header);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object item) {
        bindAccount(helper, (TestAccountSectionBean) item);
    }

    protected void bindAccount(@NonNull BaseViewHolder helper, TestAccountSectionBean item) {
        TestAccountBean.AccountsBean accountsBean = item.t;
        // Only the phone is displayed; the password stays hidden and is returned to the caller
        // only when the row is tapped.
        helper.setText(R.id.tvContent, accountsBean.getPhone());
    }
}
