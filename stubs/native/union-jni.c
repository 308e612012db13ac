/* Stand-in for the vendor's libunion-jni.so: UnionEnc's three natives, the RSA work handed back to Java's crypto through JNI. */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define HEX "cn/lanriza/foundation/util/HexUtil"
#define DES "cn/lanriza/security/encryption/DESCrypto"
#define SIGN_ALG "SHA1withRSA"

/* Calls obj.name(sig) or, with obj NULL, the static cls.name(sig); does nothing once an exception is pending. */
static jvalue call(JNIEnv *env, jobject obj, const char *cls, const char *name, const char *sig, ...)
{
    jvalue r;
    va_list ap;
    r.j = 0;
    if ((*env)->ExceptionCheck(env))
        return r;
    jclass c = obj ? (*env)->GetObjectClass(env, obj) : (*env)->FindClass(env, cls);
    if (!c)
        return r;
    jmethodID m = obj ? (*env)->GetMethodID(env, c, name, sig) : (*env)->GetStaticMethodID(env, c, name, sig);
    if (!m)
        return r;
    va_start(ap, sig);
    switch (strrchr(sig, ')')[1]) {
    case 'V':
        if (obj) (*env)->CallVoidMethodV(env, obj, m, ap); else (*env)->CallStaticVoidMethodV(env, c, m, ap);
        break;
    case 'Z':
        r.z = obj ? (*env)->CallBooleanMethodV(env, obj, m, ap) : (*env)->CallStaticBooleanMethodV(env, c, m, ap);
        break;
    default:
        r.l = obj ? (*env)->CallObjectMethodV(env, obj, m, ap) : (*env)->CallStaticObjectMethodV(env, c, m, ap);
    }
    va_end(ap);
    return r;
}

static jobject make(JNIEnv *env, const char *cls, const char *sig, ...)
{
    jobject r = NULL;
    va_list ap;
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = c ? (*env)->GetMethodID(env, c, "<init>", sig) : NULL;
    if (!m)
        return NULL;
    va_start(ap, sig);
    r = (*env)->NewObjectV(env, c, m, ap);
    va_end(ap);
    return r;
}

static jobject str(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s);
}

static jobject key_factory(JNIEnv *env)
{
    return call(env, NULL, "java/security/KeyFactory", "getInstance",
                "(Ljava/lang/String;)Ljava/security/KeyFactory;", str(env, "RSA")).l;
}

/* A Signature set up by init(key) and fed the UTF-8 bytes of data. */
static jobject signature(JNIEnv *env, const char *init, const char *initSig, jobject key, jstring data)
{
    jobject s = call(env, NULL, "java/security/Signature", "getInstance",
                     "(Ljava/lang/String;)Ljava/security/Signature;", str(env, SIGN_ALG)).l;
    call(env, s, NULL, init, initSig, key);
    jobject bytes = call(env, data, NULL, "getBytes", "(Ljava/lang/String;)[B", str(env, "UTF-8")).l;
    call(env, s, NULL, "update", "([B)V", bytes);
    return s;
}

/* Public key: the modulus in hex (exponent 65537). Private key: PKCS#8 DER sealed by DESCrypto under the alias, in hex. */
JNIEXPORT jobject JNICALL Java_cn_lanriza_custom_huarui_UnionEnc_generateKeyPair(JNIEnv *env, jclass cls,
        jobject context, jstring alias, jint keySize)
{
    jobject gen = call(env, NULL, "java/security/KeyPairGenerator", "getInstance",
                       "(Ljava/lang/String;)Ljava/security/KeyPairGenerator;", str(env, "RSA")).l;
    call(env, gen, NULL, "initialize", "(I)V", keySize);
    jobject kp = call(env, gen, NULL, "generateKeyPair", "()Ljava/security/KeyPair;").l;
    jobject pub = call(env, kp, NULL, "getPublic", "()Ljava/security/PublicKey;").l;
    jobject modulus = call(env, pub, NULL, "getModulus", "()Ljava/math/BigInteger;").l;
    jobject pkHex = call(env, modulus, NULL, "toString", "(I)Ljava/lang/String;", 16).l;
    pkHex = call(env, pkHex, NULL, "toUpperCase", "()Ljava/lang/String;").l;
    jobject vk = call(env, kp, NULL, "getPrivate", "()Ljava/security/PrivateKey;").l;
    jobject der = call(env, vk, NULL, "getEncoded", "()[B").l;
    jobject sealed = call(env, NULL, DES, "encrypt", "(Landroid/content/Context;Ljava/lang/String;[B)[B",
                          context, alias, der).l;
    jobject vkHex = call(env, NULL, HEX, "encode", "([B)Ljava/lang/String;", sealed).l;
    jobject result = make(env, "cn/lanriza/custom/huarui/KeyPair", "()V");
    call(env, result, NULL, "setPublicKey", "(Ljava/lang/String;)V", pkHex);
    call(env, result, NULL, "setPrivateKey", "(Ljava/lang/String;)V", vkHex);
    return (*env)->ExceptionCheck(env) ? NULL : result;
}

/* The signature in hex. */
JNIEXPORT jstring JNICALL Java_cn_lanriza_custom_huarui_UnionEnc_signForHuarui(JNIEnv *env, jclass cls,
        jobject context, jstring alias, jstring data, jstring privateKey)
{
    jobject sealed = call(env, NULL, HEX, "decode", "(Ljava/lang/String;)[B", privateKey).l;
    jobject der = call(env, NULL, DES, "decrypt", "(Landroid/content/Context;Ljava/lang/String;[B)[B",
                       context, alias, sealed).l;
    jobject spec = make(env, "java/security/spec/PKCS8EncodedKeySpec", "([B)V", der);
    jobject vk = call(env, key_factory(env), NULL, "generatePrivate",
                      "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;", spec).l;
    jobject s = signature(env, "initSign", "(Ljava/security/PrivateKey;)V", vk, data);
    jobject sig = call(env, s, NULL, "sign", "()[B").l;
    return call(env, NULL, HEX, "encode", "([B)Ljava/lang/String;", sig).l;
}

/* False for a wrong signature and for any key or signature that cannot be read. */
JNIEXPORT jboolean JNICALL Java_cn_lanriza_custom_huarui_UnionEnc_verifyForHuarui(JNIEnv *env, jclass cls,
        jstring data, jstring signature_, jstring publicKey)
{
    jobject modulus = make(env, "java/math/BigInteger", "(Ljava/lang/String;I)V", publicKey, 16);
    jobject exponent = call(env, NULL, "java/math/BigInteger", "valueOf", "(J)Ljava/math/BigInteger;", (jlong) 65537).l;
    jobject spec = make(env, "java/security/spec/RSAPublicKeySpec",
                        "(Ljava/math/BigInteger;Ljava/math/BigInteger;)V", modulus, exponent);
    jobject pk = call(env, key_factory(env), NULL, "generatePublic",
                      "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;", spec).l;
    jobject s = signature(env, "initVerify", "(Ljava/security/PublicKey;)V", pk, data);
    jobject sig = call(env, NULL, HEX, "decode", "(Ljava/lang/String;)[B", signature_).l;
    jboolean ok = call(env, s, NULL, "verify", "([B)Z", sig).z;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return ok;
}
