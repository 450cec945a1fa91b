/*
 * Checked exception that pairs an ErrorCode with an optional message, so callers can branch on
 * getErrorCode instead of parsing the message text.
 */
package com.obtazo.android.nccore.interfaces;

public class NCCoreException extends Exception
{
    private static final long serialVersionUID = 6275353335063738630L;
    
    public enum ErrorCode
    {
        Unknown,
        FileNotFound,
        UnauthorizedAccess,
        InvalidArgument,
        NetworkTimeout,
        NetworkError,
        Read,
        Write,
        InsufficientSpace,
        NotSupported,
        IO,
        Aborted,
        LengthRequired,
        SessionTimeout
    }
    
    private ErrorCode code;

    /**
     * The code is stored exactly as given; a null code is accepted, and getErrorCode then returns
     * null.
     */
    public NCCoreException(ErrorCode code)
    {
        super();
        this.code = code;
    }

    public NCCoreException(ErrorCode code, String message)
    {
        super(message);
        this.code = code;
    }
    
    public ErrorCode getErrorCode()
    {
        return this.code;
    }
}
