// Stand-in for Google sign-in (not usable here): a signed-in account and the scopes it granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount
{
	private final String mId;
	private final String mDisplayName;
	private final Set<Scope> mGrantedScopes;

	GoogleSignInAccount( String id, String displayName, Set<Scope> grantedScopes )
	{
		mId= id;
		mDisplayName= displayName;
		mGrantedScopes= grantedScopes;
	}

	public String getId()
	{
		return mId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public Set<Scope> getGrantedScopes()
	{
		return mGrantedScopes;
	}
}
