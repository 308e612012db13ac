/*
 * Converts between dp and px, tints drawables, sets background alpha, and fits a drawable to the
 * screen width as a view background. setCroppedBackground scales the image to the display width.
 * On each pre-draw pass it crops equal bands from top and bottom to match the view's measured
 * height and sets the result as the background. getTintedDrawable reads resources through
 * AppApplication's static context, so it needs the application's onCreate to have run.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.module.utils.LogUtil;

public class DisplayUtils {

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 10.3 dp
        // gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获得着色之后的drawble
     * @param id drawable资源id
     * @param color 颜色资源id
     */
    public static Drawable getTintedDrawable(@NonNull int id, int color) {
        int colorInt = AppApplication.getAppContext().getResources().getColor(color);
        Drawable res = ContextCompat.getDrawable(AppApplication.getAppContext(), id);
        // The tint is set on the wrapped drawable, and that returned drawable is the one callers
        // must use.
        Drawable wrapDrawable = DrawableCompat.wrap(res);
        DrawableCompat.setTint(wrapDrawable, colorInt);
        return wrapDrawable;
    }

    public static int px2dp(Context context, float pxVal) {
        // Uses the same rounding as dp2px: 21 px at density 2.0 gives 10.5 + 0.5 = 11 dp.
        return (int) (pxVal / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setCroppedBackground(final Activity activity, final View view, int drawable) {
        final Point p = new Point();
        activity.getWindow().getWindowManager().getDefaultDisplay().getSize(p);
        //这里解析是完整的图片
        final Bitmap originalBitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);


        //原始图片可能为空
        if (null == originalBitmap) {
            return;
        }

        //p.x表示 宽度固定为屏幕的实际像素的宽度X，根据宽度和原始高度算出缩放后的高度y ,这是原来的高度按缩放后的比率
        final int y = Math.round(originalBitmap.getHeight()*p.x*1.0f/originalBitmap.getWidth());

        //按照计算出来的x 和 y 作为缩放
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,p.x,y,false);

        // For a 720x1280 image on a 1080-px-wide screen, y is 1920. A view measured 1500 high then
        // gives dy = (1920 - 1500) / 2 = 210, so rows 210 to 1709 are kept. The listener stays
        // registered and returns true, so drawing always proceeds.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //如果已经回收了，直接返回
                if (scaledBitmap.isRecycled()) {
                    return true;
                }

                //对缩放后的图片取需要显示的部分
                int high = view.getMeasuredHeight();
                // When the view is taller than the scaled image, dy is clamped to 0 and the whole
                // image is used.
                int dy = (scaledBitmap.getHeight() - high) / 2;

                if (dy <= 0) {
                    dy = 0;
                }

                //宽度与缩放后的图片一致，上下各去掉dy
                Bitmap finalBitmap = Bitmap.createBitmap(scaledBitmap, 0, dy, scaledBitmap.getWidth(),
                        scaledBitmap.getHeight() - 2 * dy);

                //如果用于展示的图片生成了新的 bitmap 对象，则回收拉伸以后的图片， 不然放着 memory leak
                if (!finalBitmap.equals(scaledBitmap)) {
                    scaledBitmap.recycle();
                    System.gc();
                }

                // Once a new bitmap has been cut, scaledBitmap is recycled, and later pre-draw
                // passes return early at the isRecycled check.
                view.setBackgroundDrawable(new BitmapDrawable(AppApplication.getAppContext().getResources(), finalBitmap));
                return true;
            }
        });
    }


    /**
     * 为view设置透明度
     */
    public static void setViewAlpha(View view, int alpha) {
        // A null view, or a view without a background, is ignored. alpha follows the Drawable
        // range of 0 to 255.
        if (null == view) {
            return;
        }
        Drawable bg = view.getBackground();

        if (null != bg) {
            LogUtil.info("alphalllll" ,"" + alpha);
           bg.setAlpha(alpha);
        }
    }
}
