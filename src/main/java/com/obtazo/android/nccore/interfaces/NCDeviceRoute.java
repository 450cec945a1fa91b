package com.obtazo.android.nccore.interfaces;

/**
 * The device routes specify one hop of communication
 * route (in case of multi hop). The HopCount specified,
 * how far away the target is located.
 */ 
public class NCDeviceRoute 
{
    /** Full URI to the peer neroconnect node. The network address and protocol can be extracted*/
    public String Uri;
    
    /** Indicator, how far away the target is located. 1 means target is directly connected.*/
    public int HopCount;
}
