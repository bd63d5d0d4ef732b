// Stand-in for the Chartboost SDK (not served here): see com.chartboost.sdk.Chartboost.
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError { NO_AD_FOUND }
	
	public enum CBClickError { }
}
