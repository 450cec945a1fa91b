/*
 * Subclass of ServiceException that also carries an integer status code. The code comes either
 * from an HttpResponseException or from the caller, and it is read back through getStatusCode.
 */
package com.obtazo.android.neroconnect.services.exception;

import org.apache.http.client.HttpResponseException;

public class ServiceStatusResponseException extends ServiceException
{
    final int code;

    public ServiceStatusResponseException(HttpResponseException e)
    {
        // Keeps the message and the status code of the HttpResponseException, but does not attach
        // it as the cause.
        super(e.getMessage());
        code = e.getStatusCode();
    }

    public ServiceStatusResponseException(int code, String hint)
    {
        super(hint);
        this.code = code;
    }
    
    public ServiceStatusResponseException(int code, String hint, Throwable e)
    {
        super(hint, e);
        this.code = code;
    }

    public int getStatusCode()
    {
        return code;
    }
}
