/* Stand-in for libDG, the game's native engine, which is not rebuilt here: it exports each
 * native method that MyRenderer and ActivityMyMediaPlayerVideo declare, and only writes every
 * call with its arguments to stderr. */
#include <jni.h>
#include <stdio.h>

#define R(name) JNIEXPORT void JNICALL Java_com_calderen_extrememotocrossfree_MyRenderer_##name

R(AndroidInit)(JNIEnv *env, jobject self, jint width, jint height, jchar lang1, jchar lang2,
		jstring computername)
{
	const char *name = computername ? (*env)->GetStringUTFChars(env, computername, NULL) : NULL;
	fprintf(stderr, "libDG: AndroidInit %d x %d, %c%c, %s\n", width, height, lang1, lang2,
		name ? name : "(null)");
	if (name)
		(*env)->ReleaseStringUTFChars(env, computername, name);
}

R(AndroidOnSurfaceChanged)(JNIEnv *env, jobject self) { fprintf(stderr, "libDG: AndroidOnSurfaceChanged\n"); }
R(AndroidReLoadAllTextures)(JNIEnv *env, jobject self) { fprintf(stderr, "libDG: AndroidReLoadAllTextures\n"); }
R(BackFromStartURL)(JNIEnv *env, jobject self, jint trigger) { fprintf(stderr, "libDG: BackFromStartURL %d\n", trigger); }

R(AndroidLButtonDown)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint id) { fprintf(stderr, "libDG: AndroidLButtonDown %.3f %.3f %d\n", x, y, id); }
R(AndroidLButtonUp)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint id) { fprintf(stderr, "libDG: AndroidLButtonUp %.3f %.3f %d\n", x, y, id); }
R(AndroidMove)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint id) { fprintf(stderr, "libDG: AndroidMove %.3f %.3f %d\n", x, y, id); }

JNIEXPORT jint JNICALL Java_com_calderen_extrememotocrossfree_MyRenderer_AndroidLoop(JNIEnv *env, jobject self, jlong dt)
{
	fprintf(stderr, "libDG: AndroidLoop %lld ms\n", (long long) dt);
	return 0;
}

JNIEXPORT void JNICALL Java_com_calderen_extrememotocrossfree_ActivityMyMediaPlayerVideo_AndroidEndOfVideo(JNIEnv *env, jobject self)
{
	fprintf(stderr, "libDG: AndroidEndOfVideo\n");
}
