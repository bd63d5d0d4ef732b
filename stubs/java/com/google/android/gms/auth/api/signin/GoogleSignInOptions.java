// Stand-in for Google sign-in (not usable here): the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN= new GoogleSignInOptions( new Scope[]{ new Scope( "https://www.googleapis.com/auth/games_lite" ) } );

	private final Scope[] mScopes;

	private GoogleSignInOptions( Scope[] scopes )
	{
		mScopes= scopes;
	}

	public Scope[] getScopeArray()
	{
		return mScopes.clone();
	}

	public static final class Builder
	{
		private final ArrayList<Scope> mScopes;

		public Builder( GoogleSignInOptions options )
		{
			mScopes= new ArrayList<Scope>( Arrays.asList( options.mScopes ) );
		}

		public Builder requestEmail()
		{
			// Each call adds another "email" entry, while the real builder keeps its scopes in a
			// set.
			mScopes.add( new Scope( "email" ) );
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions( mScopes.toArray( new Scope[0] ) );
		}
	}
}
