/*
 * Subclass of ServiceException with no extra fields, whose constructors forward an optional hint
 * and cause to the superclass, so a missing service is reported by type alone.
 */
package com.obtazo.android.neroconnect.services.exception;

public class ServiceNotFoundException extends ServiceException
{
    public ServiceNotFoundException()
    {
        super();
    }

    public ServiceNotFoundException(String hint)
    {
        super(hint);
    }

    public ServiceNotFoundException(Throwable e)
    {
        super(e);
    }

    public ServiceNotFoundException(String hint, Throwable e)
    {
        super(hint, e);
    }
}
