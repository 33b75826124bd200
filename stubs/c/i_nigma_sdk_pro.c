/*
 * Stand-in for the barcode engine's native library i_nigma_sdk_pro (a closed engine that no
 * registry serves). It decodes nothing and is never licensed: the licence status stays 0,
 * licence data grants nothing, so no session starts. The licence request is the address of the
 * licence server, read from the Java system property inigma.license.url (unset: no request).
 */
#include <jni.h>

#define FN(name) Java_com_welvavik_products_inigma_1sdk_1pro_sdk_1pro_engine_CEngine_##name

JNIEXPORT void JNICALL FN(Init)(JNIEnv *env, jobject self, jobject activity) {}
JNIEXPORT void JNICALL FN(UnInit)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL FN(SetLicenseData)(JNIEnv *env, jobject self, jbyteArray data) {}
JNIEXPORT jint JNICALL FN(GetLicenseStatus)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean JNICALL FN(StartSession)(JNIEnv *env, jobject self, jint flags) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(StopSession)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL FN(SetDecodeParameter)(JNIEnv *env, jobject self, jint param, jint value) {}
JNIEXPORT jint JNICALL FN(Decode)(JNIEnv *env, jobject self, jbyteArray pixels, jint width, jint height) { return -1; }
JNIEXPORT jboolean JNICALL FN(GetResults)(JNIEnv *env, jobject self, jbyteArray data) { return JNI_FALSE; }
JNIEXPORT jint JNICALL FN(GetSymbolType)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(GetSymbolMode)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(GetSymbolVersion)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jstring JNICALL FN(GetEngineVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jstring JNICALL FN(GetLicenseRequest)(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "inigma.license.url");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
}
