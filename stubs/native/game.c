/*
 * Stand-in for the native game library `game` (the game's core is not part of this project).
 * It holds every `native` method that the Java code declares and does no game work: each call is
 * recorded as one line, "name(arg, arg)", on standard error and, where the environment variable
 * GAME_CALLS names a file, appended to that file so that a test can read what reached the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record( const char *format, ... )
{
	char line[4096];
	va_list args;
	va_start( args, format );
	vsnprintf( line, sizeof line, format, args );
	va_end( args );

	fprintf( stderr, "[game] %s\n", line );
	fflush( stderr );
	const char *path = getenv( "GAME_CALLS" );
	FILE *file = path ? fopen( path, "a" ) : NULL;
	if( file )
	{
		fprintf( file, "%s\n", line );
		fclose( file );
	}
}

/* A Java string as UTF-8 in buffer (empty for null). */
static const char *text( JNIEnv *env, jstring string, char *buffer, size_t size )
{
	buffer[0] = 0;
	if( string )
	{
		const char *chars = (*env)->GetStringUTFChars( env, string, NULL );
		snprintf( buffer, size, "%s", chars );
		(*env)->ReleaseStringUTFChars( env, string, chars );
	}
	return buffer;
}

#define BOOL( b ) ( (b) ? "true" : "false" )
#define NOARGS( cls, name ) \
	JNIEXPORT void JNICALL Java_com_ralsaro_engine_##cls##_##name( JNIEnv *env, jclass c ) { record( #name "()" ); }
#define INTARG( cls, name ) \
	JNIEXPORT void JNICALL Java_com_ralsaro_engine_##cls##_##name( JNIEnv *env, jclass c, jint i ) { record( #name "(%d)", (int)i ); }
#define STRINGINT( cls, name ) \
	JNIEXPORT void JNICALL Java_com_ralsaro_engine_##cls##_##name( JNIEnv *env, jclass c, jstring s, jint i ) \
	{ char b[1024]; record( #name "(%s, %d)", text( env, s, b, sizeof b ), (int)i ); }
#define TWOSTRINGS( cls, name ) \
	JNIEXPORT void JNICALL Java_com_ralsaro_engine_##cls##_##name( JNIEnv *env, jclass c, jstring s1, jstring s2 ) \
	{ char b1[1024], b2[1024]; record( #name "(%s, %s)", text( env, s1, b1, sizeof b1 ), text( env, s2, b2, sizeof b2 ) ); }

/* EngineActivity */
NOARGS( EngineActivity, nativeStart )
NOARGS( EngineActivity, nativeStop )
NOARGS( EngineActivity, nativeDestroy )
STRINGINT( EngineActivity, nativePurchaseSucceeded )
STRINGINT( EngineActivity, nativePurchaseFailed )
INTARG( EngineActivity, nativeRestoreFailed )
INTARG( EngineActivity, nativeRestoreSucceeded )
NOARGS( EngineActivity, nativeAdVideoCached )
NOARGS( EngineActivity, nativeLeadboltLoaded )
NOARGS( EngineActivity, nativeLeadboltFailed )
NOARGS( EngineActivity, nativeLeadboltClosed )
NOARGS( EngineActivity, nativeFbDidLogin )
NOARGS( EngineActivity, nativeFbDidNotLogin )
NOARGS( EngineActivity, nativeFbDidLogout )
NOARGS( EngineActivity, nativeAdDismissed )
NOARGS( EngineActivity, nativeAdSucceeded )
NOARGS( EngineActivity, nativeAdFailed )
NOARGS( EngineActivity, nativeAdVideoShown )
NOARGS( EngineActivity, nativePlayerAuthorized )

/* GameRenderer */
JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameRenderer_nativeInit( JNIEnv *env, jclass c, jstring filesDir, jint width, jint height, jfloat viewScale )
{
	char b[1024];
	record( "nativeInit(%s, %d, %d, %g)", text( env, filesDir, b, sizeof b ), (int)width, (int)height, (double)viewScale );
}
JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameRenderer_nativeResize( JNIEnv *env, jclass c, jint width, jint height )
{
	record( "nativeResize(%d, %d)", (int)width, (int)height );
}
NOARGS( GameRenderer, nativeRender )
JNIEXPORT void JNICALL Java_com_ralsaro_engine_GameRenderer_nativeKeyEvent( JNIEnv *env, jclass c, jint keyCode, jboolean up )
{
	record( "nativeKeyEvent(%d, %s)", (int)keyCode, BOOL( up ) );
}

/* GoogleGame */
TWOSTRINGS( GoogleGame, loginDoneCallback )
JNIEXPORT void JNICALL Java_com_ralsaro_engine_GoogleGame_updateGCScoresDoneCallback( JNIEnv *env, jclass c, jstring board, jboolean isFriend )
{
	char b[1024];
	record( "updateGCScoresDoneCallback(%s, %s)", text( env, board, b, sizeof b ), BOOL( isFriend ) );
}
JNIEXPORT void JNICALL Java_com_ralsaro_engine_GoogleGame_updateGCFScoresCallback( JNIEnv *env, jclass c, jstring board, jstring player, jlong score, jlong rank )
{
	char b1[1024], b2[1024];
	record( "updateGCFScoresCallback(%s, %s, %lld, %lld)", text( env, board, b1, sizeof b1 ), text( env, player, b2, sizeof b2 ),
		(long long)score, (long long)rank );
}
JNIEXPORT void JNICALL Java_com_ralsaro_engine_GoogleGame_updateGCSScoresCallback( JNIEnv *env, jclass c, jstring board, jstring player, jstring name, jlong score, jlong rank )
{
	char b1[1024], b2[1024], b3[1024];
	record( "updateGCSScoresCallback(%s, %s, %s, %lld, %lld)", text( env, board, b1, sizeof b1 ), text( env, player, b2, sizeof b2 ),
		text( env, name, b3, sizeof b3 ), (long long)score, (long long)rank );
}
NOARGS( GoogleGame, requestGCFriendsDoneCallback )
TWOSTRINGS( GoogleGame, addFriendCallback )
NOARGS( GoogleGame, CityLoaded )
NOARGS( GoogleGame, TamaLoaded )
