/*
 * Loads a jar shipped in the app's assets and forwards wallet calls to it. initSdk copies the jar
 * into the files directory, loads one entry class with a DexClassLoader, sets up the BqsDF risk
 * library, then calls the loaded class's init method. Later calls reach static methods of that
 * class by reflection. The static sdkClass and sdkReady are shared by every method, and sdkReady
 * gates each forwarding call, so initSdk must succeed first. CardApi and PaymentApi turn a map
 * returned by the loaded class into a WalletActivity launch, and the protected methods carry
 * WalletActivity's events back into the loaded class.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bqs.risk.df.android.BqsDF;
import com.bqs.risk.df.android.BqsParams;
import com.bqs.risk.df.android.OnBqsDFContactsListener;
import com.bqs.risk.df.android.OnBqsDFListener;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WalletSdk {
    /**
     * Each constant serves as both the startActivityForResult request code and the "type" extra
     * given to WalletActivity, and each start method uses its own, so the caller's
     * onActivityResult can tell which flow returned.
     */
    public static final int REQUEST_BIND_CARD = 10001;
    public static final int REQUEST_DEPOSITS = 10002;
    public static final int REQUEST_WITHDRAW = 10003;
    public static final int REQUEST_ACCOUNT_PLAIN = 10004;
    public static final int REQUEST_ADD_CARD = 10005;
    public static final int REQUEST_ORDER_PAY = 10006;

    /**
     * FAILURE_CODE fills both "returnCode" and "errorCode" in every failure map this class builds.
     */
    public static String SUCCESS_CODE = "000000";
    public static String FAILURE_CODE = "999999";

    /**
     * Entry class loaded by SdkLoader; every getMethod lookup runs against it and every invoke
     * passes null as the receiver, so the forwarded methods must be static.
     */
    private static Class sdkClass;
    /**
     * Cleared at the start of each initSdk and set only after initWithAppID returns normally;
     * while false, the forwarding methods do nothing, except approveDevice and fetchUserIds, which
     * post the not-initialized message.
     */
    private static boolean sdkReady = false;

    /**
     * SDK 初始化
     */
    public static void initSdk(String appID, Context context, Handler handler) {
        // Whichever failure branch runs posts this map as message.obj, so the handler's receiver
        // must cast obj back to a Map of String to String.
        Map<String, String> res = new HashMap<>();
        // Clearing first means a later initSdk that fails leaves every forwarding method inert,
        // even if an earlier init had succeeded.
        sdkReady = false;
		try {
            // 明确appId 和 context 不能为空
            if (WalletUtil.isBlank(appID)) {
                res.put("returnCode", FAILURE_CODE);
                res.put("returnMsg", "appId为空");
                res.put("errorCode", FAILURE_CODE);
                res.put("errorMsg", "appId为空");
                Message message = handler.obtainMessage();
                message.obj = res;
                handler.sendMessage(message);
                return;
            }
            // Checked before the context is used to reach the assets and the files directory
            // below.
            if (context==null) {
                res.put("returnCode", FAILURE_CODE);
                res.put("returnMsg", "appId为空");
                res.put("errorCode", FAILURE_CODE);
                res.put("errorMsg", "appId为空");
                Message message = handler.obtainMessage();
                message.obj = res;
                handler.sendMessage(message);
                return;
            }

            // 加载sdk
            String sdkPath = SdkLoader.loadSdkDex(context);
            // loadSdkDex returns either the copied jar's absolute path or the literal "SDK load
            // failed", and this substring test is how the latter is recognised as a failed load.
            if (sdkPath.contains("failed")) {
                res.put("returnCode", FAILURE_CODE);
                res.put("returnMsg", "sdk校验失败，请检查sdk的完整性");
                res.put("errorCode", FAILURE_CODE);
                res.put("errorMsg", "sdk校验失败");
                res.put("appID", appID);
                Message message = handler.obtainMessage();
                message.obj = res;
                handler.sendMessage(message);
                return;
            }

            // The risk library is set up only after the jar has loaded, and before initWithAppID
            // runs.
            configureRiskSdk(context);

            // getMethod matches the exact declared parameter types (String, Context, Handler); a
            // mismatch throws NoSuchMethodException into the catch below and leaves sdkReady
            // false. The caller's handler is passed on, so any success message comes from the
            // loaded class.
            Method method = sdkClass.getMethod("initWithAppID", String.class, Context.class, Handler.class);
            method.invoke(null, appID, context, handler);
            sdkReady = true;
        } catch (Exception e) {
			// Any exception here, including an InvocationTargetException wrapping an error thrown
			// inside initWithAppID, gets the same verification-failure map as a failed load, with
			// appID added.
			e.printStackTrace();
            res.put("returnCode", FAILURE_CODE);
            res.put("returnMsg", "sdk校验失败，请检查sdk的完整性");
            res.put("errorCode", FAILURE_CODE);
            res.put("errorMsg", "sdk校验失败");
            res.put("appID", appID);
            Message message = handler.obtainMessage();
            message.obj = res;
            handler.sendMessage(message);
        }
    }

    /**
     * Forwards both strings and the handler to approveDev, which answers through the handler; if
     * reflection fails the error is only printed and the handler receives nothing.
     */
    public static void approveDevice(String deviceHead, String deviceFooter, Handler handler) {
        if (sdkReady) {
            try {
                Method method = sdkClass.getMethod("approveDev", String.class, String.class, Handler.class);
                method.invoke(null, deviceHead, deviceFooter, handler);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            sendNotInitialized(handler);
        }
    }

    private static void configureRiskSdk(Context ctx) {
        // Production mode, with call-record, GPS and contact gathering all switched off.
        BqsParams config = new BqsParams();
        config.setPartnerId("shrbank");
        config.setTestingEnv(false);
        config.setGatherCallRecord(false);
        config.setGatherGps(false);
        config.setGatherContact(false);
        // Both listeners have empty callbacks, so token results, failures and gathering outcomes
        // from the library are discarded here.
        BqsDF.setOnBqsDFContactsListener(new OnBqsDFContactsListener() {
            @Override
            public void onSuccess(String tokenKey) { }
            @Override
            public void onFailure(String resultCode, String resultDesc) { }
            @Override
            public void onGatherResult(boolean contacts, boolean callRecords, boolean gps) {}
        });
        BqsDF.setOnBqsDFListener(new OnBqsDFListener() {
            @Override
            public void onSuccess(String tokenKey) { }
            @Override
            public void onFailure(String resultCode, String resultDesc) {}
        });

        // The application context is passed rather than the given one, so an Activity handed to
        // initSdk is not kept by the library.
        BqsDF.initialize(ctx.getApplicationContext(), config);
    }

    //-------------------------
    // Log init stuff
    //-------------------------

    /**
     * Init crash logger
     *
     * @param context any context
     */
    public static void initCrashLogger(Context context) {
        // Before a successful init this returns without any signal to the caller.
        if (sdkReady) {
            try {
                Method method = sdkClass.getMethod("initCrashLog", Context.class);
                method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from WalletActivity in this package. The map is copied into a ConcurrentHashMap
     * because getMethod matches declared types and the loaded method declares ConcurrentHashMap,
     * not HashMap.
     */
    protected static void openWalletLayout(WalletActivity context, HashMap<String, Object> data) {
        if (sdkReady) {
            try {
                Method method = sdkClass.getMethod("initOpenWalletLayout", Activity.class, ConcurrentHashMap.class);
                method.invoke(null, context, toConcurrentMap(data));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    protected static void showWalletLayout(WalletActivity context, HashMap<String, Object> data, Integer type) {
        if (sdkReady) {
            try {
                // The layout type travels as an Integer object to match the Integer parameter
                // declared on initWalletLayout.
                Method method = sdkClass.getMethod("initWalletLayout", Activity.class, ConcurrentHashMap.class, Integer.class);
                method.invoke(null, context, toConcurrentMap(data), type);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the loaded class decide how the wallet screen handles the back key; before init nothing
     * is forwarded.
     */
    protected static void onWalletBackPressed(WalletActivity context) {
        if (sdkReady) {
            try {
                Method method = sdkClass.getMethod("walletBackPressed", Activity.class);
                method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    protected static void forwardDataToLayout(int type, Intent data) {
        if (sdkReady) {
            try {
                // The int type is autoboxed by invoke, but the lookup uses Integer.class, so the
                // loaded method must declare Integer rather than int.
                Method method = sdkClass.getMethod("putDataToLayout", Integer.class, Intent.class);
                method.invoke(null, type, data);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies entry by entry. ConcurrentHashMap rejects null keys and values, so a null anywhere in
     * data makes put throw NullPointerException; no caller catches that type, so it propagates.
     */
    private static ConcurrentHashMap toConcurrentMap(HashMap<String, Object> data) {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        for (String key : data.keySet()) {
            map.put(key, data.get(key));
        }
        return map;
    }

    private static void sendNotInitialized(Handler handler) {
        Map<String, String> res = new HashMap<>();
        res.put("returnCode", FAILURE_CODE);
        res.put("returnMsg", "请先初始化SDK");
        res.put("errorCode", FAILURE_CODE);
        res.put("errorMsg", "请先初始化SDK");
        // A plain Message is enough because sendMessage sets the handler as its target.
        Message msg = new Message();
        msg.obj = res;
        handler.sendMessage(msg);
    }

    /**
     * Copies the wallet SDK jar out of the assets and loads its entry class.
     */
    private static class SdkLoader {
        /**
         * Copy the SDK jar into the files directory and load HREWalletSDK from it into sdkClass
         *
         * @return the absolute path of the copied jar on success, "SDK load failed" otherwise
         */
        public static String loadSdkDex(Context ctx) {
            try {
                // The same name is used for the copy in the files directory, so each init
                // overwrites the previous copy.
                String assetName = "HREWalletSDK_encrypt.jar";

                // Copy the asset into the app's files directory
                String sdkJarFile = copyAssetToFile(ctx, assetName);

                // Load the contained class
                String optimizedDir = ctx.getFilesDir().getAbsolutePath();
                File dexFile = new File(sdkJarFile);
                String libraryPath = ctx.getApplicationInfo().nativeLibraryDir;
                // The app's native library directory lets the loaded code find the app's native
                // libraries. The app class loader is the parent, so Context, Handler and Activity
                // resolve to the same classes used in the getMethod lookups; otherwise those
                // lookups would not match. A missing class throws ClassNotFoundException into the
                // generic catch.
                sdkClass = new DexClassLoader(dexFile.toString(), optimizedDir, libraryPath, ctx.getClassLoader()).loadClass("com.torvenor.wallet.HREWalletSDK");
                return sdkJarFile;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This sentinel contains "failed", which is what initSdk tests for.
            return "SDK load failed";
        }

        /**
         * Utility method to copy an asset resource into a file of the same name in the
         * app's files directory.
         *
         * @param ctx       any context
         * @param assetName asset's name
         * @return the absolute path of the written file
         */
        private static String copyAssetToFile(Context ctx, String assetName) throws IOException {
            // Read the asset bytes, all of them: available() and a single read may give fewer
            InputStream is = ctx.getAssets().open(assetName);
            // Collects the asset in 8192-byte chunks until read returns -1, so the whole asset is
            // copied regardless of its size.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = is.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, n);
            }
            is.close();
            byte[] buff = bytes.toByteArray();

            // Write the copy
            File sdkTemp = new File(ctx.getFilesDir() + "/" + assetName);
            // createNewFile only returns false if the file already exists; FileOutputStream then
            // truncates it, so the jar is always rewritten in full.
            sdkTemp.createNewFile();
            FileOutputStream fos = new FileOutputStream(sdkTemp);
            fos.write(buff);
            fos.close();

            return sdkTemp.getAbsolutePath();
        }
    }

    public static class CardApi {

        /**
         * bindCard returns a map that becomes the "data" extra of the WalletActivity launch, and
         * the result comes back to this Activity with REQUEST_BIND_CARD. A return of another type
         * throws ClassCastException, which these catches do not handle. Before init, nothing
         * happens and no callback is made.
         */
        public static void startBindCard(String userId, Map extraData, Activity context) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("bindCard", String.class, Map.class);
                    ConcurrentHashMap<String, Object> returnMap = (ConcurrentHashMap<String, Object>) method.invoke(null, userId, extraData);
                    Intent intent = new Intent(context, WalletActivity.class);
                    intent.putExtra("data", returnMap);
                    intent.putExtra("type", REQUEST_BIND_CARD);
                    context.startActivityForResult(intent, REQUEST_BIND_CARD);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same launch pattern as startBindCard, with the card number passed through to addCard and
         * REQUEST_ADD_CARD as both code and type.
         */
        public static void startAddCard(String userId, String cardNo, Map extraData, Activity context) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("addCard", String.class, String.class, Map.class);
                    ConcurrentHashMap<String, Object> returnMap = (ConcurrentHashMap<String, Object>) method.invoke(null, userId, cardNo, extraData);
                    Intent intent = new Intent(context, WalletActivity.class);
                    intent.putExtra("data", returnMap);
                    intent.putExtra("type", REQUEST_ADD_CARD);
                    context.startActivityForResult(intent, REQUEST_ADD_CARD);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the handler-based pattern of approveDevice rather than an activity launch, so it is
         * the one CardApi call that reports a missing init.
         */
        public static void fetchUserIds(String idType, Handler handler) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("getUserIDs", String.class, Handler.class);
                    method.invoke(null, idType, handler);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                sendNotInitialized(handler);
            }

        }
    }

    public static class PaymentApi {
        /**
         * Passes user, merchant and order numbers to deposits and starts WalletActivity with
         * REQUEST_DEPOSITS; before init it returns silently.
         */
        public static void startDeposits(String userId, String merNo, String orderNo, Map extraData, Activity context) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("deposits", String.class, String.class, String.class, Map.class);
                    ConcurrentHashMap<String, Object> returnMap = (ConcurrentHashMap<String, Object>) method.invoke(null, userId, merNo, orderNo, extraData);
                    Intent intent = new Intent(context, WalletActivity.class);
                    intent.putExtra("data", returnMap);
                    intent.putExtra("type", REQUEST_DEPOSITS);
                    context.startActivityForResult(intent, REQUEST_DEPOSITS);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same pattern with withdraw and REQUEST_WITHDRAW; the argument order in invoke must match
         * the four types listed in getMethod.
         */
        public static void startWithdraw(String userId, String cardNo, String orderNo, Map extraData, Activity context) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("withdraw", String.class, String.class, String.class, Map.class);
                    ConcurrentHashMap<String, Object> returnMap = (ConcurrentHashMap<String, Object>) method.invoke(null, userId, cardNo, orderNo, extraData);
                    Intent intent = new Intent(context, WalletActivity.class);
                    intent.putExtra("data", returnMap);
                    intent.putExtra("type", REQUEST_WITHDRAW);
                    context.startActivityForResult(intent, REQUEST_WITHDRAW);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same pattern with accountPlain and REQUEST_ACCOUNT_PLAIN, passing user and merchant
         * numbers plus the extra map.
         */
        public static void startAccountPlain(String userId, String merNo, Map extraData, Activity context) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("accountPlain", String.class, String.class, Map.class);
                    ConcurrentHashMap<String, Object> returnMap = (ConcurrentHashMap<String, Object>) method.invoke(null, userId, merNo, extraData);
                    Intent intent = new Intent(context, WalletActivity.class);
                    intent.putExtra("data", returnMap);
                    intent.putExtra("type", REQUEST_ACCOUNT_PLAIN);
                    context.startActivityForResult(intent, REQUEST_ACCOUNT_PLAIN);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Eleven strings and the extra map go to orderPay in this fixed order. The getMethod type
         * list holds eleven String.class entries followed by Map.class, so adding or reordering a
         * parameter means changing the lookup, the invoke and the loaded method together.
         */
        public static void startOrderPay(String userId, String checkPwdType, String orderNo, String amount, String currency, String timeliness, String merchNo, String backFreeDesc, String merchURL, String merURLParam, String espText, Map extraData, Activity context) {
            if (sdkReady) {
                try {
                    Method method = sdkClass.getMethod("orderPay", String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Map.class);
                    ConcurrentHashMap<String, Object> returnMap = (ConcurrentHashMap<String, Object>) method.invoke(null, userId, checkPwdType, orderNo, amount, currency, timeliness, merchNo, backFreeDesc, merchURL, merURLParam, espText, extraData);
                    Intent intent = new Intent(context, WalletActivity.class);
                    intent.putExtra("data", returnMap);
                    intent.putExtra("type", REQUEST_ORDER_PAY);
                    context.startActivityForResult(intent, REQUEST_ORDER_PAY);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
