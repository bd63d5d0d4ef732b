// Stand-in for Play Games (not served here): the events client; the project holds one and calls nothing on it.
package com.google.android.gms.games;

public class EventsClient
{
}
