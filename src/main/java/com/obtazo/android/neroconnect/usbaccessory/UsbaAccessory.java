/*
 * Wraps an accessory instance held only as an Object and reads its serial by reflection. It uses
 * the method cache inherited from ReflectingClass, so the accessory type is never named at compile
 * time.
 */
package com.obtazo.android.neroconnect.usbaccessory;

import java.lang.reflect.Method;

public class UsbaAccessory extends ReflectingClass {
    static final String UsbAccessoryClassName = "android.hardware.usb.UsbAccessory";
	
	// the real object. use java.lang.Object in place of android.hardware.usb.UsbAccessory.
	private Object mUsbAccessory = null;
	
	/**
	 * construct a wrapper. use java.lang.Object in place of android.hardware.usb.UsbAccessory.
	 * @param usbAccessory
	 */
	public UsbaAccessory(Object usbAccessory) {
		super(UsbAccessoryClassName);
		mUsbAccessory = usbAccessory;
	}

    /**
     * Returns null if there is no wrapped object, if the lookup or invoke fails, or if the result
     * is not a String.
     */
    public String getSerial()
    {
        String returnValues = null;
        if(mUsbAccessory!=null)
        {
            try
            {
                Method getSerialMethod = getMethod("getSerial");
                if(getSerialMethod!=null)
                {
                    Object serialObject = getSerialMethod.invoke(mUsbAccessory);
                    if(serialObject!=null && serialObject instanceof String)
                    {
                        returnValues = serialObject.toString();
                    }
                }
            }catch (Exception ignore){}

        }
        return returnValues;
    }

    /**
     * Hands back the raw accessory object for code that needs the real instance.
     */
    protected Object getWrappedInstance()
 	{
 		return mUsbAccessory;
 	}
	
	
}
