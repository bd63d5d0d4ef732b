// Stand-in for Google sign-in (not usable here): silent sign-in and the sign-in screen for one set of options.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	private final GoogleSignInOptions mOptions;

	GoogleSignInClient( GoogleSignInOptions options )
	{
		mOptions= options;
	}

	/** Succeeds only for an account already signed in that granted these options' scopes. */
	public Task<GoogleSignInAccount> silentSignIn()
	{
		if( GoogleSignIn.hasPermissions( GoogleSignIn.sAccount, mOptions.getScopeArray() ) )
		{
			return Tasks.forResult( GoogleSignIn.sAccount );
		}
		return Tasks.forException( new ApiException( new Status( CommonStatusCodes.SIGN_IN_REQUIRED ) ) );
	}

	/** The sign-in screen, asking for these options' scopes; its answer goes to GoogleSignIn.getSignedInAccountFromIntent. */
	public Intent getSignInIntent()
	{
		Scope[] scopes= mOptions.getScopeArray();
		String[] uris= new String[scopes.length];
		for( int i= 0; i<scopes.length; i++ )
		{
			uris[i]= scopes[i].getScopeUri();
		}
		return new Intent( "com.google.android.gms.auth.GOOGLE_SIGN_IN" ).putExtra( GoogleSignIn.EXTRA_SCOPES, uris );
	}
}
