/*
 * Subclass of ServiceException that adds no state, with constructors that pass a hint, a cause or
 * both straight to the superclass, so a bad request is told apart by type alone.
 */
package com.obtazo.android.neroconnect.services.exception;

public class ServiceBadRequestException extends ServiceException
{
    public ServiceBadRequestException()
    {
        super();
    }

    public ServiceBadRequestException(String hint)
    {
        super(hint);
    }

    public ServiceBadRequestException(Throwable e)
    {
        super(e);
    }

    public ServiceBadRequestException(String hint, Throwable e)
    {
        super(hint, e);
    }
}
