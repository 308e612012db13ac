/*
 * Runs a key exchange on top of UnionEnc and keeps four hex keys encrypted in local storage: an
 * initial public key, the app's RSA key pair and a CSSP public key. initialize stores the initial
 * key and creates the app pair if none exists. sealAppKeyWithInitialKey wraps the app public key
 * for the initial key's holder, and storeCsspKey opens an envelope sealed to the app key to save
 * the CSSP key. signData, verifySignature, sealWithCsspKey and decryptWithAppKey then read these
 * stored keys on every call. clearAll blanks every entry, so isInitialized turns false and the
 * next initialize generates a new pair.
 */
package cn.lanriza.custom.huarui;

import android.content.Context;

public class UnionKeyManager {

    // 初始公钥存储键名
    public static final String INITIAL_PK_KEY = "union_initial_pk";
    // App 公钥存储键名
    public static final String APP_PK_KEY = "union_app_pk";
    // App 私钥存储键名（签名用途）
    public static final String APP_VK_KEY = "union_app_vk";
    // CSSP 公钥存储键名
    public static final String CSSP_PK_KEY = "union_cssp_pk";

    /**
     * 读取本地安全存储的数据
     *
     * @param context  上下文
     * @param dataName 数据名称
     * @return 解密后的数据
     */
    public static String readData(Context context, String dataName) {
        // The data_ prefix keeps caller names apart from the fixed key entries, so a dataName of
        // union_app_pk is stored as data_union_app_pk and cannot overwrite the app public key.
        String prefixedKey = "data_" + dataName;
        return UnionEnc.loadEncrypted(context, prefixedKey);
    }

    /**
     * 写入数据到本地安全存储
     *
     * @param context  上下文
     * @param dataName 数据名称
     * @param dataVal  数据内容
     */
    public static void writeData(Context context, String dataName, String dataVal) {
        String prefixedKey = "data_" + dataName;
        UnionEnc.saveEncrypted(context, prefixedKey, dataVal);
    }

    /**
     * 判断密钥体系是否已经初始化
     *
     * @param context 上下文
     * @return true 表示已初始化，false 表示未初始化
     */
    public static boolean isInitialized(Context context) {
        String initialPk = UnionEnc.loadEncrypted(context, INITIAL_PK_KEY);
        String appPk = UnionEnc.loadEncrypted(context, APP_PK_KEY);
        String appVk = UnionEnc.loadEncrypted(context, APP_VK_KEY);
        // The CSSP key is not checked, so this is already true right after initialize, before
        // storeCsspKey has run.
        return initialPk != null && !"".equals(initialPk)
                && appPk != null && !"".equals(appPk)
                && appVk != null && !"".equals(appVk);
    }

    /**
     * 清空所有密钥相关数据
     *
     * @param context 上下文
     */
    public static void clearAll(Context context) {
        // 清空本地初始公钥、App 公钥、App 私钥与 CSSP 公钥
        UnionEnc.saveEncrypted(context, INITIAL_PK_KEY, "");
        UnionEnc.saveEncrypted(context, APP_PK_KEY, "");
        UnionEnc.saveEncrypted(context, APP_VK_KEY, "");
        // Each blank write skips DES and makes the next loadEncrypted return "", so every key
        // reads as unset afterwards.
        UnionEnc.saveEncrypted(context, CSSP_PK_KEY, "");
    }

