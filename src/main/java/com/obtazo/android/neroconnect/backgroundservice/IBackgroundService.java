/*
 * Marshals calls to a background service's control and query methods across processes over Android
 * Binder. Callers turn a service IBinder into this interface with Stub.asInterface, which returns
 * the service object itself when it lives in the same process and otherwise wraps the binder in
 * Proxy. Each Proxy method writes the interface token and its arguments into a Parcel, sends them
 * under a fixed transaction code, then reads back an exception marker and any result. On the
 * service side Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * concrete method and writes the reply. Both sides depend on the same transaction numbers,
 * argument order and int encoding of booleans.
 */
package com.obtazo.android.neroconnect.backgroundservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Interface to the nero connect service. */
public interface IBackgroundService extends IInterface {
    /** Start the rest api daemon on an interface. */
    public void startRestServer(int interfaceMask) throws RemoteException;

    /** Stop the rest api daemon. */
    public void stopRestServer() throws RemoteException;

    /** Get the interfaces on which the rest api daemons is active. */
    public int getCurrentInterfaceMask() throws RemoteException;

    /** Get the rest api daemon status. */
    public int getRestServerStatus() throws RemoteException;

    /** Get whether the daemon is in the autostart usb mode. */
    public boolean isUsbAutostartMode() throws RemoteException;

    /** Get whether bluetooth is supported on this device. */
    public boolean isBluetoothSupported() throws RemoteException;

    /**
     * Sent with no arguments as transaction FIRST_CALL_TRANSACTION + 6. The stub writes the
     * boolean result as 1 or 0, and the proxy treats any nonzero int as true.
     */
    public boolean isWifiSupported() throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 7 with no arguments. The boolean crosses the process
     * boundary as an int, the same as every other boolean query in this interface.
     */
    public boolean isWifiAvailable() throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 8 with no arguments. The answer comes back as an int, with
     * nonzero meaning true.
     */
    public boolean isUsbSupported() throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 9 with no arguments. The boolean is encoded as an int in
     * the reply.
     */
    public boolean isUsbAvailable() throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 10 with no arguments. The boolean is carried as an int in
     * the reply.
     */
    public boolean isUsingSsdp() throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 11 with no arguments. The boolean is carried as an int in
     * the reply.
     */
    public boolean isScanningSsdp() throws RemoteException;

    /**
     * A void call sent as FIRST_CALL_TRANSACTION + 12. The reply carries only the exception
     * marker, so a remote caller still blocks until the service method returns.
     */
    public void abortSsdpScan() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 13. Neither side converts or checks
     * units, so the value means whatever the implementation returns.
     */
    public int getSsdpScanTimeout() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 14, with no conversion on either
     * side.
     */
    public int getWaitForNetworkTimeout() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 15, with no conversion on either
     * side.
     */
    public int getNetworkLostTimeout() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 16, with no conversion on either
     * side.
     */
    public int getSsdpScanTime() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 17, with no conversion on either
     * side.
     */
    public int getWaitForNetworkTime() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 18, with no conversion on either
     * side.
     */
    public int getNetworkLostTime() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 19. The method name is spelled this
     * way in the interface, the stub and the proxy, so all three must change together.
     */
    public int getServerIncativeTime() throws RemoteException;

    /**
     * Returned as one raw int under FIRST_CALL_TRANSACTION + 20. Its meaning is set entirely by
     * the implementation.
     */
    public int getLastServerFailureCode() throws RemoteException;

    /**
     * The mask travels as a single int that neither side inspects. The stub reads it back and
     * passes it straight to the implementation, which returns a boolean encoded as 1 or 0.
     */
    public boolean hasAvailableHardware(int interface_mask) throws RemoteException;

    /**
     * Takes the same single-int mask as the availability query and returns an int-encoded boolean
     * under FIRST_CALL_TRANSACTION + 22.
     */
    public boolean isHardwareEnabled(int interface_mask) throws RemoteException;

    /**
     * Writes two ints in a fixed order, the mask and then the flag as 1 or 0. The stub must read
     * them in that same order or the values would be swapped.
     */
    public void enableHardware(int interface_mask, boolean enable) throws RemoteException;

    /**
     * Sends the mask as one int under FIRST_CALL_TRANSACTION + 24. No result is returned beyond
     * the exception marker.
     */
    public void enableScan(int interface_mask) throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 25 with no arguments. The boolean comes back as an int.
     */
    public boolean isNeroConnectSupported() throws RemoteException;

    /**
     * Sent as FIRST_CALL_TRANSACTION + 26 with no arguments. The boolean comes back as an int.
     */
    public  boolean isNeroConnectEnabled() throws RemoteException;

