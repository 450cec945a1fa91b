/*
 * Gives access to the platform USB accessory manager purely through reflection, so no USB class is
 * referenced directly. getInstance obtains the manager object once and keeps it in mUsbManager.
 * Each instance method then looks up the same-named platform method and invokes it on that object,
 * unwrapping UsbaAccessory arguments with getWrappedInstance and wrapping returned accessories in
 * UsbaAccessory. Failures are swallowed and surface only as null, false or no effect, so callers
 * must check results.
 */
package com.obtazo.android.neroconnect.usbaccessory;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.lang.reflect.Method;

public class UsbaManager extends ReflectingClass {

	public static final String ACTION_USB_ACCESSORY_ATTACHED = "android.hardware.usb.action.USB_ACCESSORY_ATTACHED";

	public static final String ACTION_USB_ACCESSORY_DETACHED = "android.hardware.usb.action.USB_ACCESSORY_DETACHED";

	public static final String EXTRA_PERMISSION_GRANTED = "permission";
    
	public static final String USB_SERVICE = "usb";
	
    static final String UsbManagerClassName = "android.hardware.usb.UsbManager";

    static final String LOGGING_TAG = "UsbaManager";

    /**
     * Platform manager that every instance method invokes on; when it is null those methods skip
     * the call and return null, false or nothing.
     */
    private Object mUsbManager = null;
    
    /**
     * Returns null when neither lookup yields a manager; exceptions from either route are only
     * logged, never thrown.
     */
    public static UsbaManager getInstance(Context ctx)
    {
    	Object usbManager = null;
    	
		try
		{
	    	usbManager = ctx.getSystemService(USB_SERVICE);
		}
		catch(Exception e)
		{
			Log.w(LOGGING_TAG, e.getMessage());
		}
		
		// Second route: the static getInstance(Context) on the platform class, tried only when
		// getSystemService gave nothing or threw.
		if(usbManager == null)
		{
			try
			{
				Class<?> usbManagerClass = Class.forName(UsbManagerClassName);
				if(usbManagerClass != null)
				{
					Method m = usbManagerClass.getMethod("getInstance", Context.class);
					if(m != null)
					{
						usbManager = m.invoke(null, ctx);
					}
				}
			}
			catch(Exception e)
			{
				Log.w(LOGGING_TAG, e.getMessage());
			}
		}
		
		if(usbManager != null)
		{
			return new UsbaManager(usbManager);
		}
		else
		{
			return null;
		}
    }

    UsbaManager(Object usbManager)
    {
    	super(UsbManagerClassName);
    	mUsbManager = usbManager;
    }

    /**
     * Returns null, not an empty array, when the manager is missing, the call fails or the result
     * is not an array; otherwise each platform accessory is wrapped in order, e.g. two attached
     * accessories give an array of length 2.
     */
    public UsbaAccessory[] getAccessoryList()
    {
    	UsbaAccessory[] accessorys = null;
    	
    	if(mUsbManager != null)
    	{
    		try
    		{
    			Class<?> usbManagerClass = getClassInstance(UsbManagerClassName);
    			Method m = usbManagerClass.getMethod("getAccessoryList");
    			if(m != null)
    			{
    				Object result = m.invoke(mUsbManager);
    				if(result != null && result instanceof Object[])
    				{
    					Object[] results = (Object[]) result;
    					accessorys = new UsbaAccessory[results.length];
    					
						int index = 0;
						for(Object res : results)
						{
							accessorys[index++] = new UsbaAccessory(res);
						}
    				}
    			}
    		}
    		catch(Exception e)
    		{   			
    		}
    	}
    	
    	return accessorys;
    }
    
    /**
     * A null accessory makes getWrappedInstance throw inside the try, so the result is false
     * rather than an exception; any reflective failure also yields false.
     */
    public boolean hasPermission(UsbaAccessory accessory)
    {
    	boolean permitted = false;
    	
    	if(mUsbManager != null)
    	{
    		try
    		{
    			Class<?> usbAccessoryClass = getClassInstance("android.hardware.usb.UsbAccessory");
    			Class<?> usbManagerClass = getClassInstance(UsbManagerClassName);
    			Method m = usbManagerClass.getMethod("hasPermission", usbAccessoryClass);
    			if(m != null)
    			{
    				Object result = m.invoke(mUsbManager, accessory.getWrappedInstance());
    				if(result != null && result instanceof Boolean)
    				{
    					permitted = (Boolean)result;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    		}
    	}
    	
    	return permitted;
    }
    
    /**
     * The outcome is not returned here; the platform reports it later through pi, and a failed
     * invocation is silently ignored.
     */
    public void requestPermission(UsbaAccessory accessory, PendingIntent pi)
    {
    	if(mUsbManager != null)
    	{
    		try
    		{
    			Class<?> usbAccessoryClass = getClassInstance("android.hardware.usb.UsbAccessory");
    			Class<?> usbManagerClass = getClassInstance(UsbManagerClassName);
    			Method m = usbManagerClass.getMethod("requestPermission", usbAccessoryClass, PendingIntent.class);
    			if(m != null)
    			{
    				m.invoke(mUsbManager, accessory.getWrappedInstance(), pi);
    			}
    		}
    		catch(Exception e)
    		{
    		}
    	}
    }
    
    /**
     * Returns null when the call fails or yields no descriptor; a non-null descriptor is the
     * caller's to close once the accessory connection is finished.
     */
    public ParcelFileDescriptor openAccessory(UsbaAccessory accessory)
    {
    	ParcelFileDescriptor descriptor = null;
    	
    	if(mUsbManager != null)
    	{
    		try
    		{
    			Class<?> usbAccessoryClass = getClassInstance("android.hardware.usb.UsbAccessory");
    			Class<?> usbManagerClass = getClassInstance(UsbManagerClassName);
    			Method m = usbManagerClass.getMethod("openAccessory", usbAccessoryClass);
    			if(m != null)
    			{
    				Object result = m.invoke(mUsbManager, accessory.getWrappedInstance());
    				if(result != null && result instanceof ParcelFileDescriptor)
    				{
    					descriptor = (ParcelFileDescriptor)result;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    		}
    	}
    	
    	return descriptor;
    }
    
    /**
     * Static, so it works without a manager instance; the reflective platform lookup is tried
     * first and the intent extra is only a fallback.
     */
    public static UsbaAccessory getAccessory(Intent intent)
    {
    	UsbaAccessory accessory = null;
    	
    	try
    	{
			Class<?> usbManagerClass = getClassInstance("android.hardware.usb.UsbManager");
			if(usbManagerClass != null)
			{
				Method m = usbManagerClass.getMethod("getAccessory", Intent.class);
				if(m != null)
				{
					// static method: no receiver, the intent is the argument
					Object result = m.invoke(null, intent);
					if(result != null)
					{
						accessory = new UsbaAccessory(result);
					}
				}
			}
    	}
    	catch(Exception e)
    	{    		
    	}
    	
    	// Reached when the reflective lookup is unavailable or returned nothing; a null intent
    	// leaves the result null.
    	if(accessory == null && intent != null)
    	{
    		// platform USB stack delivers the accessory as an intent extra
    		Object extra = intent.getParcelableExtra("accessory");
    		if(extra != null)
    		{
    			accessory = new UsbaAccessory(extra);
    		}
    	}
    	
    	return accessory;
    }
}
