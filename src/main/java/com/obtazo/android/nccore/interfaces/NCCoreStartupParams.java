package com.obtazo.android.nccore.interfaces;

/**
 * Create instance of this class with all required parameters to create the core.
 */
public class NCCoreStartupParams 
{
    /** device id*/
    public String DeviceID;
    
    /** device name*/
    public String DeviceName;
    
    /** device type*/
    public NCDeviceSpec.DeviceType DeviceType;

    /** registrar hosts*/
    public RegistrarHost Registrars[];

    /** listening port that the NC core should use*/
    public int ListeningPort;

    /** should listening port be opened*/
    public boolean OpenListeningPort = false;
    
    /** Account name to be used with the master registration*/
    public String Accountname;
    
    /** Provider reference object to receive account credentials from*/ 
    public ICredentialsProvider CredentialsProvider;
    
    /** Array of the predefined services*/
    public NCServiceSpec.ServiceType PredefinedServices[];
    
    /** should the device state be online*/
    public boolean OnlineState;
    
    /** enable broadcast based local subnet discovery*/
    public boolean EnableBroadcastDiscovery = false;
    
    /**
     * Class to hold registrar host ip and port
     */
    public class RegistrarHost
    {
        /**
         * Leaves Hostname null and Port 0.
         */
        public RegistrarHost(){}
        
        /**
         * RegistrarHost is an inner, non-static class, so it needs an enclosing instance:
         * params.new RegistrarHost(host, port). It cannot be created from a static context without
         * one.
         */
        public RegistrarHost(String host, int port)
        {
            Hostname = host;
            Port = port;
        }
        
        /** Registrar's host (IP address or name).*/
        public String Hostname;
        
        /** Registrar port*/
        public int Port;
    }

}
