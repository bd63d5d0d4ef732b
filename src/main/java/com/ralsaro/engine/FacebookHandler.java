/*
 * Handles Facebook login, logout and feed posting for the engine, keeping the session token and
 * its expiry in the activity's private preferences. The constructor restores a saved session, and
 * login runs the authorize dialog when the session is not valid. onActivityResult must pass
 * results to the SDK so that the dialog can finish. mIsLoggedIn is set by a restored valid session
 * or a completed login, is cleared after logout, and gates publishStream.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHandler {
	
	class StreamInfo {
		String attachName;
		String attachCaption;
		String attachDescription;
		String attachLink;
		
		StreamInfo(String aName, String aCaption, String aDesc, String aLink)
		{
			this.attachName = aName;
			this.attachCaption = aCaption;
			this.attachDescription = aDesc;
			this.attachLink = aLink;
		}
	}
	
    private static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
    
	private Facebook mFacebook = new Facebook(FACEBOOK_ID);
    private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
    private boolean mIsLoggedIn = false;
	
    private SharedPreferences mPrefs;
    
    /**
     * Needs the EngineActivity instance to exist. A session counts as logged in only when both a
     * token and a non-zero expiry were saved and the SDK still finds the session valid.
     */
    public FacebookHandler()
    {
		mPrefs = EngineActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        if(access_token != null) {
        	mFacebook.setAccessToken(access_token);
        }
        long expires = mPrefs.getLong("access_expires", 0);
        if(expires != 0) {
        	mFacebook.setAccessExpires(expires);
        }     
        if(access_token != null && expires != 0 && mFacebook.isSessionValid())
            mIsLoggedIn = true;
    }
    
    public void login()
    {
    	Log.i("JAVA", "Facebook.login()");
    	if(!mFacebook.isSessionValid()) {
    		// Asks for the publish_stream permission. The listener fires only after
    		// onActivityResult passes the dialog's result to authorizeCallback.
    		mFacebook.authorize(EngineActivity.getInstance(), new String[] {"publish_stream"}, new Facebook.DialogListener() {
	            public void onComplete(Bundle values) {
	                //facebook login completed successfully
	                SharedPreferences.Editor editor = mPrefs.edit();
	                // Saving both values lets the constructor restore the session on the next
	                // start.
	                editor.putString("access_token", mFacebook.getAccessToken());
	                editor.putLong("access_expires", mFacebook.getAccessExpires());
	                editor.commit();

	                mIsLoggedIn = true;
	                EngineActivity.nativeFbDidLogin();
	            }
	
	            // Error, failure and cancel all report a failed login and leave mIsLoggedIn as it
	            // was.
	            public void onFacebookError(FacebookError error) {
	                Log.w("JAVA", error.toString());
	                EngineActivity.nativeFbDidNotLogin();
	            }
	
	            public void onError(DialogError error) {
	                Log.w("JAVA", error.toString());
	                EngineActivity.nativeFbDidNotLogin();
	            }
	
	            public void onCancel() {
	                EngineActivity.nativeFbDidNotLogin();
	            }
	        });
    	}
    }
    
    public void logout()
    {
    	Log.i("JAVA", "Facebook.logout()");
        // The saved token is removed and the state cleared only when logout completes. On any
        // error both stay as they are and only a log entry is written.
        mAsyncRunner.logout(EngineActivity.getInstance(), new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, Object state) {
                mPrefs.edit().remove("access_token").remove("access_expires").commit();
                mIsLoggedIn = false;
                EngineActivity.nativeFbDidLogout();
            }

            @Override
            public void onIOException(IOException e, Object state) {
                Log.w("JAVA", e.toString());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                Log.w("JAVA", e.toString());
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                Log.w("JAVA", e.toString());
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
                Log.w("JAVA", e.toString());
            }
        });
    }
    
    public void onResume()
    {
    	// With a null listener, the result of any token refresh is not observed here.
    	mFacebook.extendAccessTokenIfNeeded(EngineActivity.getInstance(), null);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void publishStream(String name, String caption, String desc, String link)
    {
    	Log.i("JAVA", "Facebook.publish()");
    	// When not logged in, nothing is posted and the engine gets no report.
    	if(mIsLoggedIn) {
	        Bundle params = new Bundle();
	        // Each value goes in as bytes in the platform's default charset.
	        params.putByteArray("name", name.getBytes() );
	        params.putByteArray("caption", caption.getBytes() );
	        params.putByteArray("description", desc.getBytes() );
	        params.putByteArray("link", link.getBytes());
	
	        mAsyncRunner.request("me/feed", params, "POST", 
	                new AsyncFacebookRunner.RequestListener() {
                @Override
                public void onComplete(String response, Object state) {
                    // The toast is posted through the engine's job handler instead of being shown
                    // from the runner's callback thread.
                    EngineActivity.getInstance().getJobHandler().post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(EngineActivity.getInstance(), "Message published!", Toast.LENGTH_SHORT).show();
						}
					});
                }

                @Override
                public void onIOException(IOException e, Object state) {
                    Log.w("JAVA", e.toString());
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException e, Object state) {
                    Log.w("JAVA", e.toString());
                }

                @Override
                public void onMalformedURLException(MalformedURLException e, Object state) {
                }

                @Override
                public void onFacebookError(FacebookError e, Object state) {
                    Log.w("JAVA", e.toString());
                }
            }, null);
    	}
    }
    
    public boolean isLoggedIn()
    {
    	Log.i("JAVA", "Facebook.isLoggedIn():" + mIsLoggedIn);
    	return mIsLoggedIn;
    }
}
