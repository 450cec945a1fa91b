/*
 * Subclass of ServiceException without extra state, with constructors that forward an optional
 * hint and cause to the superclass, so an internal error can be caught by its type.
 */
package com.obtazo.android.neroconnect.services.exception;

public class ServiceInternalErrorException extends ServiceException
{
    public ServiceInternalErrorException()
    {
        super();
    }

    public ServiceInternalErrorException(String hint)
    {
        super(hint);
    }

    public ServiceInternalErrorException(Throwable e)
    {
        super(e);
    }

    public ServiceInternalErrorException(String hint, Throwable e)
    {
        super(hint, e);
    }
}
