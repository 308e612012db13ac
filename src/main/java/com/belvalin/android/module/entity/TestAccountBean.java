/*
 * Read-only holder of one area and its phone and password accounts; getAccounts returns the held
 * list itself, not a copy, and returns null when absent.
 */
package com.belvalin.android.module.entity;

import java.util.List;

/**
 * 测试账号: 地区及其下的账号
 */
public class TestAccountBean {
    private String area;
    private List<AccountsBean> accounts;

    public String getArea() {
        return area;
    }

    public List<AccountsBean> getAccounts() {
        return accounts;
    }

    public static class AccountsBean {
        private String phone;
        private String password;

        public String getPhone() {
            return phone;
        }

        public String getPassword() {
            return password;
        }
    }
}
