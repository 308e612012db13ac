/*
 * Implements Logger's LogStrategy by printing each line through android.util.Log, with a random
 * digit put in front of the tag.
 */
package com.belvalin.android.module.utils;

import android.util.Log;

import com.orhanobut.logger.LogStrategy;

public class RandomTagLogger implements LogStrategy {

    private int lastDigit;

    // 生成一个与上一次不同的随机数字
    private String randomDigit(){
        int digit= (int) (Math.random()*10);
        if (digit==lastDigit){
            // A repeated digit moves to the next one, so 7 becomes 8 and 9 wraps to 0.
            digit=(digit+1)%10;
        }
        lastDigit=digit;
        return String.valueOf(digit);
    }

    @Override
    public void log(int priority, String tag, String msg) {
        Log.println(priority, randomDigit() + tag,msg);
    }
}
