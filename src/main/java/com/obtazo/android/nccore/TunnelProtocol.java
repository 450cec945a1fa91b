package com.obtazo.android.nccore;

/**
 * Defines the values required by NeroCloud's service tunnel protocol 
 */
public class TunnelProtocol {
    /**
     * Service types are written as a frame's first byte, and command values as its second.
     */
    public final static byte ServiceType_INITIALISATION = 1;
    public final static byte ServiceType_PROXYTUNNELING = 2;
    
    public final static byte Command_UNKNOWN = 0;
    public final static byte Command_OPEN = 2;
    public final static byte Command_MSG = 3;
    public final static byte Command_CLOSE = 4;
}
