/*
 * Subclass of ServiceException that adds nothing, with constructors that hand an optional hint and
 * cause to the superclass, so invalid parameters can be reported and caught as a separate type.
 */
package com.obtazo.android.neroconnect.services.exception;

public class ServiceInvalidParametersException extends ServiceException
{
    public ServiceInvalidParametersException()
    {
        super();
    }

    public ServiceInvalidParametersException(String hint)
    {
        super(hint);
    }

    public ServiceInvalidParametersException(Throwable e)
    {
        super(e);
    }

    public ServiceInvalidParametersException(String hint, Throwable e)
    {
        super(hint, e);
    }
}