    /** Ask the service to reconnect WiFi. */
    public void reconnectWiFi() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IBackgroundService {
        /**
         * Identifies the interface on the wire. It is used in four places: attachInterface
         * registers it, queryLocalInterface looks it up, the proxy writes it as the interface
         * token, and enforceInterface checks that token. Changing it on only one side makes every
         * call fail the token check.
         */
        private static final String DESCRIPTOR = "com.obtazo.android.neroconnect.backgroundservice.IBackgroundService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it. Without this step, same-process callers would be handed a Proxy
            // and every call would go through parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an IBackgroundService interface, generating a
         *  proxy if needed.
         * 
         *  @param obj binder to cast
         *  @return IBackgroundService interface if successful, null otherwise.
         */
        public static IBackgroundService asInterface(IBinder obj) {
            // Passing a null binder gives back null rather than a Proxy, so callers must check for
            // null before using the result.
            if ((obj == null)) {
                return null;
            }
            // For a binder owned by this process, queryLocalInterface returns the object attached
            // in the constructor. For a remote binder it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            // The instanceof test guards the cast in case something else is attached under the
            // same descriptor. When it passes, calls reach the implementation directly with no
            // Parcel work.
            if (((iin != null) && (iin instanceof IBackgroundService))) {
                return ((IBackgroundService)iin);
            }
            // A new Proxy is built on each call for a remote binder. Any Proxy for the same binder
            // sends to the same remote object.
            return new IBackgroundService.Stub.Proxy(obj);
        }

        /** Get the binder for the service. */
        @Override 
        public IBinder asBinder() {
            // A Stub is itself the Binder, so it returns itself. A Proxy returns the remote binder
            // it wraps instead.
            return this;
        }

        /**
         * Runs in the service process for each incoming call from a Proxy. Every case follows the
         * same order: check the interface token, read the arguments in the order the proxy wrote
         * them, call the implementation, write the no-exception marker, then write any result. The
         * marker must come before the result because the proxy calls readException before readInt.
         * Returning true tells Binder the code was handled.
         */
        @Override 
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Dispatches on the transaction number the proxy chose. The numbers are the constants
            // defined at the end of Stub.
            switch (code)
            {
            // The Binder framework sends this system code to ask an object for its interface name.
            // It is answered without any token check by writing DESCRIPTOR.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The first case that takes an argument. It shows the pattern that the
            // hasAvailableHardware, isHardwareEnabled, enableHardware and enableScan cases repeat.
            case TRANSACTION_startRestServer:
            {
                // enforceInterface throws if the incoming token differs from DESCRIPTOR. The call
                // is then rejected before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // The mask is read back exactly as the proxy wrote it, with no validation before
                // it is handed to the implementation.
                int interface_mask = data.readInt();
                this.startRestServer(interface_mask);
                // A void method still writes the no-exception marker, because the proxy's
                // readException expects one in every reply.
                reply.writeNoException();
                return true;
            }
            // Carries no arguments, so after the token check the handler only calls the
            // implementation and writes the marker.
            case TRANSACTION_stopRestServer:
            {
                data.enforceInterface(DESCRIPTOR);
                this.stopRestServer();
                reply.writeNoException();
                return true;
            }
            // Int results are written after the marker with no transformation. The proxy's readInt
            // returns the same value.
            case TRANSACTION_getCurrentInterfaceMask:
            {
                data.enforceInterface(DESCRIPTOR);
                int interfaces = this.getCurrentInterfaceMask();
                reply.writeNoException();
                // The result goes after writeNoException to match the proxy's read order of
                // readException and then readInt.
                reply.writeInt(interfaces);
                return true;
            }
            case TRANSACTION_getRestServerStatus:
            {
                data.enforceInterface(DESCRIPTOR);
                int status = this.getRestServerStatus();
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            // This and the following boolean cases encode the result as an int. For example, true
            // is written as 1 and read back on the proxy as 1 != 0, which is true.
            case Stub.TRANSACTION_isUsbAutostartMode:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isUsbAutostartMode();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isBluetoothSupported:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isBluetoothSupported();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isWifiSupported:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isWifiSupported();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isWifiAvailable:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isWifiAvailable();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isUsbSupported:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isUsbSupported();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isUsbAvailable:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isUsbAvailable();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isUsingSsdp:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isUsingSsdp();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            case Stub.TRANSACTION_isScanningSsdp:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean retval = this.isScanningSsdp();
                reply.writeNoException();
                reply.writeInt(((retval) ? (1) : (0)));
                return true;
            }
            // No result is written. The proxy for this call reads only the exception marker.
            case Stub.TRANSACTION_abortSsdpScan:
            {
                data.enforceInterface(DESCRIPTOR);
                this.abortSsdpScan();
                reply.writeNoException();
                return true;
            }
            // Each of the timeout and time getters from here to the failure-code case writes a
            // single int result after the marker.
            case Stub.TRANSACTION_getSsdpScanTimeout:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getSsdpScanTimeout();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getWaitForNetworkTimeout:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getWaitForNetworkTimeout();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getNetworkLostTimeout:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getNetworkLostTimeout();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getSsdpScanTime:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getSsdpScanTime();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getWaitForNetworkTime:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getWaitForNetworkTime();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getNetworkLostTime:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getNetworkLostTime();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getServerIncativeTime:
            {
                data.enforceInterface(DESCRIPTOR);
                int time = this.getServerIncativeTime();
                reply.writeNoException();
                reply.writeInt(time);
                return true;
            }
            case Stub.TRANSACTION_getLastServerFailureCode:
            {
                data.enforceInterface(DESCRIPTOR);
                int failureCode = this.getLastServerFailureCode();
                reply.writeNoException();
                reply.writeInt(failureCode);
                return true;
            }
            // The mask argument is read after the token check and before the call, matching the
            // proxy, which writes the token and then the int.
            case Stub.TRANSACTION_hasAvailableHardware:
            {
                data.enforceInterface(DESCRIPTOR);
                int interface_mask = data.readInt();
                boolean result = this.hasAvailableHardware(interface_mask);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case Stub.TRANSACTION_isHardwareEnabled:
            {
                data.enforceInterface(DESCRIPTOR);
                int interface_mask = data.readInt();
                boolean result = this.isHardwareEnabled(interface_mask);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // Reads two ints in the order the proxy wrote them: the mask first, then the flag.
            case Stub.TRANSACTION_enableHardware:
            {
                data.enforceInterface(DESCRIPTOR);
                int interface_mask = data.readInt();
                // Any nonzero int becomes true, mirroring the proxy, which writes 1 for true and 0
                // for false.
                boolean enable = (data.readInt() != 0);
                this.enableHardware(interface_mask, enable);
                reply.writeNoException();
                return true;
            }
            case Stub.TRANSACTION_enableScan:
            {
                data.enforceInterface(DESCRIPTOR);
                int interface_mask = data.readInt();
                this.enableScan(interface_mask);
                reply.writeNoException();
                return true;
            }
            // Takes no arguments. The result is the same 1-or-0 boolean encoding used by the other
            // queries.
            case Stub.TRANSACTION_isNeroConnectSupported:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isNeroConnectSupported();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case Stub.TRANSACTION_isNeroConnectEnabled:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isNeroConnectEnabled();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // The last code in the table, FIRST_CALL_TRANSACTION + 27. Any new method needs both a
            // new constant and a new case here.
            case Stub.TRANSACTION_reconnectWiFi:
            {
                data.enforceInterface(DESCRIPTOR);
                this.reconnectWiFi();
                reply.writeNoException();
                return true;
            }
            }
            // Codes not listed above, including unknown ones, fall through to Binder's default
            // handling. For codes Binder does not recognise it returns false.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackgroundService {
            /**
             * The remote binder that every transaction goes through. It is set once by the
             * constructor and never replaced.
             */
            private IBinder mRemote;

            /**
             * Only asInterface constructs a Proxy, and it does so only after finding no local
             * implementation for the binder.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override 
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object, so passing the result
                // to asInterface again produces an equivalent Proxy.
                return mRemote;
            }

            /**
             * Returns DESCRIPTOR locally without any transaction. It is not part of
             * IBackgroundService and is reached only through a Proxy reference.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The template for every proxy method. It obtains pooled Parcels, writes the token and
             * then the arguments, and calls transact with flags 0 so the call blocks for a reply.
             * It then calls readException, which rethrows an exception reported by the service,
             * before reading any result.
             */
            @Override
            public void startRestServer(int interface_mask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to be written first because the stub's enforceInterface reads
                    // it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(interface_mask);
                    // transact can throw RemoteException, for example when the service process has
                    // died. The finally block still recycles both Parcels in that case.
                    mRemote.transact(Stub.TRANSACTION_startRestServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool on every path. Neither
                    // Parcel may be used after this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopRestServer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopRestServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int getters follow one shape: write the token, transact, read the exception marker
             * and then read one int.
             */
            @Override
            public int getCurrentInterfaceMask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // This placeholder is overwritten by readInt whenever the try block finishes
                // normally. If any step throws, the exception propagates and the return is never
                // reached.
                int result = -1;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentInterfaceMask, _data, _reply, 0);
                    _reply.readException();
                    // Reads the single int the stub wrote after the no-exception marker.
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getRestServerStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRestServerStatus, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * Boolean queries use the same shape as the int getters but decode the int as
             * not-equal-to-zero.
             */
            @Override
            public boolean isUsbAutostartMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isUsbAutostartMode, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the stub's 1-or-0 encoding. Any nonzero value counts as true.
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isBluetoothSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isBluetoothSupported, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isWifiSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isWifiSupported, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isWifiAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isWifiAvailable, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isUsbSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isUsbSupported, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isUsbAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isUsbAvailable, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isUsingSsdp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isUsingSsdp, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isScanningSsdp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isScanningSsdp, _data, _reply, 0);
                    _reply.readException();
                    result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            /**
             * A void call. Even so, readException is still called so that a failure in the service
             * surfaces here as an exception.
             */
            @Override
            public void abortSsdpScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_abortSsdpScan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }                
            }

            /**
             * The placeholder of -1 is returned only through readInt's value on a normal path. On
             * failure the method throws instead.
             */
            @Override
            public int getSsdpScanTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSsdpScanTimeout, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getWaitForNetworkTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWaitForNetworkTimeout, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getNetworkLostTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNetworkLostTimeout, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getSsdpScanTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSsdpScanTime, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getWaitForNetworkTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWaitForNetworkTime, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getNetworkLostTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNetworkLostTime, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getServerIncativeTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServerIncativeTime, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getLastServerFailureCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLastServerFailureCode, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
            
            /**
             * The mask is written after the token and before the transact, matching the order in
             * which the stub's case reads it.
             */
            @Override
            public boolean hasAvailableHardware(int interface_mask) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(interface_mask);
                    
                    mRemote.transact(TRANSACTION_hasAvailableHardware, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                
                return result;
            }
                        
            @Override
            public boolean isHardwareEnabled(int interface_mask) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(interface_mask);
                    
                    mRemote.transact(TRANSACTION_isHardwareEnabled, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                
                return result;
            }
            
            /**
             * Argument order matters here: the mask is written first and the flag second, and the
             * stub reads them in that same order.
             */
            @Override
            public void enableHardware(int interface_mask, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(interface_mask);
                    // The boolean is sent as 1 or 0, and the stub decodes it with != 0.
                    data.writeInt(enable ? 1: 0);
                    
                    mRemote.transact(TRANSACTION_enableHardware, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the mask and expects no result, so only the exception marker is read.
             */
            @Override
            public void enableScan(int interface_mask) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(interface_mask);
                    
                    mRemote.transact(TRANSACTION_enableScan, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            /**
             * Takes no arguments. The reply is the exception marker followed by a 1-or-0 int.
             */
            @Override
            public boolean isNeroConnectSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    
                    mRemote.transact(TRANSACTION_isNeroConnectSupported, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                
                return result;
            }
            
            @Override
            public boolean isNeroConnectEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    
                    mRemote.transact(TRANSACTION_isNeroConnectEnabled, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                
                return result;
            }

            /**
             * Sends only the token. The blocking transact returns once the service-side method has
             * finished and written its marker.
             */
            @Override
            public void reconnectWiFi() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reconnectWiFi, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Transaction numbers are consecutive offsets from FIRST_CALL_TRANSACTION, so this first
         * one is FIRST_CALL_TRANSACTION + 0. Proxy and Stub look up the same constants, and the
         * processes on both ends must agree on them. Renumbering an existing entry would route
         * remote calls to the wrong method, so new methods should take the next free offset.
         */
        static final int TRANSACTION_startRestServer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopRestServer = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCurrentInterfaceMask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getRestServerStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isUsbAutostartMode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isBluetoothSupported = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isWifiSupported = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isWifiAvailable = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isUsbSupported = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isUsbAvailable = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isUsingSsdp = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isScanningSsdp = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_abortSsdpScan = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getSsdpScanTimeout = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getWaitForNetworkTimeout = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getNetworkLostTimeout = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getSsdpScanTime = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getWaitForNetworkTime = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getNetworkLostTime = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getServerIncativeTime = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getLastServerFailureCode = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_hasAvailableHardware = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_isHardwareEnabled = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_enableHardware = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_enableScan = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isNeroConnectSupported = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_isNeroConnectEnabled = IBinder.FIRST_CALL_TRANSACTION + 26;
        /**
         * The highest offset in use is 27. The next method added would take FIRST_CALL_TRANSACTION
         * + 28, together with a matching case in onTransact and a matching Proxy method.
         */
        static final int TRANSACTION_reconnectWiFi = IBinder.FIRST_CALL_TRANSACTION + 27;
    }
}
