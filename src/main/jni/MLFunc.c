/* Native library MLFunc for com.solnomex.account.MLFunc.
 * getSolnomexSign: the MD5 hex of the signing string (through com.melredor.sdk.utils.MD5).
 * getEnKey: the seed of the AES key for the account saved on the device: the app key that
 * MLSDK holds from the developer config, so it stays the same from run to run. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getSolnomexSign(JNIEnv *env, jclass cls, jstring str)
{
    jclass md5 = (*env)->FindClass(env, "com/melredor/sdk/utils/MD5");
    if (md5 == NULL) return NULL;
    jmethodID toMD5 = (*env)->GetStaticMethodID(env, md5, "toMD5", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, md5, toMD5, str);
}

JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getEnKey(JNIEnv *env, jclass cls)
{
    jclass sdk = (*env)->FindClass(env, "com/melredor/sdk/MLSDK");
    if (sdk == NULL) return NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, sdk, "getInstance", "()Lcom/melredor/sdk/MLSDK;");
    jmethodID getAppKey = (*env)->GetMethodID(env, sdk, "getAppKey", "()Ljava/lang/String;");
    jobject inst = (*env)->CallStaticObjectMethod(env, sdk, getInstance);
    jobject key = (*env)->CallObjectMethod(env, inst, getAppKey);
    return key != NULL ? (jstring) key : (*env)->NewStringUTF(env, "");
}
