package com.ralsaro.engine;

/**
 * The accelerometer's handler, paused and resumed with the activity. Nothing creates one in this
 * version, so it holds no sensor.
 */
public class SensorHandler
{
	public void pause()
	{
	}
	
	public void resume()
	{
	}
}
