// Stand-in for Google sign-in (play-services-auth signs in only through Google Play services on a device,
// which no machine here has): one signed-in account for the running process, and the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;

public final class GoogleSignIn
{
	static final String EXTRA_SCOPES= "scopes";
	private static final String EXTRA_ID= "id";
	private static final String EXTRA_NAME= "name";
	private static final String EXTRA_STATUS= "status";

	static GoogleSignInAccount sAccount;

	public static GoogleSignInClient getClient( Activity activity, GoogleSignInOptions options )
	{
		return new GoogleSignInClient( options );
	}

	public static GoogleSignInAccount getLastSignedInAccount( Context context )
	{
		return sAccount;
	}

	public static boolean hasPermissions( GoogleSignInAccount account, Scope... scopes )
	{
		return account!=null && account.getGrantedScopes().containsAll( Arrays.asList( scopes ) );
	}

	/** Reads the sign-in screen's answer: the account chosen there becomes the signed-in one. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent( Intent data )
	{
		if( data.hasExtra( EXTRA_STATUS ) )
		{
			return Tasks.forException( new ApiException( new Status( data.getIntExtra( EXTRA_STATUS, 0 ) ) ) );
		}
		HashSet<Scope> granted= new HashSet<Scope>();
		for( String uri : data.getStringArrayExtra( EXTRA_SCOPES ) )
		{
			granted.add( new Scope( uri ) );
		}
		sAccount= new GoogleSignInAccount( data.getStringExtra( EXTRA_ID ), data.getStringExtra( EXTRA_NAME ), granted );
		return Tasks.forResult( sAccount );
	}

	/** For a test playing the sign-in screen: the answer when the user picks this account (granting what the screen asked). */
	public static Intent resultFor( Intent screen, String id, String name )
	{
		return new Intent().putExtras( screen ).putExtra( EXTRA_ID, id ).putExtra( EXTRA_NAME, name );
	}

	/** For a test playing the sign-in screen: the answer when it fails, e.g. 12501 when the user cancels. */
	public static Intent resultFor( int statusCode )
	{
		return new Intent().putExtra( EXTRA_STATUS, statusCode );
	}

	/** For tests: nobody signed in. */
	public static void reset()
	{
		sAccount= null;
	}
}
