package com.ralsaro.engine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Reads what reached the stand-in game: the file it appends one line a call to, "name(arg, arg)". */
final class GameCalls
{
	private static List<String> all()
	{
		try
		{
			return Files.readAllLines( Paths.get( System.getenv( "GAME_CALLS" ) ), StandardCharsets.UTF_8 );
		}
		catch( IOException e )
		{
			return new java.util.ArrayList<String>();
		}
	}

	/** The number of calls so far, to pass to since(). */
	static int mark()
	{
		return all().size();
	}

	/** The calls made after mark. */
	static List<String> since( int mark )
	{
		List<String> lines= all();
		return lines.subList( mark, lines.size() );
	}
}
