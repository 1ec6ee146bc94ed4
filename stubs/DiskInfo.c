/*
 * Stand-in for the board's libJDiskInfo.so, the JNI library that space.sdk.core.utils.DiskInfo
 * loads from lib/ in the working directory. query() runs statvfs on the mount point; the getters
 * read the figures of the last successful query, in blocks of f_frsize bytes.
 * stubs/standin.sh builds it.
 */
#include <jni.h>
#include <sys/statvfs.h>

static struct statvfs info;

JNIEXPORT jboolean JNICALL Java_space_sdk_core_utils_DiskInfo_query(JNIEnv *env, jclass cls, jstring mountpoint) {
    const char *path = (*env)->GetStringUTFChars(env, mountpoint, NULL);
    int rc = statvfs(path, &info);
    (*env)->ReleaseStringUTFChars(env, mountpoint, path);
    return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_space_sdk_core_utils_DiskInfo_getBlockSize(JNIEnv *env, jclass cls) {
    return (jlong) info.f_frsize;
}

JNIEXPORT jlong JNICALL Java_space_sdk_core_utils_DiskInfo_getBlockTotalCount(JNIEnv *env, jclass cls) {
    return (jlong) info.f_blocks;
}

JNIEXPORT jlong JNICALL Java_space_sdk_core_utils_DiskInfo_getBlockFreeCount(JNIEnv *env, jclass cls) {
    return (jlong) info.f_bfree;
}

JNIEXPORT jlong JNICALL Java_space_sdk_core_utils_DiskInfo_getBlockUsedCount(JNIEnv *env, jclass cls) {
    return (jlong) (info.f_blocks - info.f_bfree);
}
