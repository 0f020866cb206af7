/* Stands in for the native sound decoder library libInfogracesound: measures the buffer's power, decodes no code. */
#include <jni.h>

static double g_power = 0.0;

/* Mean square of the 16-bit samples, normalised to full scale (0..1). */
JNIEXPORT jint JNICALL Java_com_ralrazo_sound_CRalraZoSoundCodec_Decode16bit(JNIEnv *env, jobject self, jshortArray buffer)
{
	jsize n, i;
	jshort *s;
	double sum = 0.0;
	if (buffer == NULL || (n = (*env)->GetArrayLength(env, buffer)) == 0) {
		g_power = 0.0;
		return 0;
	}
	s = (*env)->GetShortArrayElements(env, buffer, NULL);
	if (s == NULL)
		return 0;
	for (i = 0; i < n; i++)
		sum += (double) s[i] * s[i];
	(*env)->ReleaseShortArrayElements(env, buffer, s, JNI_ABORT);
	g_power = sum / n / (32768.0 * 32768.0);
	/* 0: no code found in this buffer */
	return 0;
}

JNIEXPORT jdouble JNICALL Java_com_ralrazo_sound_CRalraZoSoundCodec_CurrentPower(JNIEnv *env, jobject self)
{
	return g_power;
}
