package com.obtazo.android.nccore;

/**
 * Tunnel data and control info related struct.
 */
public class TunnelProtocolFrame
{
    /** Service type of the frame. */
    public byte serviceType; 
    
    /** Command type of the frame. */
    public byte commandType; 
    
    /** Id of the tunnel channel. */
    public long channelId; 
    
    /** Payload data of the tunnel.*/
    public byte[] payload;
    
    /** Size of payload data. */
    public int payloadSize;

    /**
     * Keeps pl by reference. A null payload is allowed; an array over 65535 bytes throws
     * IllegalArgumentException. length is stored as given and not checked against pl.length.
     */
    public TunnelProtocolFrame(byte st,byte ct,long cid,byte[] pl, int length)  
    {
        serviceType = st;
        commandType = ct;
        channelId = cid;
        payload = pl;
        payloadSize=length;
        
        if (pl!=null&&pl.length>65535)
        {
            throw new IllegalArgumentException("The buffer-size is greater than maximal size of the packet.");
        }   
    }
}
