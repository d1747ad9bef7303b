/*
 * Subclasses build the request in getHttpRequestMethod and handle the response text in onResponse.
 * execute hands this handler to an AsyncHttpTask, starts it and returns it.
 */
package com.zalvinia.http;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpHandler {
	
    public abstract void onResponse(String response);    
    
    public abstract HttpUriRequest getHttpRequestMethod();
    
	public AsyncHttpTask execute(){
		
        // create the async object
        AsyncHttpTask task = new AsyncHttpTask(this);
		
        // execute the request
        task.execute(new String[0]);
        
        return task;
	}
    
}
