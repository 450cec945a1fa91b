package com.obtazo.android.nccore.interfaces;

/**
 * The service spec describes a specific service
 * available on the neroconnect device. The service spec 
 * should be used to connect create a connection to the service
 * of interest.
 */
public class NCServiceSpec 
{
    /** URL to connect to this service.*/
    public String URL;
    
    /** Protocol to be used for the connection. */
    public String Protocol;
    
    /** ServiceType. */
    public ServiceType Type;
    
    /** enumeration of the possible  service types **/
    public enum ServiceType
    {
        Info,
        Registrar,
        DAV,
        Notification,
        Streaming,
        UnknownService
    }
    
    @Override
    public String toString()
    {
        // Type must be non-null because toString is called on it. A null Protocol or URL prints as
        // "null".
        return String.format("protocol: %s, type: %s, url: %s", this.Protocol, this.Type.toString(), this.URL);
    }
    
    

}
