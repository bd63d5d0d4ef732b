// Stand-in for Play Games (not served here): the failure asking the player to consent to share friends.
// The service here never asks for that consent.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class FriendsResolutionRequiredException extends ResolvableApiException
{
	public FriendsResolutionRequiredException( Status status )
	{
		super( status );
	}
}
