/*
 * Hosts a native game in a full-screen OpenGL view and bridges it to Android services. The static
 * initializer loads the native library, and the constructor stores the single instance in
 * sInstance and builds mJobHandler. onCreate then measures the screen and sets up the renderer,
 * loading overlay, music player, billing and social handlers. Static entry points reach the live
 * activity through sInstance and post any work that touches views, dialogs or handlers to
 * mJobHandler, so it runs on the main thread; results go back to the game through the native
 * callbacks. Lifecycle callbacks are forwarded to every handler that exists, and exit() sets
 * sExited so onDestroy ends the process.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class EngineActivity extends Activity 
{	
    /**
     * Pairs the identifier the game uses for an item with the identifier an external service
     * expects, so the ID tables below can be handed to handlers as one array.
     */
    public static class IdPair 
    {
    	public IdPair( String gameId, String apiId )
    	{
    		this.gameId = gameId;
    		this.apiId = apiId;
    	}
    	
    	public final String gameId;
    	public final String apiId;
    }
    
    /**
     * Result holder for urlToBuffer: data holds the downloaded bytes and length mirrors
     * data.length, so length is 0 when nothing was received.
     */
    public static class ByteData 
    {
		public byte[] data;
		public int length;
	}
    
    /**
     * Short factory that keeps the ID tables below compact.
     */
    static IdPair id( String gameId, String apiId )
    {
    	return new IdPair( gameId, apiId );
    }
    
    // Application info
    public static final int majorVersion= 1;
    /**
     * Fixed version numbers; getMajorVersion and getMinorVersion instead parse the version name of
     * the installed package.
     */
    public static final int minorVersion= 0;
    public static final String PackageName = "com.ralsaro.monsterfeeder";
    
    public static final String NotificationTitle = "Monster Feeder";
    public static final boolean DebugVersion= false;
    public static final boolean AmazonVersion= false;
    public static final String AmazonAppKey = "";
    /**
     * Banner size returned by getAdWidth and getAdHeight.
     */
    public static final int AdWidth= 320;
    public static final int AdHeight= 50;
    
    // Overlays
    public static enum AdPosition { Top, Bottom };
    /**
     * sGameFeatures switches on all three feature values.
     */
    public static enum GameFeatures { Leaderboards, Achievements, Sync };
    /**
     * Changed at run time by AdSetMarginY: a margin of 0 or less selects Top, and anything above
     * selects Bottom.
     */
    public static AdPosition sAdPosition= AdPosition.Top;
    public static final EnumSet<GameFeatures> sGameFeatures= EnumSet.of( GameFeatures.Leaderboards, GameFeatures.Achievements, GameFeatures.Sync );
    /**
     * Every product ID the billing handler is told about, passed with sIAPConsumables in onCreate
     * and initIAP.
     */
    public static final String[] sIAPFeatures= { 
    	"com.ralsaro.monsterfeeder.noads", 
    	"com.ralsaro.monsterfeeder.donate2", 
    	"com.ralsaro.monsterfeeder.unlockheroes" 
    };
    /**
     * The donation product appears both here and in sIAPFeatures.
     */
    public static final String[] sIAPConsumables= { "com.ralsaro.monsterfeeder.donate2" };
    public static final boolean AllowInterstitialAd= true;
    public static final IdPair[] TapjoyIds= new IdPair[]{
    	id("collect_100_points", "26be0ece-d50c-4e45-92c0-799dd6a295b2")
    };
    
    /**
     * Set to true in onCreate; onWindowFocusChanged only restores a hidden GL view while this is
     * false.
     */
    public static boolean CanPreserveContext= false;
    /**
     * Chooses the requested orientation in onCreate and which screen side becomes ScreenWidth;
     * this class only reads it.
     */
    public static boolean mLandscapeOriented= false;
    
    // Cloud Sync
    public static final String TimeLeaderBoards[]= new String[]{ 
    	"com.ralsaro.monsterfeeder.totaltime"
    };
    
    // Game center
    public static final IdPair[] GoogleLeaderboardIds= new IdPair[] {
    	id( "com.ralsaro.monsterfeeder.highscores", "CgkI2aj4soofEAIQEA" ),
    	id( "com.ralsaro.monsterfeeder.topscores", "CgkI2aj4soofEAIQEQ" ),
    	id( "com.ralsaro.monsterfeeder.totalfails", "CgkI2aj4soofEAIQEg" ),
    	id( "com.ralsaro.monsterfeeder.totaltime", "CgkI2aj4soofEAIQEw" )
    };
    
    /**
     * Passed with GoogleLeaderboardIds to GoogleGame in initGameCenter; each pair maps the game's
     * achievement name to the service's ID.
     */
    public static final IdPair[] GoogleAchievementIds= new IdPair[] {
		id( "mf_furmo", "CgkI2aj4soofEAIQAQ" ),
		id( "mf_minion", "CgkI2aj4soofEAIQAg" ),
		id( "mf_daimon", "CgkI2aj4soofEAIQAw" ),
		id( "mf_ext", "CgkI2aj4soofEAIQBA" ),
		id( "mf_diabolos", "CgkI2aj4soofEAIQBQ" ),
		id( "mf_ecto", "CgkI2aj4soofEAIQBg" ),
		id( "mf_hellguy", "CgkI2aj4soofEAIQBw" ),
		id( "mf_bogey", "CgkI2aj4soofEAIQCA" ),
		id( "mf_ruddy", "CgkI2aj4soofEAIQCQ" ),
		id( "mf_bulk", "CgkI2aj4soofEAIQCg" ),
		id( "mf_hotbird", "CgkI2aj4soofEAIQCw" ),
		id( "mf_xeno", "CgkI2aj4soofEAIQDA" ),
		id( "mf_carni", "CgkI2aj4soofEAIQDQ" ),
		id( "mf_herbi", "CgkI2aj4soofEAIQDg" ),
		id( "mf_499", "CgkI2aj4soofEAIQDw" )
    };
    
    // Base64 Public key for verification of google play transactions
    private static final String Base64PublicKey =
    	"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0kast3PDMFkywK2n" +
    	"aYD8HYjgW6/keqiaggv4V5w87MOG85nXZxGxZje5scjgVbD2vfhKD2MRbKraG" + 
    	"HptIIaTlUARjXezA3ltUiyngpIVsYsibwencVX53F5YpRQ7x9Qktb6u+IJ2E" +
    	"GjiYshHu5OGFxELux60NoVKCidfMYBefMWMiOSE7gD9floiphMoI48kBpgpO" +
    	"cj28XcUDvRYkf4NKX84ik4zoNJnNI4vB3MO43I4k7tvyFpuLc6LP66ZtzW5+" +
    	"xLUMN7MWqcaLUzqNzSq0gaEngChsz/ggChEYzV+OFUCYm1AWlwj/55VS8LeE" +
    	"Ptu4RmtBJBVt5nGSJOncBmXZwIDAQAB";
    
    // App Constants
    private static final String TapjoyAppId = "YOUR_TAPJOY_APP_ID";
    private static final String TapjoySecret = "YOUR_TAPJOY_SECRET";
    
    /**
     * Name of the SharedPreferences file that maps each notification's alert text to the request
     * code of its alarm, so the same text can later be rescheduled or cancelled.
     */
    private static final String SHARED_NOTIF_PREF = "shared_notification_preferences";
    
    // Making sure we exit completely
    public static boolean sExited= false;
    
    // Screen information
    public static int ScreenWidth= 10;
    /**
     * ScreenWidth and ScreenHeight start at 10 and are replaced in onCreate with the full display
     * size, ordered so that the longer side follows the requested orientation.
     */
    public static int ScreenHeight= 10;
    /**
     * Set by calcViewScale during onCreate; it stays 1.0 until then.
     */
    public static float ViewScale= 1.0f;
    
    /**
     * Written by the constructor, so every static entry point needs an activity to have been
     * constructed; most of them dereference it without a null check.
     */
    private static EngineActivity sInstance;
    /**
     * Shared state for interstitial and video ads: videoAdShown sets it, resetVideoAdShown clears
     * it and WasAdShown reads it.
     */
    private static boolean mVideoAdShown= false; 
    
    // MAKE SURE the library is loaded BEFORE ANY ACTIVITY STARTS
    static 
    { 
    	// Loading here runs when the class is first initialized, before any native method of this
    	// class can be called.
    	System.loadLibrary("game"); 
    }
    
    // Involved Classes
    private GLSurfaceView mGLView;
    /**
     * Each handler below may stay null when its constructor throws or its Init method is never
     * called, which is why every use is guarded.
     */
    private MusicPlayer mMusicPlayer;
    private GameRenderer mRenderer;
    private String mFileDirPath;
    private SensorHandler mAccelerometer;
    private boolean mAllowVideoAd= true;
    private RelativeLayout mBannerLayout= null;
    private AdmobHandler mAdmobHandler= null;
    private UnityAdsHandler mUnityAdsHandler= null;
    private AdsConsentHandler mAdsConsentHandler= null;
    private VungleHandler mVungleHandler;
    private GoogleGame mGameCenter= null;
    private GoogleIAP mIAPHandler= null;
    private FacebookHandler mFacebookHandler= null;
    private ChartBoostHandler mChartBoostHandler= null;
    /**
     * Loading overlay built by ShowLoadingScreen; HideLoadingScreen sets both fields back to null
     * on the main thread.
     */
    private RelativeLayout mLoadingLayout= null;
    private ProgressBar mLoadingBar= null;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * activity, the main thread; jobs posted to it run there one after another in posting order.
     */
    private Handler mJobHandler;
    
    /**
     * Largest safe-area inset seen on each side by the insets listener set in onCreate; the values
     * only ever grow.
     */
    public static int mCutoutLeft = 0, mCutoutRight = 0, mCutoutTop = 0, mCutoutBottom = 0;
    
    public static EngineActivity getInstance()
    {
    	return sInstance;
    }
    
    public int getAdWidth()
    {
    	return AdWidth;
    }
    
    public int getAdHeight()
    {
    	return AdHeight;
    }
    
    public boolean isLandscapeOriented()
    {
    	return mLandscapeOriented;
    }
    
    public GoogleGame getGameCenterHandler()
    {
    	return mGameCenter;
    }
    
    public Handler getJobHandler()
    {
    	return mJobHandler;
    }
    
    public GLSurfaceView getGLView()
    {
    	return mGLView;
    }
    
    public EngineActivity()
    {
    	// A later instance replaces an earlier one, so the static entry points always act on the
    	// most recently constructed activity.
    	sInstance= this;
    	
    	mJobHandler= new Handler();
    }
    
    /**
     * Replaces any existing Vungle handler; the availability queries below return false until this
     * has run.
     */
    public static void InitVungle( String appId, String sdkId, String password, boolean observerOn )
    {
    	sInstance.mVungleHandler= new VungleHandler( sInstance, appId, sdkId, password, observerOn );
    }
    
    public static boolean Vungle_isInterstitialAvailable()
    {
    	return sInstance.mVungleHandler==null ? false : sInstance.mVungleHandler.isInterstitialAvailable();
    }
    
    public static void Vungle_showInterstitial()
    {
    	// Show requests are posted to the main thread, and the null check inside runs when the job
    	// executes, not when it is posted.
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mVungleHandler!=null )
				{
					sInstance.mVungleHandler.showInterstitial();
				}
			}
		});
    }
    
    public static boolean Vungle_isRewardedVideoAvailable()
    {
    	return sInstance.mVungleHandler==null ? false : sInstance.mVungleHandler.isRewardedVideoAvailable();
    }
    
    public static void Vungle_showRewardedVideo()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mVungleHandler!=null )
				{
					sInstance.mVungleHandler.showRewardedVideo();
				}
			}
		} );
    }
	
	/**
	 * Runs on the caller's thread, unlike the show requests.
	 */
	public static void Vungle_UpdateConsentStatus( boolean consent )
	{
		if( sInstance.mVungleHandler!=null )
			sInstance.mVungleHandler.updateConsentStatus( consent );
	}
	
    public static void InitUnityAds( String testAdId, String gameId, String videoId, String rewardedVideoId, boolean testMode )
    {
    	// Replaces any earlier Unity Ads handler; UnityAds_isInitialized returns false until this
    	// has run.
    	sInstance.mUnityAdsHandler= new UnityAdsHandler( sInstance, testAdId, gameId, videoId, rewardedVideoId, testMode );
    }
    
    public static boolean UnityAds_isInitialized()
    {
    	return sInstance.mUnityAdsHandler==null ? false : sInstance.mUnityAdsHandler.isInitialized();
    }
    
    public static boolean UnityAds_isInterstitialAvailable()
    {
    	return sInstance.mUnityAdsHandler==null ? false : sInstance.mUnityAdsHandler.isInterstitialAvailable();
    }
    
    public static void UnityAds_showInterstitial()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mUnityAdsHandler!=null )
				{
					sInstance.mUnityAdsHandler.showInterstitial();
				}
			}
		} );
    }
    
    public static boolean UnityAds_isRewardedVideoAvailable()
    {
    	return sInstance.mUnityAdsHandler==null ? false : sInstance.mUnityAdsHandler.isRewardedVideoAvailable();
    }
    
    public static void UnityAds_showRewardedVideo()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mUnityAdsHandler!=null )
				{
					sInstance.mUnityAdsHandler.showRewardedVideo();
				}
			}
		} );
    }
    
    public static void UnityAds_UpdateConsentStatus( boolean consent )
	{
		if( sInstance.mUnityAdsHandler!=null )
			sInstance.mUnityAdsHandler.updateConsentStatus( consent );
	}
    
    public static void InitAdmob( String appId, String testInterstitialId, String testRewardedVideoId, boolean testMode )
    {
    	sInstance.mAdmobHandler= new AdmobHandler( sInstance, sInstance, appId, testInterstitialId, testRewardedVideoId, testMode );
    }
    
    public static boolean Admob_isInterstitialAvailable()
    {
    	return sInstance.mAdmobHandler==null ? false : sInstance.mAdmobHandler.isInterstitialAvailable();
    }
    
    public static void Admob_showInterstitial()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdmobHandler!=null )
				{
					sInstance.mAdmobHandler.showInterstitial();
				}
			}
		} );
    }
    
    /**
     * Cache requests are posted like show requests, so a cache call followed by a show call runs
     * in that order on the main thread.
     */
    public static void Admob_cacheInterstitial()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdmobHandler!=null )
				{
					sInstance.mAdmobHandler.cacheInterstitial();
				}
			}
		} );
    }
    
    public static boolean Admob_isRewardedVideoAvailable()
    {
    	return sInstance.mAdmobHandler==null ? false : sInstance.mAdmobHandler.isRewardedVideoAvailable();
    }
    
    public static void Admob_showRewardedVideo()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdmobHandler!=null )
				{
					sInstance.mAdmobHandler.showRewardedVideo();
				}
			}
		} );
    }
    
    public static void Admob_cacheRewardedVideo()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdmobHandler!=null )
				{
					sInstance.mAdmobHandler.cacheRewardedVideo();
				}
			}
		} );
    }
    
    /**
     * position is handed to the Admob handler unchanged.
     */
    public static void Admob_showBanner( final int position )
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdmobHandler!=null )
				{
					sInstance.mAdmobHandler.showBanner( position );
				}
			}
		} );
    }
    
    public static void Admob_hideBanner()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdmobHandler!=null )
				{
					sInstance.mAdmobHandler.hideBanner();
				}
			}
		} );
    }
    
    public static void Admob_UpdateConsentStatus( boolean consent )
	{
		if( sInstance.mAdmobHandler!=null )
			sInstance.mAdmobHandler.updateConsentStatus( consent );
	}
    
    /**
     * Unlike the other Init methods, the construction itself is posted, so AdsConsent_isSubject
     * returns false until that job has run.
     */
    public static void InitAdsConsent()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				sInstance.mAdsConsentHandler=  new AdsConsentHandler( sInstance, sInstance );
			}
		} );
    }
    
    public static boolean AdsConsent_isSubject()
    {
    	return sInstance.mAdsConsentHandler==null ? false : sInstance.mAdsConsentHandler.isSubject();
    }
    
    /**
     * Dropped silently if InitAdsConsent's job has not run yet; since both post to the same
     * handler, calling InitAdsConsent first is enough to keep the order.
     */
    public static void AdsConsent_loadForm( final boolean showIfNeeded )
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mAdsConsentHandler!=null )
					sInstance.mAdsConsentHandler.loadForm( showIfNeeded );
			}
		} );
	}
    
    /**
     * Reads the raw display size through reflection and returns null when either method is missing
     * or the call fails, so callers must check for null.
     */
    public static Point getRealSize( Display display )
    {
    	Point ret= new Point();
		try
		{
			Class<Display> c = Display.class;
			Method getRawHeight = c.getMethod( "getRawHeight" );
			Method getRawWidth = c.getMethod( "getRawWidth" );
			ret.x = (Integer) getRawWidth.invoke( display );
			ret.y = (Integer) getRawHeight.invoke( display );
		}
		catch( Throwable ignore )
		{
			ret= null;
		}
		
		return ret;
    }
    
    /**
     * getRealMetrics reports the full display, including areas covered by system bars, in its
     * current rotation rather than the requested one.
     */
    public static Point getSize( Display display )
    {
    	Point ret= new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		
		ret.x = metrics.widthPixels;
		ret.y = metrics.heightPixels;
		return ret;
	}
    
    /**
     * Picks a target density by physical diagonal: above 6 inches it uses 190 dpi, otherwise 250,
     * then multiplies target/actual by 1.2. For 1080x1920 at 480 dpi the diagonal is
     * sqrt(2.25²+4²) ≈ 4.59 inches, giving 250/480*1.2 = 0.625; for 1600x2560 at 320 dpi it is
     * sqrt(5²+8²) ≈ 9.43 inches, giving 190/320*1.2 = 0.7125.
     */
    private float calcViewScale()
    {
    	final int targetDPI[] = { 190, 250 };
        final int smallMethodThreshold = 6;

    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        
        int densityDpi = metrics.densityDpi;
        double x = (double)metrics.widthPixels / densityDpi;
        double y = (double)metrics.heightPixels / densityDpi;
        double screenInch = Math.sqrt(x * x + y * y);
        
        int densTarget = (screenInch > smallMethodThreshold) ? targetDPI[0] : targetDPI[1];
        float ret = (float)densTarget / (float)densityDpi * 1.2f;
        
        // The logged ScreenWidth and ScreenHeight are already final, because onCreate sets them
        // before calling this.
        Log.i( "INFO", "density:" + metrics.density + "; density DPI:" + metrics.densityDpi + "; densTarget: " + densTarget + "; screenInch:" + screenInch + "; viewScale:" + ret + "; resolution: " + metrics.widthPixels + "x" + metrics.heightPixels + "; resolution2: " + ScreenWidth + "x" + ScreenHeight );
        return ret;
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Window features must be requested before any content is set, so these calls come before
    	// super.onCreate and setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	this.setRequestedOrientation( mLandscapeOriented ? 
    			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : 
    			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars in sticky immersive mode; onWindowFocusChanged
        // applies the same flags again.
        getWindow().getDecorView().setSystemUiVisibility( GetFullscreenFlags() );
        
        Display display = getWindowManager().getDefaultDisplay(); 
		Point size = getSize( display );
        ScreenWidth = size.x;
        ScreenHeight = size.y;
        
        // Normalises the reported size to short and long side, because the display reports its
        // current rotation; for example, 2400x1080 in portrait mode becomes ScreenWidth 1080 and
        // ScreenHeight 2400.
        int width = ScreenWidth < ScreenHeight ? ScreenWidth : ScreenHeight;
        int height = ScreenWidth > ScreenHeight ? ScreenWidth : ScreenHeight;
        
        if( mLandscapeOriented )
        {
        	ScreenWidth= height;
        	ScreenHeight= width;
        }
        else
        {
        	ScreenWidth= width;
        	ScreenHeight= height;
        }
 
        // Calculate scale
        ViewScale = calcViewScale();
        
        // Get Files Directory for writing
        mFileDirPath = getApplicationContext().getFilesDir().toString();
        
        // setup context preservation
        CanPreserveContext= true;
        // Each subsystem is created in its own try block, so a failing constructor leaves only its
        // own field null and logs the message.
        try
		{
			mMusicPlayer= new MusicPlayer( this );
		}
		catch( Exception e )
		{
			Log.e("JAVA", e.getMessage() );
		}
        
		try
		{
			// Create our Preview view and set it as the content of our
			// Activity
			mRenderer = new GameRenderer( this );
			// The view needs its renderer before setContentView; ShowLoadingScreen then layers the
			// overlay above it with addContentView.
			mGLView = new GameSurfaceView( this );
			mGLView.setRenderer( mRenderer );
			setContentView( mGLView );
			ShowLoadingScreen();
			
			// keep screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// From API 28 the window may draw into the cutout on the short edges, which is why the
			// listener below records the safe insets.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
			}
			
			ViewCompat.setOnApplyWindowInsetsListener(mGLView, new OnApplyWindowInsetsListener() {
			    @Override
			    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
			        int topInset = insets.getSystemWindowInsetTop();
			        int bottomInset = insets.getStableInsetBottom();
			        Log.d( "MainActivity", String.format("%s %s", topInset, bottomInset ) );
			        
			        Log.i( "MainActivity", "isRound = " + insets.isRound() );
			        
			        DisplayCutoutCompat displayCutout= insets.getDisplayCutout();
			        if ( displayCutout != null )
			        {
			        	// Keeps the maximum seen per side, so a later dispatch with smaller or
			        	// zero insets, such as one after rotation, never shrinks the recorded safe
			        	// area.
			        	mCutoutLeft = displayCutout.getSafeInsetLeft() > mCutoutLeft ? displayCutout.getSafeInsetLeft() : mCutoutLeft;
			        	mCutoutRight = displayCutout.getSafeInsetRight() > mCutoutRight ? displayCutout.getSafeInsetRight() : mCutoutRight;
			        	mCutoutTop = displayCutout.getSafeInsetTop() > mCutoutTop ? displayCutout.getSafeInsetTop() : mCutoutTop;
			        	mCutoutBottom = displayCutout.getSafeInsetBottom() > mCutoutBottom ? displayCutout.getSafeInsetBottom() : mCutoutBottom;
			        	Log.i( "MainActivity", String.format( "cutout: left = %d, right = %d, top = %d, bottom = %d", insets.getDisplayCutout().getSafeInsetLeft(), insets.getDisplayCutout().getSafeInsetRight(), insets.getDisplayCutout().getSafeInsetTop(), insets.getDisplayCutout().getSafeInsetBottom() ) );
			        }
			        
			        // Applies the view's default inset handling and hands the insets back
			        // unconsumed.
			        ViewCompat.onApplyWindowInsets( v, insets );
			        return insets;
			    }
			});
		}
		catch( Exception e )
		{
			Log.e( "JAVA", e.getMessage() );
		}
    	
    	try
		{
			// Setup Google Play Billing
			mIAPHandler= new GoogleIAP( this, sIAPConsumables, sIAPFeatures, Base64PublicKey );
		}
		catch( Exception e )
		{
			Log.e("JAVA", e.getMessage() );
		}
    	
    	try
		{
			mFacebookHandler= new FacebookHandler();
		}
		catch( Exception e )
		{
			Log.e("JAVA", e.getMessage() );
		}
    	
    	// mGameCenter is only assigned by the job that initGameCenter posts, which cannot run
    	// while onCreate itself occupies the main thread, so the warning is logged here on each
    	// create.
    	if( mGameCenter==null )
    	{
    		Log.w("GAME CENTER", "*** NO GAME CENTER HAS BEEN SELECTED! ***");
    	}
    	
    	// Copy the CA certificate bundle out of the assets
    	SaveCertPemFile();
    }
    
    /**
     * Sticky immersive bars plus the layout flags that let content extend under them; shared by
     * onCreate and onWindowFocusChanged.
     */
    public static int GetFullscreenFlags()
    {
    	return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
		| View.SYSTEM_UI_FLAG_FULLSCREEN 
		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
    
    /**
     * Streams one asset to outFullPath in 1 KB chunks and returns 1 on success. On any failure it
     * logs, closes whichever streams were opened and returns 0. FileOutputStream truncates an
     * existing file, so an older copy is overwritten.
     */
    private int CopyAssets( final Context context, final String fileAssetPath, final String outFullPath )
	{
		final AssetManager assets = context.getAssets();
		
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = assets.open( fileAssetPath );
			
			File outFile = new File( outFullPath );
			outFile.createNewFile();
			out = new FileOutputStream( outFullPath );
			
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		}
		catch ( Exception e )
		{
			Log.e("tag", "CopyAssets" + e.getMessage());
			try
			{
				if( in!=null ) in.close();
				if( out!=null ) out.close();
			}
			catch( IOException closeError )
			{
			}
			return 0;
		}
		
		return 1;
	}
    
    /**
     * Lists only the asset root, so names inside asset subfolders are never found.
     */
    private boolean FileExistInAssets( final String fileName, final Context context )
	{
		try
		{
			String[] files = context.getResources().getAssets().list("");
			
			return Arrays.asList(files).contains(fileName);
			
		} catch( IOException e )
		{
			Log.e( "tag", "FileExistInAssets" + e.getMessage() );
			return false;
		}
	}
	
	/**
	 * Deletes any previous copy first, so each create rewrites cacert.pem in the app's data
	 * directory from the bundled asset; nothing happens when the asset is absent, and CopyAssets'
	 * result is not checked.
	 */
	private void SaveCertPemFile()
	{
		final Context context = getApplicationContext();
	
		if (context != null)
		{
	        if( FileExistInAssets( "cacert.pem", context) )
	        {
	        	String path = getApplicationContext().getApplicationInfo().dataDir + "/cacert.pem";
	        	File certFile = new File( path );
	            if( certFile.exists() )
	            {
	                certFile.delete();
	            }
	        	CopyAssets( context, "cacert.pem", path );
	        }
	    }
	}
	
	/**
	 * Full-screen overlay that shows Loading.png stretched to the screen, with a progress bar
	 * whose position is given in the image's own pixels and scaled by the screen-to-image ratio.
	 */
	private void ShowLoadingScreen()
	{
		mLoadingLayout= new RelativeLayout( this );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
		        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		
		mLoadingLayout.setGravity( Gravity.CENTER );
		addContentView(mLoadingLayout, params );
		
		try 
		{
			ImageView content = new ImageView( this.getApplicationContext() );
			Bitmap btmp = BitmapFactory.decodeStream( getAssets().open("Loading.png") );

			// Without the image, the empty overlay stays attached and no bar is created, so later
			// progress updates do nothing; HideLoadingScreen still removes the overlay.
			if( btmp == null )
			{
				return; 
			}
			
			content.setImageBitmap( btmp );
			content.setId( 123 );  // dummy id
			content.setScaleType( ImageView.ScaleType.FIT_XY );
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			mLoadingLayout.addView( content, imageParams );
			
			// For example, if the image were 2048 px wide on a 1024 px wide screen, xFactor is
			// 0.5, so the bar is 680 px wide with a 140 px left margin.
			float xFactor= (float)ScreenWidth / (float)btmp.getWidth();
			float yFactor= (float)ScreenHeight / (float)btmp.getHeight();
			
			mLoadingBar= new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal );
			mLoadingBar.setMax( 100 );
			mLoadingBar.setProgress( 0 );
			mLoadingBar.setIndeterminate( false );
			RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			barParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 123 );
			barParams.width= (int)(1360*xFactor);
			barParams.height= (int)(22*yFactor);
			barParams.bottomMargin= (int)(104*yFactor);
			barParams.leftMargin= (int)(280*xFactor);
			mLoadingLayout.addView( mLoadingBar, barParams );
			mLoadingBar.bringToFront();
		}
		catch ( Exception e )
		{
			Log.e( "LOADING SCREEN", e.toString() );
		}
	}
	
	/**
	 * The null check runs on the calling thread; the removal is posted so the view changes happen
	 * on the main thread, and the fields are cleared there afterwards.
	 */
	private void HideLoadingScreen()
	{
		if( mLoadingLayout!=null )
		{
			sInstance.mJobHandler.post( new Runnable () 
			{
				public void run() 
				{
					mLoadingLayout.removeAllViews();
					mLoadingLayout.setVisibility( View.GONE );
					ViewGroup parentView= (ViewGroup) mLoadingLayout.getParent();
					if( parentView!=null )
					{
						parentView.removeView( mLoadingLayout );
					}
					mLoadingLayout= null;
					mLoadingBar= null;
				}
			});
		}
	}
	
	/**
	 * progress is a fraction: 0.42 becomes 42 on the bar's 0 to 100 scale, and ProgressBar clamps
	 * values outside that range.
	 */
	private void SetLoadingScreenProgress( final float progress )
	{
		if( mLoadingBar!=null )
		{
			sInstance.mJobHandler.post( new Runnable () 
			{
				public void run() 
				{
					mLoadingBar.setProgress( (int)(progress * 100) );
				}
			});
		}
	}
	
    @Override
    protected void onPause()
    {
    	Log.i( "JAVA", "onPause" );
    	super.onPause();
    	
    	if( mGLView!=null )
    	{
    		// Pauses the GL rendering thread before the handlers are paused.
    		mGLView.onPause();
    	}
    	
    	if( mAccelerometer!=null )
    	{
    		mAccelerometer.pause();
    	}
        
        if( mGameCenter!=null )
        {
        	mGameCenter.onPause();
        }
        
        if( mIAPHandler!=null )
        {
        	mIAPHandler.onPause();
        }
        
        if( mAdmobHandler!=null )
        {
        	mAdmobHandler.onPause();
        }
        
        if( mUnityAdsHandler!=null )
        {
        	mUnityAdsHandler.onPause();
        }
        
        if( mVungleHandler!=null )
        {
        	mVungleHandler.onPause();
        }
    }
    
    @Override
    protected void onResume()
    {
    	Log.i( "JAVA", "onResume" );
    	super.onResume();
    	
    	if( mGLView!=null )
    	{
    		mGLView.onResume();
    	}
    	
    	if( mAccelerometer!=null )
        {
        	mAccelerometer.resume();
        }
        
        if( mGameCenter!=null )
        {
        	mGameCenter.onResume();
        }
        
        if( mIAPHandler!=null )
        {
        	mIAPHandler.onResume();
        }
        
        if( mAdmobHandler!=null )
        {
        	mAdmobHandler.onResume();
        }
        
        if( mUnityAdsHandler!=null )
        {
        	mUnityAdsHandler.onResume();
        }
        
        if( mVungleHandler!=null )
        {
        	mVungleHandler.onResume();
        }
        
        if( mFacebookHandler!=null )
        {
        	mFacebookHandler.onResume();
        }
    }
    
    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
    	// The immersive flags are applied again on every focus change, because the system can
    	// reveal the bars, for example after a dialog.
    	super.onWindowFocusChanged(hasFocus);
    	
        if (mGLView != null)
    	{
    		final int flags = GetFullscreenFlags();
        	Log.i( "JAVA", "set system flag onWindowFocusChanged:" + flags );
    		mGLView.setSystemUiVisibility( flags );
    	}
        
    	// Shows a GL view that was left GONE, but only when context preservation is off and the
    	// window has focus.
    	if( !CanPreserveContext &&
    		mGLView!=null &&
    		hasFocus &&
    		mGLView.getVisibility()==GLSurfaceView.GONE )
    	{
    		mGLView.setVisibility( GLSurfaceView.VISIBLE );
    	}
    }
    
    @Override
    protected void onStart()
    {
    	Log.i( "JAVA", "onStart" );
    	super.onStart();

        // The player is reloaded and the handlers started before nativeStart, so the native side
        // starts after them.
        if( mMusicPlayer!=null )
        {
        	mMusicPlayer.reload();
        }
        
        if( mGameCenter!=null )
        {
        	mGameCenter.onStart( this );
        }
        
        if( mChartBoostHandler!=null )
        {
        	mChartBoostHandler.onStart();
        }
        
        nativeStart();
    }
    
    @Override
    protected void onRestart()
    {
    	Log.i( "JAVA", "onRestart" );
    	super.onRestart();
    	
    	if( mMusicPlayer!=null )
    	{
    		// Reloads the player, then posts a pause and a start if it was playing at audible
    		// volume; both go to mJobHandler and therefore run in that order.
    		mMusicPlayer.reload();
    		if( mMusicPlayer.isPlaying() &&
    			mMusicPlayer.getVolume()>0 )
    		{
    			pauseMusic();
    			startMusic();
    		}
    	}
    }
    
    @Override
    protected void onStop()
    {
    	Log.i( "JAVA", "onStop" );
    	super.onStop();
    	
        if( mMusicPlayer!=null )
        {
        	// The player is released on every stop and reloaded by onStart and onRestart.
        	mMusicPlayer.release();
        }
        
        if( mGameCenter!=null )
        {
        	mGameCenter.onStop();
        }
        
        if( mChartBoostHandler!=null )
        {
        	mChartBoostHandler.onStop();
        }
        
        nativeStop();
    }
    
    @Override
    protected void onDestroy()
    {
    	Log.i( "JAVA", "* * * onDestory * * *" );
    	super.onDestroy();
    	
    	// beforeExit always runs here; the process is only killed when exit() set sExited
    	// beforehand, as the quit dialog does.
    	beforeExit();
    	
    	if( sExited )
		{
			// kill the whole App
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    public void beforeExit()
    {
    	// All teardown steps share one try block, so an exception in one is logged and the later
    	// steps, nativeDestroy included, are skipped.
    	try
		{
	    	if( mMusicPlayer!=null )
	        {
	        	mMusicPlayer.release();
	        }
	        
	        if( mGameCenter!=null )
	        {
	        	mGameCenter.onDestroy();
	        }
	        
	        if( mIAPHandler!=null )
	        {
	        	mIAPHandler.onDestroy();
	        }
	        
	        if( mAdsConsentHandler!=null )
	        {
	        	mAdsConsentHandler.onDestroy();
	        }
	        
	        if( mAdmobHandler!=null )
	        {
	        	mAdmobHandler.onDestroy();
	        }
	        
	        if( mUnityAdsHandler!=null )
	        {
	        	mUnityAdsHandler.onDestroy();
	        }
	        
	        if( mVungleHandler!=null )
	        {
	        	mVungleHandler.onDestroy();
	        }
	        
	        if( mChartBoostHandler!=null )
	        {
	        	mChartBoostHandler.onDestroy();
	        }
	        
	        nativeDestroy();
		}
		catch( Exception e )
		{
			Log.w( "JAVA", "beforeExit:" + e.toString() );
		}
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	// The base call comes first, then the result is offered to each of the two handlers that
    	// exist.
    	super.onActivityResult( requestCode, resultCode, data );
    	
    	if( mGameCenter!=null )
        {
        	mGameCenter.onActivityResult( requestCode, resultCode, data );
        }
    	
    	if( mFacebookHandler!=null )
        {
    		mFacebookHandler.onActivityResult( requestCode, resultCode, data );
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
    	// Volume and mute keys return false so the system still handles them. Every other key,
    	// back included, is queued for the game and consumed. The second argument is false for a
    	// press and true for a release, as onKeyUp shows.
    	if( keyCode==KeyEvent.KEYCODE_VOLUME_DOWN ||
   		 keyCode==KeyEvent.KEYCODE_VOLUME_UP ||
   		 keyCode==KeyEvent.KEYCODE_MUTE)
   		{
   			return false;
   		}
   		else
   		{
   			GameSurfaceView.addKeyEvent( keyCode, false );
   			return true;
   		}
    }
    
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
    	if( keyCode==KeyEvent.KEYCODE_VOLUME_DOWN ||
    		 keyCode==KeyEvent.KEYCODE_VOLUME_UP ||
    		 keyCode==KeyEvent.KEYCODE_MUTE)
    	{
    		return false;
    	}
    	else
    	{
    		GameSurfaceView.addKeyEvent( keyCode, true );
    		return true;
    	}
    }
    
    /**
     * Implemented in the library loaded by the static initializer; called from onStart, onStop and
     * beforeExit.
     */
    private static native void nativeDestroy();
    private static native void nativeStart();
    private static native void nativeStop();
    
    // Shows an error toast
    public static void showErrorMessage( final String errorMessage )
    {
    	// Posted because a Toast must be created on a thread with a looper; the message is
    	// prefixed with "error: ".
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				Toast.makeText( sInstance, "error: " + errorMessage, Toast.LENGTH_LONG ).show();
			}
		} );
	}
	
	public static void alertSmallResolution()
	{
		sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				// The dialog is built inside the posted job, and any failure is only logged.
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder( sInstance );
					builder.setTitle("Small Resolution")
				       .setMessage("The resolution of your phone is not officially supported. You can still play but you may experience problems and graphical errors.")
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
					builder.create().show();
				}
				catch( Exception e )
				{
					Log.i( "Exception", e.toString() );
				}
			}
		});   
	}
    
    public static void loadFinished()
    {
    	// Guarded against a missing instance, unlike most static entry points.
    	if( sInstance!=null )
    	{
	    	sInstance.HideLoadingScreen();
    	}
    }
    
    public static void setLoadingProgress( float value )
    {
    	if( sInstance!=null )
    	{
	    	// value is a 0 to 1 fraction; see SetLoadingScreenProgress.
	    	sInstance.SetLoadingScreenProgress( value );
    	}
    }
    
    // Music player
	public static void loadMusic( final String path )
	{
		// All music calls post to the same handler, so a load followed by a start runs in call
		// order.
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
            	if( sInstance.mMusicPlayer!=null )
	    		{
            		sInstance.mMusicPlayer.load(path);
	    		}
            }
        });
	}
	
	public static void startMusic()
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
            	if( sInstance.mMusicPlayer!=null )
	    		{
            		sInstance.mMusicPlayer.start();
	    		}
            }
		});
	}
	
	public static void stopMusic()
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
            	if( sInstance.mMusicPlayer!=null )
            	{
            		sInstance.mMusicPlayer.stop();
            	}
            }
		});
	}
	
	public static void pauseMusic()
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
            	if( sInstance.mMusicPlayer!=null )
            	{
            		sInstance.mMusicPlayer.pause();
            	}
            }
		});
	}
	
	public static void setVolume( final float volume )
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
            	if( sInstance.mMusicPlayer!=null )
            	{
            		// volume is passed to the player unchanged.
            		sInstance.mMusicPlayer.setVolume(volume);
            	}
            }
		});
	}
	
	public static void initGameCenter() 
	{
		// GoogleGame is created inside a posted job, so the game-center entry points below find
		// null and do nothing until that job has run.
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
		    	// Setup Google Leaderboards and Game Center
		    	sInstance.mGameCenter= new GoogleGame( sInstance, GoogleLeaderboardIds, GoogleAchievementIds );
            }
		});
	}
	
	public static void gameCenterLogin() 
	{
		// Unlike initGameCenter, these calls run directly on the caller's thread.
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.login();
		}
	}
	
	public static void showLeaderboard( final String board )
	{
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.showLeaderboard(board);
		}
	}
	
	public static void reportScore( final long score, final String board )
	{
		// Debug
		Log.i( "LEADERBOARD", board+":"+score );
		
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.reportScore( score, board );
		}
	}
	
	public static void showAchievements()
	{
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.showAchievements();
		}
	}
	
	public static void showOverlay()
	{
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.showOverlay();
		}
	}
	
	public static void reportAchievement( final String achievement, double p )
	{
		if( sInstance.mGameCenter!=null )
		{
			// p is passed through unchanged.
			sInstance.mGameCenter.reportAchievement(achievement,p);
		}
	}
	
	public static void requestGCFriends()
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
		    	// Logs instead of failing when the game center is not ready yet.
		    	if( sInstance.mGameCenter!=null )
		    	{
		    		sInstance.mGameCenter.requestGCFriends();
		    	}
		    	else
		    	{
		    		Log.i("[DEBUG][GAME CENTER]", "Not initialized" );
		    	}
            }
        });
	}
	
	public static void updateGCByLeaderboard( final String board, final boolean pageDown )
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
		    	if( sInstance.mGameCenter!=null )
		    	{
		    		sInstance.mGameCenter.updateGCByLeaderboard( board, pageDown );
		    	}
		    	else
		    	{
		    		Log.i("[DEBUG][GAME CENTER]", "Not initialized" );
		    	}
            }
        });
	}
	
	/**
	 * Friend data is read in steps: start the download for a board, read getPlayerFriendCount,
	 * then fetch each index with the getters below.
	 */
	static void startPlayerFriendDownload( final String boardName )
	{
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.startDownloadBuddyScores( boardName );
		}
	}
	
	static int getPlayerFriendCount( final String boardName )
	{
		// 0 when there is no game center or no scores for the board yet.
		int ret= 0;
		if( sInstance.mGameCenter!=null )
		{
			Vector<GoogleGame.FriendScore> scores= sInstance.mGameCenter.getFriendScores( boardName );
			if( scores!=null )
			{
				ret= scores.size();
			}
		}
		return ret;
	}
	
	static int getPlayerFriendScore( final String boardName, int index )
	{
		int ret= 0;
		if( sInstance.mGameCenter!=null )
		{
			Vector<GoogleGame.FriendScore> scores= sInstance.mGameCenter.getFriendScores( boardName );
			// Only the upper bound is checked, so index must not be negative; an index at or past
			// the count returns 0.
			if( scores!=null &&
				index<scores.size() )
			{
				Log.i("GAME CENTER", "friend index:" + index + " score:" + scores.get(index).score );
				ret = scores.get(index).score;
			}
		}
		return ret;
	}
	
	static String getPlayerFriendName( final String boardName, int index )
	{
		String ret= "";
		if( sInstance.mGameCenter!=null )
		{
			Vector<GoogleGame.FriendScore> scores= sInstance.mGameCenter.getFriendScores( boardName );
			// Same bounds rule as getPlayerFriendScore; out of range or missing data returns an
			// empty name.
			if( scores!=null &&
				index<scores.size() )
			{
				Log.i("GAME CENTER", "friend index:" + index + " name:" + scores.get(index).name );
				ret = scores.get(index).name;
			}
		}
		return ret;
	}
	
	static boolean getPlayerFriendIsMe( final String boardName, int index )
	{
		boolean ret= false;
		if( sInstance.mGameCenter!=null )
		{
			Vector<GoogleGame.FriendScore> scores= sInstance.mGameCenter.getFriendScores( boardName );
			// false for an out-of-range index or when no scores exist.
			if( scores!=null &&
				index<scores.size() )
			{
				Log.i("GAME CENTER", "friend index:" + index + " isMe:" + scores.get(index).isMe );
				ret = scores.get(index).isMe;
			}
		}
		return ret;
	}
	
	public static void cloudSync()
	{
		// Cloud calls run on the caller's thread and do nothing without a game center.
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.cloudSync();
		}
	}
	
	public static void cloudSetValue( final String key, final String value )
	{
		if( sInstance.mGameCenter!=null )
		{
			sInstance.mGameCenter.cloudSetValue( key, value );
		}
	}
	
	public static String cloudGetValue( final String key )
	{
		// Returns an empty string when there is no game center.
		if( sInstance.mGameCenter!=null )
		{
			return sInstance.mGameCenter.cloudGetValue( key );
		}
		return "";
	}
	
	public static void vibrate()
	{
		sInstance.mJobHandler.post( new Runnable() 
		{
            public void run()
            {
            	Vibrator v = (Vibrator)sInstance.getApplicationContext().getSystemService( VIBRATOR_SERVICE );
        		if( v!=null )
        		{
        			// Vibrates once for 500 ms if the vibrator service is available.
        			v.vibrate( 500 );
        		}
            }
        });
	}
	
	public static String Static_GetCountryCode()
	{
		String ret= "";
		// Country of the configuration's primary locale, for example "US" for en_US; empty when
		// the instance, resources or configuration is missing.
		if( sInstance!=null &&
			sInstance.getResources()!=null &&
			sInstance.getResources().getConfiguration()!=null )
		{
			Configuration configuration= sInstance.getResources().getConfiguration();
			ret= configuration.locale.getCountry();
		}
		return ret;
	}
    
    public static void openURL( String url )
    {
    	if( !url.startsWith( "http://" ) && 
    	    !url.startsWith( "https://" ) )
    	{
    		url= "http://" + url;
    	}
    	Intent i= new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
    	sInstance.startActivity( i );
    }
    
    public static void sendMail( String subject, String body )
    {
    	// ACTION_SEND with text/plain lets any app that accepts shared text receive it; no
    	// recipient is set.
    	Intent emailIntent= new Intent( Intent.ACTION_SEND );
    	emailIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
    	emailIntent.setType( "text/plain" );
    	emailIntent.putExtra( Intent.EXTRA_TEXT, body );
    	sInstance.startActivity( emailIntent );
    }
    
    /**
     * fbIsLoggedIn returns false while there is no Facebook handler.
     */
    public static void fbLogin()
    {
    	Log.i( "Facebook", "login" );
    	// The login screen is started from the main thread.
    	sInstance.mJobHandler.post( new Runnable() 
		{
            public void run() 
            {
            	if( sInstance.mFacebookHandler!=null )
            	{
            		sInstance.mFacebookHandler.login();
            	}
            }
        });
    }
    
    public static void fbLogout()
    {
    	Log.i( "Facebook", "logout" );
    	// Runs on the caller's thread, unlike fbLogin.
    	if( sInstance.mFacebookHandler!=null )
    	{
    		sInstance.mFacebookHandler.logout();
    	}
    }
    
    public static boolean fbIsLoggedIn()
    {
    	return sInstance.mFacebookHandler!=null && sInstance.mFacebookHandler.isLoggedIn();
    }
    
    public static void fbPublish( final String caption, final String description, final String name, final String link )
    {
    	Log.i( "Facebook", "publish" );
    	if( sInstance.mFacebookHandler!=null )
    	{
    		sInstance.mFacebookHandler.publishStream( name, caption, description, link );
    	}
    }
    
    public static void sendTweet( final String body )
    {
    	// Same plain-text share intent as sendMail, but with the body only and posted to the main
    	// thread.
    	sInstance.mJobHandler.post( new Runnable() 
		{
            public void run() 
            {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, body);
                sInstance.startActivity(i);
            }
        });
    }
	
	public static void initIAP()
	{
		Log.i( "IAP", "initIAP" );
		
		// Only creates a handler when none exists, normally keeping the one built in onCreate, so
		// repeated calls are harmless.
		if( sInstance.mIAPHandler==null )
		{
			sInstance.mIAPHandler= new GoogleIAP( sInstance, sIAPConsumables, sIAPFeatures, Base64PublicKey );
		}
	}
	
	public static void purchase( final String productId )
	{
		if( sInstance.mIAPHandler!=null )
		{
			sInstance.mIAPHandler.purchase( productId );
		}
	}
	
	public static boolean isPurchased( final String productId )
	{
		// false for every product when billing was never set up.
		if( sInstance.mIAPHandler!=null )
		{
			return sInstance.mIAPHandler.isPurchased( productId );
		}
		return false;
	}
	
	public static void restorePurchases()
	{
		if( sInstance.mIAPHandler!=null )
		{
			sInstance.mIAPHandler.restorePurchases();
		}
	}
	
	public static float getIAPValue( final String productId )
	{
		// 0 when billing is not set up.
		if( sInstance.mIAPHandler!=null )
		{
			return sInstance.mIAPHandler.getIAPValue( productId );
		}
		return 0.f;
	}
	
	public static String getCurrency()
	{
		// Empty when billing is not set up.
		if( sInstance.mIAPHandler!=null )
		{
			return sInstance.mIAPHandler.getCurrency();
		}
		return "";
	}
	
	public static void iapPopup()
    {
        // Built and shown on the caller's thread, unlike the posted dialogs; Close only dismisses
        // the dialog, and Help opens a support page.
        new AlertDialog.Builder( sInstance )
        	.setMessage( "Please update PlayStore app" )
        	.setNeutralButton( "Close", new DialogInterface.OnClickListener () 
        	{
        		@Override
        		public void onClick( DialogInterface dialog, int which ) 
        		{
        		} 
        	})
        	.setPositiveButton("Help", new DialogInterface.OnClickListener () 
        	{
        		@Override
        		public void onClick( DialogInterface dialog, int which ) 
        		{
                	Intent i= new Intent( Intent.ACTION_VIEW, Uri.parse( "https://support.google.com/googleplay/answer/113412?hl=en" ) );
                	sInstance.startActivity( i );    	
        		} 
        	})
        	.show();
	}
	
	public static native void nativePurchaseSucceeded( String prodId, int f );
	public static native void nativePurchaseFailed( String prodId, int f );
	public static native void nativeRestoreFailed( int f );
	public static native void nativeRestoreSucceeded( int f );
	
	/* Interstitial / Video Ad */
	public static boolean WasAdShown()
	{
		// Reports whether videoAdShown was called since the last resetVideoAdShown.
		return mVideoAdShown;
	}
	
	public static void resetVideoAdShown()
	{
		mVideoAdShown= false;
	}
	
	public static void videoAdShown()
	{
		mVideoAdShown= true;
	}
	
	public static native void nativeAdVideoCached();
	
	// Interstitial events from the ad handlers, posted like videoAdCached
	public static void adInterstitialSucceeded()
	{
		// Each ad event is posted, so its native callback runs on the main thread in the order the
		// events arrive.
		getInstance().getJobHandler().post( new Runnable() 
		{
            public void run() 
            {
            	nativeAdSucceeded();
            }
		} );
	}
	
	public static void adInterstitialFailed()
	{
		getInstance().getJobHandler().post( new Runnable() 
		{
            public void run() 
            {
            	nativeAdFailed();
            }
		} );
	}
	
	public static void adInterstitialDismissed()
	{
		getInstance().getJobHandler().post( new Runnable() 
		{
            public void run() 
            {
            	nativeAdDismissed();
            }
		} );
	}
	
	public static void videoAdCached()
	{
		getInstance().getJobHandler().post( new Runnable() 
		{
            public void run() 
            {
				nativeAdVideoCached();
            }
		} );
	}
	
	public static void cacheLeadboltInterstitial()
	{
		// Disabled
	}
	
	public static void showLeadboltInterstitial( final String id )
	{
		// Disabled
	}
	
	public static native void nativeLeadboltLoaded();
    public static native void nativeLeadboltFailed();
    public static native void nativeLeadboltClosed();
    
    /* Firebase */
    public static void InitFirebase()
    {
    }
    
    public static void SendEventFirebase( String name )
    {
    }
    
    /* Local notifications */
    public static void scheduleNotification( int delayInSeconds, String alertBody, boolean useSound, String soundFileName )
    {   
    	// The trigger time is now plus delayInSeconds of wall-clock time; RTC_WAKEUP below wakes
    	// the device at that moment.
    	Calendar cal = Calendar.getInstance();
		cal.add( Calendar.SECOND, delayInSeconds );
		
    	Intent intent = new Intent( sInstance, NotificationReceiver.class ); 
    	intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    	intent.putExtra( "message", alertBody ); 
    	// Sound extras are attached only when useSound is true.
    	if( useSound )
   		{
    		intent.putExtra( "useSound", useSound );
    		intent.putExtra( "soundName", soundFileName );
    	}	
    	
    	SharedPreferences pref = sInstance.getSharedPreferences( SHARED_NOTIF_PREF, Activity.MODE_PRIVATE );
    	// The alert text is the key: the first scheduling of a text draws a random request code
    	// and stores it, and later calls reuse it. The PendingIntent then matches the earlier one,
    	// so FLAG_UPDATE_CURRENT refreshes its extras and AlarmManager.set replaces the earlier
    	// alarm instead of adding another.
    	int id = pref.getInt( alertBody, -1 );
    	if( id==-1 )
    	{
    		Random rand= new Random();
    		// nextFloat() lies in [0,1), so this yields a non-negative code, for example about
    		// 1073741824 for 0.5; -1 can never come out, leaving it free as the not-found value.
    		id= (int)(rand.nextFloat() * Integer.MAX_VALUE);
    		
    		SharedPreferences.Editor edit= pref.edit();
    		edit.putInt( alertBody, id );
    		edit.commit();
    	}
    	
		Log.i("JAVA", "Schedule notification wait:" + delayInSeconds + " id:" + id );
		
		// FLAG_IMMUTABLE is added from API 23 on.
		int flag= PendingIntent.FLAG_UPDATE_CURRENT ;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			flag |= PendingIntent.FLAG_IMMUTABLE;
		}
    	PendingIntent sender = PendingIntent.getBroadcast( sInstance, id, intent, flag );
    	AlarmManager alarmManager = (AlarmManager) sInstance.getSystemService( Context.ALARM_SERVICE );
    	alarmManager.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );
    }
    
    public static void clearNotification( String alertBody )
    {
    	SharedPreferences pref = sInstance.getSharedPreferences( SHARED_NOTIF_PREF, Activity.MODE_PRIVATE );
    	int id = pref.getInt( alertBody, -1 );
    	
    	Log.i("JAVA", "clear notification id:" + id );
    	
    	// The stored code is removed first. The alarm is then cancelled through a PendingIntent
    	// with the same request code and target class, which is what AlarmManager matches on,
    	// since extras play no part. A text that was never scheduled logs -1 and does nothing.
    	if( id!=-1 )
    	{
    		SharedPreferences.Editor edit= pref.edit();
    		edit.remove( alertBody );
    		edit.commit();
    		
    		Intent intent = new Intent( sInstance, NotificationReceiver.class ); 
        	intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        	
        	int flag= PendingIntent.FLAG_UPDATE_CURRENT ;
    		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
    		{
    			flag = PendingIntent.FLAG_IMMUTABLE;
    		}
        	PendingIntent sender = PendingIntent.getBroadcast( sInstance, id, intent, flag );
        	AlarmManager alarmManager = (AlarmManager) sInstance.getSystemService( Context.ALARM_SERVICE );
        	alarmManager.cancel( sender );
    	}
    }
    
    public static void clearAllNotification()
    {
    	SharedPreferences pref = sInstance.getSharedPreferences( SHARED_NOTIF_PREF, Activity.MODE_PRIVATE );
    	Map<String,?> map= pref.getAll();
    	// Cancels each stored alarm through clearNotification, then clears the whole preferences
    	// file.
    	for( Map.Entry<String,?> entry:map.entrySet() )
    	{
    		clearNotification( entry.getKey() );
    	}
    	SharedPreferences.Editor edit= pref.edit();
    	edit.clear();
    	edit.commit();
    }
    
    public static int getMajorVersion()
    {
    	try
		{
			PackageInfo pInfo = sInstance.getPackageManager().getPackageInfo( sInstance.getPackageName(), 0 );
			// Takes the digits before the first dot of the package's version name, so "2.5" gives
			// 2. Without a dot, indexOf returns -1, substring throws and the fallback 1 is
			// returned, as for any parse error.
			int points= pInfo.versionName.indexOf('.');
			String major= pInfo.versionName.substring(0,points);
			return Integer.parseInt( major );
		}
		catch( Exception e )
		{
			Log.w( "JAVA", e.toString() );
			return 1;
		}
    }
    
    // Returns the part of the version name after the first dot, "3" in "1.3"
    public static int getMinorVersion()
    {
    	try
		{
			PackageInfo pInfo = sInstance.getPackageManager().getPackageInfo( sInstance.getPackageName(), 0 );
			// Without a dot, points is -1, so substring(0) takes the whole name and "7" gives 7.
			// With more dots, "1.3.2" leaves "3.2", which fails to parse and returns 0.
			int points= pInfo.versionName.indexOf('.');
			String minor= pInfo.versionName.substring( points+1 );
			return Integer.parseInt( minor );
		}
		catch( Exception e )
		{
			Log.w( "JAVA", e.toString() );
			return 0;
		}
    } 
    
    public static String getMainExpansionAPKFileName()
    {
    	return "";
    }
	
    public static void displayExitDialog()
    {
    	// The positive button calls exit(), which finishes the activity with sExited set, so
    	// onDestroy then kills the process.
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				final AlertDialog dialog = new AlertDialog.Builder( sInstance ).create();
				dialog.setTitle( "Quit" );
				dialog.setMessage( "Are you sure you want to quit?" );
				dialog.setButton( DialogInterface.BUTTON_POSITIVE, "Yes, quit!",
						new DialogInterface.OnClickListener() 
				{
			        public void onClick( DialogInterface dialog, int which ) 
			        {
			        	exit();
			        }
				});
				dialog.setButton( DialogInterface.BUTTON_NEGATIVE, "No, keep playing...",
						new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which ) 
			        {
			            dialog.dismiss();
			        }
				});
				
				dialog.show();
			}
		});
    }
        
    public static void exit()
    {
    	// sExited is set before finish(), so onDestroy sees it.
    	sExited= true;
    	getInstance().finish();
    }
    
    public static boolean isOnMobileNet()
    {
    	// Any active network other than Wi-Fi, Bluetooth or Ethernet counts, mobile data included;
    	// no active network returns false.
    	ConnectivityManager cm= (ConnectivityManager) sInstance.getSystemService( Context.CONNECTIVITY_SERVICE );
    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	if( activeNetwork==null )
    	{
    		return false;
    	}
    	int type= activeNetwork.getType();
    	return((	type != ConnectivityManager.TYPE_WIFI
	    		     &&	type != ConnectivityManager.TYPE_BLUETOOTH
	    		     &&	type != ConnectivityManager.TYPE_ETHERNET
	    		     )
	    	);
    }
	
	public static ByteData urlToBuffer( String url, int timeoutDuration )
	{
		// Downloads the whole response into memory in 128 KB reads. Only the connect timeout is
		// set, in milliseconds, and the read timeout keeps URLConnection's default. After any
		// exception the partial bytes are dropped, so callers get a ByteData with length 0.
		final int BUFFER_SIZE= 131072;
		ByteArrayOutputStream ret= new ByteArrayOutputStream();
		InputStream is = null;
		try
		{
			URL aURL = new URL( url );
			URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout( timeoutDuration );
			is = new BufferedInputStream( conn.getInputStream() );
			
			byte[] buffer= new byte[BUFFER_SIZE];
			int len=0;
			// read returns -1 at end of stream, which also ends the loop under the > 0 test.
			while( (len=is.read(buffer))>0 )
			{
				ret.write( buffer, 0, len );
			}
			is.close();
		}
		catch( Exception e )
		{
			Log.i("JAVA", "urlToBuffer error:" + e.toString() );
			// A download cut off partway gives no data, as one that never started.
			ret.reset();
			try
			{
				if( is!=null ) is.close();
			}
			catch( IOException closeError )
			{
			}
		}
		
		ByteData bdata= new ByteData();
		bdata.data= ret.toByteArray();
		// length equals data.length, which is 0 after a failure.
		bdata.length= bdata.data!=null ? bdata.data.length : 0;
		return bdata;
	}
	
	public static native void nativeFbDidLogin();
	public static native void nativeFbDidNotLogin();
	public static native void nativeFbDidLogout();
	
	public static native void nativeAdDismissed();
	public static native void nativeAdSucceeded();
	public static native void nativeAdFailed();
	public static native void nativeAdVideoShown();
	
	public static void PlayerAuthorized()
	{
		// Only sets a flag that GameRenderer reads; nativePlayerAuthorized is not called here.
		GameRenderer.authorizePlayer= true;
	}
	
	// Ad position, Chartboost and empty ad network stubs
	public static void AdSetMarginY( int y )
	{
		// For example, 0 or -10 gives Top and 50 gives Bottom.
		if( y<=0 )
		{
			sAdPosition= AdPosition.Top;
		}
		else
		{
			sAdPosition= AdPosition.Bottom;
		}
	}
	
	public static void adShow()
	{
	}
	
	public static void adHide()
	{
		
	}
	
	public static boolean CB_isInterstitialAvailable()
	{
		// false until InitChartboost has run; the rewarded-video pair below is fixed to false and
		// does nothing.
		return sInstance.mChartBoostHandler==null ? false : sInstance.mChartBoostHandler.isInterstitialAvailable();
	}
    public static boolean CB_isRewardedVideoAvailable() { return false; }
    public static void CB_showInterstitial()
    {
    	sInstance.mJobHandler.post( new Runnable () 
		{
			public void run() 
			{
				if( sInstance.mChartBoostHandler!=null )
				{
					sInstance.mChartBoostHandler.showInterstitial();
				}
			}
		} );
    }
    public static void CB_showRewardedVideo() { }
    public static void CB_UpdateConsentStatus( boolean consent ) { }
	
    public static void InitChartboost( String appId, String appSignature, boolean p3 )
    {
    	// Replaces any existing handler and starts caching an interstitial immediately, on the
    	// caller's thread.
    	sInstance.mChartBoostHandler= new ChartBoostHandler( sInstance, appId, appSignature );
    	sInstance.mChartBoostHandler.cacheInterstitial();
    }
	
	public static native void nativePlayerAuthorized();
}
