package com.belvalin.android.module.utils;

import android.util.Log;

public class RandomTagLogger implements com.a.a.h {

    private int lastDigit;

    // 生成一个与上一次不同的随机数字
    private String randomDigit(){
        int digit= (int) (Math.random()*10);
        if (digit==lastDigit){
            digit=(digit+1)%10;
        }
        lastDigit=digit;
        return String.valueOf(digit);
    }

    @Override
    public void a(int priority, String tag, String msg) {
        // Prefixes a digit differing from the previous one, so consecutive lines get different
        // tags.
        Log.println(priority, randomDigit() + tag,msg);
    }
}
