/*
 * Holds the outcome of one network call: a parsed JSON body, a success flag and an error code,
 * each set and read through plain accessors with no checks, so unset fields read as null or false.
 */
package com.zoho.accounts.clientframework;

import okhttp3.Headers;

import org.json.JSONObject;

public class IAMNetworkResponse
{
	private JSONObject response;
	
	/**
	 * Starts false, so a response never marked successful reads as a failure.
	 */
	private boolean success;
	
	private IAMErrorCodes iamErrorCodes;
	
	public IAMErrorCodes getIamErrorCodes()
	{
		return iamErrorCodes;
	}
	
	public void setIamErrorCodes(final IAMErrorCodes iamErrorCodes)
	{
		this.iamErrorCodes = iamErrorCodes;
	}
	
	public boolean isSuccess()
	{
		return success;
	}
	
	public void setSuccess(final boolean success)
	{
		this.success = success;
	}
	
	public JSONObject getResponse()
	{
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}
	
	public void setException(final Exception exception)
	{
	
	}
	
	public void setHeaders(final Headers headers)
	{
	
	}
}
