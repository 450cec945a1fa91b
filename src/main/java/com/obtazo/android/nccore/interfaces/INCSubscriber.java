package com.obtazo.android.nccore.interfaces;

/**
 * Interface providing event subscription functionality between two remote devices
 */
public interface INCSubscriber 
{
    /**
     * Life cycle of a subscription, reported through OnSubscribeStateChanged together with a
     * SubscriberErrorCode.
     */
    public enum NCSubscribeState
    {
        initial,
        active,
        terminated;
    }
    
    /**
     * Enumeration describing possible subscriber errors
     */
    public enum SubscriberErrorCode
    {
        NO_ERROR,
        INVALID_REMOTEDEVICEID,
        SERVICE_UNAVAILABLE,
        SUBSCRIPTION_REJECTED,
        NETWORK_ERROR,
        INVALID_EVENTTYPE,
    }
    
    /**
     * The subcription callback invoked when a notification arrives
     */
    public interface INCEventCallback
    {
        void OnEventArrived(long subscriptionCode, String remoteDeviceId, String eventType, int sequenceId, String payload);

        void OnSubscribeStateChanged(long subscriptionCode, String remoteDeviceId,
                String eventType, NCSubscribeState state, SubscriberErrorCode error);
    }
    
    /**
     * 
     * @param remoteDeviceId
     * @param eventType
     * @param eventCallback
     * @return the subscription code
     */
    long Subscribe(String remoteDeviceId, String eventType, INCEventCallback eventCallback);
    
    /**
     * A subscription can be ended by the code that Subscribe returned.
     */
    void Unsubscribe(long subscriptionCode);
    

    /**
     * Or it can be ended by the same device id and event type pair that was passed to Subscribe.
     */
    void Unsubscribe(String remoteDeviceId, String eventType);
}
