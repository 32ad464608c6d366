/*
 * Stand-in for the game's native engine: a JNI library implementing the native methods of
 * proj.syjt.AndroidGLView, built by Maven with gcc for the machine's own architecture; not the
 * real engine. Each call prints one line with its arguments to stdout (to the file that the environment
 * variable ENGINE_LOG names, when it is set), e.g.
 *   engine: nativeOnUI(10010, ["a", "b"])
 * and the boolean ones return true.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *out = NULL;

#define FN(name) JNICALL Java_proj_syjt_AndroidGLView_##name

static void begin(const char *name)
{
	if (out == NULL) {
		const char *log = getenv("ENGINE_LOG");
		out = log != NULL ? fopen(log, "a") : NULL;
		if (out == NULL)
			out = stdout;
	}
	flockfile(out);
	fprintf(out, "engine: %s(", name);
}

static void end(void)
{
	fprintf(out, ")\n");
	fflush(out);
	funlockfile(out);
}

/* A string in quotes, with quotes, backslashes and line breaks escaped so the line stays one line. */
static void put_str(JNIEnv *env, jstring s)
{
	const char *c, *p;
	if (s == NULL) {
		fprintf(out, "null");
		return;
	}
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL)
		return;
	fputc('"', out);
	for (p = c; *p; p++) {
		if (*p == '"' || *p == '\\')
			fprintf(out, "\\%c", *p);
		else if (*p == '\n')
			fprintf(out, "\\n");
		else if (*p == '\r')
			fprintf(out, "\\r");
		else
			fputc(*p, out);
	}
	fputc('"', out);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void put_strs(JNIEnv *env, jobjectArray a)
{
	jsize i, n;
	if (a == NULL) {
		fprintf(out, "null");
		return;
	}
	n = (*env)->GetArrayLength(env, a);
	fputc('[', out);
	for (i = 0; i < n; i++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, a, i);
		if (i > 0)
			fprintf(out, ", ");
		put_str(env, s);
		if (s != NULL)
			(*env)->DeleteLocalRef(env, s);
	}
	fputc(']', out);
}

/* The first count items of an int array (fewer if the array is shorter). */
static void put_ints(JNIEnv *env, jintArray a, jint count)
{
	jint buf[64];
	jsize i, n;
	if (a == NULL) {
		fprintf(out, "null");
		return;
	}
	n = (*env)->GetArrayLength(env, a);
	if (count < n)
		n = count < 0 ? 0 : count;
	if (n > 64)
		n = 64;
	(*env)->GetIntArrayRegion(env, a, 0, n, buf);
	fputc('[', out);
	for (i = 0; i < n; i++)
		fprintf(out, i > 0 ? ", %d" : "%d", (int)buf[i]);
	fputc(']', out);
}

static void put_floats(JNIEnv *env, jfloatArray a, jint count)
{
	jfloat buf[64];
	jsize i, n;
	if (a == NULL) {
		fprintf(out, "null");
		return;
	}
	n = (*env)->GetArrayLength(env, a);
	if (count < n)
		n = count < 0 ? 0 : count;
	if (n > 64)
		n = 64;
	(*env)->GetFloatArrayRegion(env, a, 0, n, buf);
	fputc('[', out);
	for (i = 0; i < n; i++)
		fprintf(out, i > 0 ? ", %.1f" : "%.1f", (double)buf[i]);
	fputc(']', out);
}

static void one_str(JNIEnv *env, const char *name, jstring s)
{
	begin(name);
	put_str(env, s);
	end();
}

JNIEXPORT void FN(nativeOnSurfaceCreated)(JNIEnv *env, jobject self, jboolean first, jstring model,
		jint unionId, jint apkVersion, jint resVersion, jint width, jint height, jstring obbPath,
		jstring sdCardPath, jstring language, jstring region, jobjectArray params)
{
	begin("nativeOnSurfaceCreated");
	fprintf(out, "%s, ", first ? "true" : "false");
	put_str(env, model);
	fprintf(out, ", %d, %d, %d, %d, %d, ", (int)unionId, (int)apkVersion, (int)resVersion, (int)width, (int)height);
	put_str(env, obbPath);
	fprintf(out, ", ");
	put_str(env, sdCardPath);
	fprintf(out, ", ");
	put_str(env, language);
	fprintf(out, ", ");
	put_str(env, region);
	fprintf(out, ", ");
	put_strs(env, params);
	end();
}

JNIEXPORT void FN(nativeOnSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height)
{
	begin("nativeOnSurfaceChanged");
	fprintf(out, "%d, %d", (int)width, (int)height);
	end();
}

JNIEXPORT void FN(nativeOnDrawFrame)(JNIEnv *env, jobject self)
{
	begin("nativeOnDrawFrame");
	end();
}

JNIEXPORT void FN(nativeOnPause)(JNIEnv *env, jobject self)
{
	begin("nativeOnPause");
	end();
}

JNIEXPORT void FN(nativeOnResume)(JNIEnv *env, jobject self)
{
	begin("nativeOnResume");
	end();
}

JNIEXPORT void FN(nativeSetApkPath)(JNIEnv *env, jobject self, jstring path)
{
	one_str(env, "nativeSetApkPath", path);
}

JNIEXPORT jboolean FN(nativeOnTouch)(JNIEnv *env, jobject self, jint action, jint id, jfloat x, jfloat y,
		jint count)
{
	begin("nativeOnTouch");
	fprintf(out, "%d, %d, %.1f, %.1f, %d", (int)action, (int)id, (double)x, (double)y, (int)count);
	end();
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeOnMove)(JNIEnv *env, jobject self, jint action, jintArray ids, jfloatArray xs,
		jfloatArray ys, jint count)
{
	begin("nativeOnMove");
	fprintf(out, "%d, ", (int)action);
	put_ints(env, ids, count);
	fprintf(out, ", ");
	put_floats(env, xs, count);
	fprintf(out, ", ");
	put_floats(env, ys, count);
	fprintf(out, ", %d", (int)count);
	end();
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeOnBack)(JNIEnv *env, jobject self)
{
	begin("nativeOnBack");
	end();
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeOnUI)(JNIEnv *env, jobject self, jint type, jobjectArray content)
{
	begin("nativeOnUI");
	fprintf(out, "%d, ", (int)type);
	put_strs(env, content);
	end();
	return JNI_TRUE;
}

JNIEXPORT void FN(nativeInfo)(JNIEnv *env, jobject self, jstring s)
{
	one_str(env, "nativeInfo", s);
}

JNIEXPORT void FN(nativeError)(JNIEnv *env, jobject self, jstring s)
{
	one_str(env, "nativeError", s);
}

JNIEXPORT void FN(nativeWarn)(JNIEnv *env, jobject self, jstring s)
{
	one_str(env, "nativeWarn", s);
}

JNIEXPORT void FN(nativeDebug)(JNIEnv *env, jobject self, jstring s)
{
	one_str(env, "nativeDebug", s);
}
