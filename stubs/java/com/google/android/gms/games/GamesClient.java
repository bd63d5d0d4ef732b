// Stand-in for Play Games (not served here): the popups' anchor view.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient
{
	/** The service here shows no popups, so the view is not kept. */
	public Task<Void> setViewForPopups( View view )
	{
		return Tasks.forResult( null );
	}
}
