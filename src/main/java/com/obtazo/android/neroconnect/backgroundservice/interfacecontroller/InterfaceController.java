/*
 * Keeps a registry of per-interface controllers keyed by interface type and applies operations to
 * a bitmask of those types. Master owns the map and gives each controller the shared state-change
 * listener when it is registered. For most mask operations it walks bits 1, 2, 4, 8 and 16 and
 * calls the controller registered under each set bit, skipping bits that have none. It folds the
 * answers back into a bitmask of the bits that succeeded, a single boolean, or one summarized
 * InterfaceStatus. Controllers must be added before a mask can reach them, and a lock taken
 * through lockInterfaces stays held until one of the unlock paths or onCleanup releases it.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import android.util.Log;

import java.util.HashMap;

public interface InterfaceController {

    /**
     * Each type is a single bit, so types can be OR-ed into a mask. The Master loops stop after
     * 0x10 because the next doubling, 32, is not below INTERFACE_MASKALL.
     */
    public static final int INTERFACE_USBACCESSORY = 0x10; // 16  - 0001 0000
    public static final int INTERFACE_NEROCONNECT = 0x08; // 8  - 0000 1000
    public static final int INTERFACE_BLUETOOTH = 0x04; //  4  - 0000 0100
    public static final int INTERFACE_WIFI =      0x02; //  2  - 0000 0010
    public static final int INTERFACE_USB = 	  0x01; //  1  - 0000 0001

    /**
     * Union of all five bits, 31. Master uses it as the loop bound, and getName treats any value
     * above it as undefined.
     */
    public static final int INTERFACE_MASKALL = INTERFACE_USB | INTERFACE_WIFI | INTERFACE_BLUETOOTH | INTERFACE_NEROCONNECT | INTERFACE_USBACCESSORY; // 31 - 0001 1111

    /**
     * Receives state changes for the interface bit given in from. Every registered controller gets
     * this same instance. Master itself calls it with force set to true when an interface refuses
     * to enable.
     */
    public interface OnStateChangeListener {
        void onStateChange(int from, InterfaceStatus state, boolean force);
    }

    /**
     * Holds the map from interface type to controller plus the one listener shared with all of
     * them. A key is normally a single bit, but add accepts any int.
     */
    public class Master {
        private static final String LOG_TAG = InterfaceController.class.getSimpleName();

        /**
         * Keys are the interface types exactly as passed to add. The mask walks only ever look up
         * single-bit keys.
         */
        private final HashMap<Integer, InterfaceController> mController;
        private final OnStateChangeListener mOnChangedListener;

        public Master(final OnStateChangeListener onChangedListener) {
            mOnChangedListener = onChangedListener;
            mController = new HashMap<Integer, InterfaceController>();
        }

        /**
         * Releases every lock first, then releases each controller's lock again and cleans it up
         * before emptying the map, so no controller is still locked once the Master drops it.
         */
        public synchronized void onCleanup(){
            unlockInterfaces();
            for(int key : mController.keySet()){
                InterfaceController controller = mController.get(key);
                if(controller != null){
                    controller.releaseHardwareLock();
                    controller.onCleanup();
                }
            }
            mController.clear();
        }

        /**
         * A duplicate type is refused: the existing controller stays, the newcomer gets onCleanup,
         * and the method returns false. Only an accepted controller receives the listener.
         */
        public synchronized boolean add(int interfaceType, InterfaceController controller){
            boolean success = true;
            if(mController.containsKey(interfaceType)){
                Log.w(LOG_TAG, "Controller it trying to register for registered interface type " + interfaceType + " - refused.");
                controller.onCleanup();
                success = false;
            }else{
                mController.put(interfaceType, controller);
                controller.setListener(mOnChangedListener);
            }
            return success;
        }

        /**
         * Cleans up and drops the controller under this exact key. An unknown type does nothing.
         */
        public synchronized void remove(int interfaceType){
            InterfaceController controller = mController.get(interfaceType);
            if(controller != null){
                controller.onCleanup();
                mController.remove(interfaceType);
            }
        }

        /**
         * Builds a display name. A value above 31 gives "Undefined[n]", 0 gives "---", and an
         * exact registered key gives that controller's name. Otherwise each set bit is named by
         * its controller or by its number, each followed by a comma. Example: 5 with only USB
         * registered, named "usb", gives "[usb,4,]".
         */
        public String getName(int controller){
            String result;
            if(controller > INTERFACE_MASKALL){
                result = "Undefined[" + controller + "]";
            }else if(controller == 0){
                result = "---";
            }else{
                InterfaceController c = mController.get(controller);
                if(c != null){
                    result = c.getName();
                }else{
                    StringBuffer sb = new StringBuffer("[");
                    int i = 1;
                    while(i < INTERFACE_MASKALL){
                        if((controller & i) != 0){
                            InterfaceController cc = mController.get(i);
                            String name;
                            if(cc != null){
                                name = cc.getName();
                            }else{
                                name = ("" + i);
                            }
                            sb.append(name).append(",");
                        }
                        i = i*2;
                    }
                    sb.append("]");
                    result = sb.toString();
                }
            }
            return result;
        }

        /**
         * Get summarized {@link InterfaceStatus} of passed interfaces.
         */
        public synchronized InterfaceStatus getStatus(int mask){
            Log.d(LOG_TAG, "Get status...");
            // Starts from STATE_UNKNOWN with no address, so a mask with no registered controllers
            // returns this default unchanged.
            InterfaceStatus summarizedStatus = InterfaceStatus.getDefaultStatus();
            {
                // count is the number of set bits in the mask, not the number of registered
                // controllers, and it alone decides whether an address is kept.
                int count = 0;
                {
                    int  i = 1;
                    while(i < INTERFACE_MASKALL){
                        if((mask & i) != 0){
                            count++;
                        }
                        i = i*2;
                    }
                }
                int i = 1;
                while(i < INTERFACE_MASKALL){
                    if((mask & i) != 0){
                        InterfaceController controller = mController.get(i);
                        if(controller != null){
                            InterfaceStatus status = controller.getStatus();
                            Log.v(LOG_TAG, controller.getName() + " status: " + status.mState);
                            // States are ordered, so the summary keeps the highest one. For
                            // example, Wi-Fi at AVAILABLE (4) and Bluetooth at UNAVAILABLE (1)
                            // summarize to 4.
                            if(status.mState > summarizedStatus.mState){
                                summarizedStatus.mState = status.mState;
                            }
                            // An address is kept only for a single-bit mask. With mask 0x06 the
                            // count is 2, so the address stays null even if only one of the two
                            // bits has a controller.
                            if(count == 1){
                                summarizedStatus.mAddress = status.mAddress;
                            }else{
                                summarizedStatus.mAddress = null;
                            }
                        }
                    }
                    i = i*2;
                }
            }
            return summarizedStatus;
        }

        /**
         * Looks up interfaceId as an exact key, so a combined mask returns the default status
         * unless a controller was registered under that value.
         */
        public synchronized InterfaceStatus getInterfaceStatus(int interfaceId){
            InterfaceStatus status;
            InterfaceController controller = mController.get(interfaceId);
            if(controller != null){
                status = controller.getStatus();
            }else{
                status = InterfaceStatus.getDefaultStatus();
            }
            return status;
        }

        /**
         * Enable passed interfaces.
         */
        public int enableInterfaces(int mask){
            Log.d(LOG_TAG, "Enable interfaces " + mask);
            // Sets the bit for each registered interface whose enableInterface returned true.
            // Unregistered bits stay clear and raise no event.
            int result = 0;
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        boolean res = ic.enableInterface();
                        Log.v(LOG_TAG, "Enable interface " + ic.getName() + ": " + ((res) ? "true" : "false (disabled)"));
                        if(res){
                            result |= i;
                        }else{
                            // A refusal is pushed to the listener at once as UNAVAILABLE with
                            // force set to true. The caller therefore learns of it through the
                            // callback as well as through the missing bit.
                            mOnChangedListener.onStateChange(i, new InterfaceStatus(InterfaceStatus.STATE_UNAVAILABLE, null), true);
                        }
                    }
                }
                i = i*2;
            }
            return result;
        }

        /**
         * Disable passed interfaces.
         */
        public synchronized void disableInterfaces(int mask){
            Log.d(LOG_TAG, "Enable interfaces " + mask);
            // Any outcome of disableInterface is ignored, and unregistered bits are skipped.
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        Log.v(LOG_TAG, "Disable interface " + ic.getName() + " .");
                        ic.disableInterface();
                    }
                }
                i = i*2;
            }
        }

        /**
         * Check if passed interfaces are enabled.
         */
        public int getEnabledInterfaces(int mask){
            Log.d(LOG_TAG, "Get enabled interfaces " + mask);
            // Bitmask of the registered interfaces in the mask that report isEnabled. It is 0 when
            // none do or when the mask is 0.
            int result = 0;
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        boolean res = ic.isEnabled();
                        Log.v(LOG_TAG, "Interface " + ic.getName() + " is " + ((res) ? "en" : "dis") + "abled.");
                        if(res){
                            result |= i;
                        }
                    }
                }
                i = i*2;
            }
            return result;
        }

        public boolean isHardwareAvailable(int mask){
            // True if at least one registered interface in the mask has hardware. Every set bit is
            // still queried, so each answer is logged.
            boolean result = false;
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        boolean res = ic.isHardwareAvailable();
                        if(res){
                            result = true;
                        }
                        Log.v(LOG_TAG, "Is hardware available? - " + ic.getName() + ": "+ res);
                    }
                }
                i = i*2;
            }
            return result;
        }

        public int enableInterfaceHardware(int mask){
            int result = 0;
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        boolean res = false;
                        // Hardware is touched only when the controller allows it. Otherwise the
                        // bit stays clear in the result, just as if enabling had failed.
                        if(ic.canEnableHardware()){
                            res = ic.enableHardware();
                            Log.v(LOG_TAG, "Enable hardware " + ic.getName() + ": " + res);
                        }else{
                            Log.d(LOG_TAG, "Can't enable " + ic.getName() + " hardware.");
                        }
                        if(res){
                            result |= i;
                        }
                    }
                }
                i = i*2;
            }
            return result;
        }

        public void disableInterfaceHardware(int mask){
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        // The same canEnableHardware check guards disabling, so a controller that
                        // cannot enable its hardware is never asked to disable it.
                        if(ic.canEnableHardware()){
                            Log.v(LOG_TAG, "Disable " + ic.getName() + " hardware.");
                            ic.disableHardware();
                        }else{
                            Log.d(LOG_TAG, "Can't disable " + ic.getName() + " hardware.");
                        }
                    }
                }
                i = i*2;
            }
        }

        public boolean isHardwareEnabled(int mask){
            boolean result = false;
            // Unlike the bit walks, this goes over the registered keys. Any key sharing a bit with
            // the mask counts, including a key that is itself a combined mask.
            for(int key : mController.keySet()){
                InterfaceController ic = mController.get(key);
                if(ic != null && (mask & key) != 0){
                    boolean res = ic.isHardwareEnabled();
                    if(res){
                        result = true;
                    }
                    Log.v(LOG_TAG, ic.getName() + " hardware " + ((res)? "en" : "dis") + "abled.");
                }
            }
            return result;
        }

        /**
         * Activate lock and protect passed interfaces until release.
         */
        public synchronized void lockInterfaces(int mask){
            Log.d(LOG_TAG, "Lock interfaces " + mask);
            // Each lock taken here is released by unlockInterfaces with the same bits, by
            // unlockInterfaces() or by onCleanup.
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ifController = mController.get(i);
                    if(ifController != null){
                        Log.v(LOG_TAG, "Get " + ifController.getName() + " lock.");
                        ifController.getHardwareLock();
                    }
                }
                i = i*2;
            }
        }

        /**
         * Deactivate lock and allow passed interfaces operation again.
         */
        public synchronized void unlockInterfaces(int mask){
            Log.d(LOG_TAG, "Unlock interfaces " + mask);
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ifController = mController.get(i);
                    if(ifController != null){
                        Log.v(LOG_TAG, "Release " + ifController.getName() + " lock.");
                        ifController.releaseHardwareLock();
                    }
                }
                i = i*2;
            }
        }

        /**
         * Deactivate lock and allow all interfaces operation again.
         */
        public synchronized void unlockInterfaces(){
            Log.d(LOG_TAG, "Enable all interfaces");
            // Goes over every registered key rather than a mask, releasing each lock whether or
            // not it was taken.
            for(int key : mController.keySet()){
                InterfaceController ifController = mController.get(key);
                Log.v(LOG_TAG, "Get " + ifController.getName() + " lock.");
                ifController.releaseHardwareLock();
            }
        }

        /**
         * Trigger scan on passed interfaces.
         */
        public synchronized void triggerScan(int interfacesToScan){
            // Scans run on each registered interface in the mask. Unregistered bits are ignored
            // without any log entry.
            int i = 1;
            while(i < INTERFACE_MASKALL){
                if((interfacesToScan & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        Log.v(LOG_TAG, "Trigger scan on " + ic.getName() + ".");
                        ic.triggerScan();
                    }
                }
                i = i * 2;
            }
        }

        public synchronized int isSupported(int mask){
            int result = 0;
            int i = 1;
            while(i < InterfaceController.INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        if(ic.isSupported()){
                            // Adding the bit equals OR-ing it, since each bit is visited once. The
                            // log line reads the bit back out of the result to report the answer.
                            result += i;
                        }
                        Log.v(LOG_TAG, "Is " + ic.getName() + " supported? " + ((result & i) != 0));
                    }
                }
                i = i*2;
            }
            return result;
        }

        public synchronized int requiresSsdp(int mask){
            int result = 0;
            int i = 1;
            while(i < InterfaceController.INTERFACE_MASKALL){
                if((mask & i) != 0){
                    InterfaceController ic = mController.get(i);
                    if(ic != null){
                        if(ic.requiresSsdp()){
                            // As in isSupported, the result is the bitmask of registered
                            // interfaces in the mask whose controller requires SSDP.
                            result += i;
                        }
                        Log.v(LOG_TAG, "Does " + ic.getName() + " require SSDP? " + ((result & i) != 0));
                    }
                }
                i = i*2;
            }
            return result;
        }

        public void notifyUsbChanged(final boolean connected){
            Log.d(LOG_TAG, "Notify all interface contollers that USB changed. (connected: " + connected + ")");
            // Sent to every registered controller regardless of any mask, and no answer is
            // collected.
            for(int key : mController.keySet()){
                InterfaceController ic = mController.get(key);
                if(ic != null){
                    ic.notifyUsbChanged(connected);
                }
            }
        }

        public void notifyWifiEnabledChanged(boolean mReceivedWifiEnabled) {
            Log.d(LOG_TAG, "Notify all interface contollers that Wifi enabled state changed. (enabled: " + mReceivedWifiEnabled + ")");
            // The same broadcast as notifyUsbChanged, here for the Wi-Fi enabled state.
            for(int key : mController.keySet()){
                InterfaceController ic = mController.get(key);
                if(ic != null){
                    ic.notifyWiFiChanged(mReceivedWifiEnabled);
                }
            }
        }

    }

    /**
     * Should be called by {@link com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.InterfaceController.Master} during cleanup procedure.
     */
    public void onCleanup();

    /**
     * Set state change event listener.
     * @param listener Listener to set.
     */
    public void setListener(OnStateChangeListener listener);

    public InterfaceStatus getStatus();

    /**
     * Master treats false as a refusal and reports the interface as STATE_UNAVAILABLE.
     */
    public boolean enableInterface();
    public void disableInterface();
    public boolean isEnabled();

    public boolean isHardwareAvailable();
    /**
     * Master calls enableHardware and disableHardware only when this returns true.
     */
    public boolean canEnableHardware();
    public boolean enableHardware();
    public void disableHardware();
    public boolean isHardwareEnabled();

    /**
     * Taken by Master.lockInterfaces and released by the unlock methods or by Master.onCleanup.
     */
    public void getHardwareLock();
    public void releaseHardwareLock();

    /**
     * Used in every Master log line and by Master.getName.
     */
    public String getName();

    public void triggerScan();

    public boolean isSupported();

    public boolean requiresSsdp();

    public void notifyWiFiChanged(boolean mReceivedWifiEnabled);
    public void notifyUsbChanged(boolean connected);
}
