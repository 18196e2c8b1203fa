package com.telletor.server_api;

/**
 * interface to process client response
 */
public interface ResponseProcess {
	public void doProcess(WebServiceData data);
}
