/*
 * Static helpers for the wallet request flow: Bitmap and Base64 conversion, a blank-string test, a
 * money-format check, and a scan of request parameters. The scan ends the calling activity with a
 * WalletCodes-style result when a String value is empty.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalletUtil {

    /**
     * compress and encode bitmap to base64 string.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        String base64 = null;
        ByteArrayOutputStream bs = null;
        try {
            if (bitmap != null) {
                bs = new ByteArrayOutputStream();
                // JPEG keeps no alpha channel, so transparent pixels are lost. Closing a
                // ByteArrayOutputStream has no effect, so toByteArray still returns the bytes
                // after close.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                bs.flush();
                bs.close();
                base64 = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bs != null) {
                try {
                    bs.flush();
                    bs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return base64;
    }

    /**
     * Checks whether the string is null or empty
     */
    public static boolean isBlank(String string) {
        // Whitespace counts as content, so " " is not blank.
        return string == null || TextUtils.isEmpty(string);
    }

    /**
     * Checks the request params for empty string values; on the first one found,
     * finishes the activity with an error result
     */
    @SuppressWarnings("unchecked")
    public static boolean finishIfParamEmpty(HashMap data, int requestType, Activity activity) {
        HashMap returnMap;

        boolean fault = false;
        if (!data.isEmpty()) {
            Set<String> keys = data.keySet();
            // Only top-level entries are checked. Null and non-String values, such as the
            // tradeData map, are skipped. HashMap order is unspecified, so when several values are
            // empty, which key gets reported may vary. Example: {"openID": ""} gives code
            // sdk000003 with "openID为空".
            for (String key : keys) {
                if (isIgnoredKey(key)) {
                    continue;
                }
                Object value = data.get(key);
                if (value instanceof String) {
                    fault = isBlank((String) value);
                } else {
                    continue;
                }
                // The break keeps fault true for the return; without it a later non-blank String
                // would reset it to false after the activity had finished.
                if (fault) {
                    returnMap = new HashMap();
                    returnMap.put("returnCode", WalletCodes.codeParamEmpty);
                    returnMap.put("returnMsg", getErrorMessage(key));
                    returnMap.put("errorCode", WalletCodes.codeParamEmpty);
                    returnMap.put("errorMsg", getErrorMessage(key));
                    Intent intent = new Intent();
                    intent.putExtra("data", returnMap);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    break;
                }
            }
        }
        return fault;
    }

    public static boolean isAmountValid(String input) {
        if (input == null) {
            return false;
        }
        // The integer part is 0 or up to 12 digits with no leading zero, and an optional point
        // takes 0 to 2 decimals: "12.34", "0.5" and "1." match; "012", "-1", "1.234" and "" do
        // not.
        Pattern pattern = Pattern.compile("^(([1-9]{1}(\\d){0,11})|([0]{1}))(\\.(\\d){0,2})?$");
        Matcher m = pattern.matcher(input);
        return m.matches();
    }

    public static Bitmap decodeBase64ToBitmap(String base64) {
        Bitmap bitmap = null;
        try {
            // Any exception, such as from malformed Base64, is caught and leaves the result null.
            // Bytes that are not an image also give null.
            byte[] bitmapByte = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static String getErrorMessage(String field) {
        // Developer credential fields get fixed messages; any other key yields the key followed by
        // "为空".
        if ("appAccessToken".equals(field)) {
            return "请先验证开发者";
        } else if ("url".equals(field)) {
            return "未授权访问此接口";
        } else if ("loanProperty".equals(field)) {
            return "请先验证开发者信息";
        } else if ("loanProductCode".equals(field)) {
            return "请先验证开发者信息";
        } else if ("loanProductType".equals(field)) {
            return "请先验证开发者信息";
        } else {
            return field + "为空";
        }
    }

    private static boolean isIgnoredKey(String key) {
        // These keys may be empty without failing the scan. An empty personUnionID is judged later
        // by dispatchRequest, which refuses add-card and lets bind-card proceed.
        if ("personUnionID".equals(key)) {
            return true;
        } else if ("campaignUrl".equals(key)) {
            return true;
        }
        return false;
    }

}
