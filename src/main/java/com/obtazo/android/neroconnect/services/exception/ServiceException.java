package com.obtazo.android.neroconnect.services.exception;

public class ServiceException extends Exception
{
    public ServiceException()
    {
        super();
    }

    public ServiceException(String hint)
    {
        super(hint);
    }

    public ServiceException(Throwable e)
    {
        super(e);
    }

    public ServiceException(String hint, Throwable e)
    {
        super(hint, e);
    }
}
