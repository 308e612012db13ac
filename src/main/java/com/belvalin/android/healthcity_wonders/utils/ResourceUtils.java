/*
 * Looks up drawable ids and invokes methods by name through reflection, logging failures instead
 * of throwing them.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.util.Log;

import com.belvalin.android.healthcity_wonders.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ResourceUtils {


    /**
     * 根据图片名字得到R文件的中图片的ID
     */
    public static int getDrawableId(String imgName) {
        int drawableId = 0;
        try {
            // Looks up the public static field named imgName in R.drawable. The argument passed to
            // getInt is ignored for a static field. Any failure leaves the id at 0.
            Field field = R.drawable.class.getField(imgName);
            drawableId = field.getInt(field.getName());
        } catch (Exception e) {
            Log.e("ERROR", "PICTURE NOT　FOUND！");
        }
        return drawableId;
    }

    /**
     * 通过反射机制调用无参方法
     */
    public static void invokeNoArgMethod(final Object obj, String methodName) {
        Class<?> clz = obj.getClass();
        Method method;
        try {
            // getMethod finds only public, parameterless methods, including inherited ones; any
            // lookup or invocation failure is printed and swallowed.
            method = clz.getMethod(methodName);
            method.invoke(obj);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