    /**
     * 初始化签名密钥体系
     * 1. 保存初始公钥 initialPk
     * 2. 如私钥 APP_VK_KEY 不存在，则生成新的 RSA 密钥对
     * 3. 存储 APP 公钥与私钥
     *
     * @param context   上下文
     * @param initialPk 初始公钥（Hex 格式）
     */
    public static void initialize(Context context, String initialPk) {
        // 保存初始公钥
        UnionEnc.saveEncrypted(context, INITIAL_PK_KEY, initialPk);
        // Only the private key is checked, so calling initialize again replaces the initial key
        // but keeps an existing app pair.
        String appVk = UnionEnc.loadEncrypted(context, APP_VK_KEY);
        if (appVk == null || "".equals(appVk)) {
            // Generates a 2048-bit pair with APP_VK_KEY as the native alias, the same alias that
            // signData, storeCsspKey and decryptWithAppKey pass later.
            KeyPair keyPair = UnionEnc.generateKeyPair(context, APP_VK_KEY, 2048);
            // 存储 App 密钥对，公钥与私钥单独保存
            UnionEnc.saveEncrypted(context, APP_PK_KEY, keyPair.getPublicKey());
            UnionEnc.saveEncrypted(context, APP_VK_KEY, keyPair.getPrivateKey());
        }
    }

    /**
     * 验证 CSSP 签名
     * @param data 数据内容
     * @param signature 签名内容
     * @return true 表示验签成功，false 表示失败
     */
    public static boolean verifySignature(Context context, String data, String signature) {
        String csspPk = UnionEnc.loadEncrypted(context, CSSP_PK_KEY);
        // If storeCsspKey has not run yet, csspPk is "" and that empty string is what the native
        // verifier receives.
        return UnionEnc.verifyForHuarui(data, signature, csspPk);
    }

    /**
     * 使用初始公钥将 App 公钥封装为数字信封
     * @return 数字信封字符串
     */
    public static String sealAppKeyWithInitialKey(Context context) {
        String initialPk = UnionEnc.loadEncrypted(context, INITIAL_PK_KEY);
        String appPk = UnionEnc.loadEncrypted(context, APP_PK_KEY);
        // The initial key is the modulus the envelope is sealed to, and the app public key is the
        // message inside it.
        return UnionEnc.sealEnvelope(appPk, initialPk);
    }

    /**
     * 存储 CSSP 公钥
     * 从数字信封中使用 appVk 解密提取并存储到本地
     * @param csspPkEncrypted 包含 CSSP 公钥的数字信封
     */
    public static void storeCsspKey(Context context, String csspPkEncrypted) {
        String appVk = UnionEnc.loadEncrypted(context, APP_VK_KEY);
        // The envelope has to be sealed to the app public key, because it is opened with the
        // matching stored app private key.
        String csspPk = UnionEnc.openEnvelope(context, APP_VK_KEY, csspPkEncrypted, appVk);
        UnionEnc.saveEncrypted(context, CSSP_PK_KEY, csspPk);
    }

    /**
     * 使用 CSSP 公钥生成数字信封，未保存 CSSP 公钥时使用初始公钥
     * @param message 待处理的数据
     * @return 数字信封字符串
     */
    public static String sealWithCsspKey(Context context, String message) {
        String csspPk = UnionEnc.loadEncrypted(context, CSSP_PK_KEY);
        if (csspPk == null || "".equals(csspPk)) {
            // Until storeCsspKey has saved a CSSP key, messages are sealed to the initial key
            // instead.
            csspPk = UnionEnc.loadEncrypted(context, INITIAL_PK_KEY);
        }
        return UnionEnc.sealEnvelope(message, csspPk);
    }

    /**
     * 使用 App 私钥解密数字信封
     * @param envelope 数字信封
     * @return 解密后的原始数据
     */
    public static String decryptWithAppKey(Context context, String envelope) {
        String appVk = UnionEnc.loadEncrypted(context, APP_VK_KEY);
        return UnionEnc.openEnvelope(context, APP_VK_KEY, envelope, appVk);
    }

    /**
     * 使用 App 私钥对数据进行签名
     * @param message 原始数据
     * @return 签名结果
     */
    public static String signData(Context context, String message) {
        String appVk = UnionEnc.loadEncrypted(context, APP_VK_KEY);
        // The private key is read from storage on each call and passed to native signing along
        // with the alias APP_VK_KEY.
        return UnionEnc.signForHuarui(context, APP_VK_KEY, message, appVk);
    }
}
