/*
 * Logging helpers that report where code runs, name static constants by value, and log the app's
 * version. Stack positions come from a captured stack trace; each helper adds one to the offset it
 * passes down to hide its own frame, so offset 0 always means the code that called the public
 * method. getNameOfStaticField scans public static final fields by reflection and gives HttpUtils
 * its status names.
 */
package com.obtazo.android.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class LogHelper {

	/**
	 * Logs and returns the position offs frames above the caller; offs 0 names the line that
	 * called this method.
	 */
	public static String  logSimplePos(int prio, String tag, int offs) {
		String msg = getSimplePosition(offs+1);
		Log.println(prio, tag, msg);
        return msg;
	}
		
	public static String getSimplePosition(int offs) {
		StackTraceElement elem = getCurrentStackElement(offs+1);
		return getStackElementLog(elem);
	}
	
	/**
	 * Lists each frame from the one at the given offset outward, one prefixed line per frame.
	 */
	public static String getStackPosition(int stackOffs, String prefix) {
		StackTraceElement[] currentStack = null;
		try { currentStack = LogHelper.getCurrentStack(stackOffs+1); } catch (Exception e) {}
		
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement elem : currentStack) {
			sb.append(prefix + getStackElementLog(elem) + "\n");
		}
		return sb.toString();
	}

	/**
	 * Formats as file[line] SimpleClass.method() full.ClassName, e.g. "Foo.java[42] Foo.run()
	 * a.b.Foo"; a missing file name prints as "null", and a null element gives null.
	 */
	private static String getStackElementLog(StackTraceElement elem) {
		String s = null;
		if ( elem != null ) {
			String elemClassName = elem.getClassName();
			int i = elemClassName.lastIndexOf(".");
			String simpleClassName = elemClassName.substring(i + 1);
			StringBuffer sb = new StringBuffer(String.valueOf(elem.getFileName()))
				                  .append("[").append(elem.getLineNumber()).append("] ")
							      .append(simpleClassName).append(".").append(elem.getMethodName()).append("() ")
							      .append(elemClassName);
			s = sb.toString();
		}
		
		return s;
	}
	
	public static StackTraceElement getCurrentStackElement(int offs) {
		StackTraceElement[] currentStack = null;
		
		try { currentStack = getCurrentStack(offs+1); } catch (Exception e) {}
		
		return currentStack == null ? null : currentStack[0];
	}
	
	/**
	 * Frame 0 of the caught exception is this method, so offset+1 frames are dropped and offset 0
	 * starts at the direct caller. Returns null when nothing remains after the drop.
	 */
	public static StackTraceElement[] getCurrentStack(int offset) {
        StackTraceElement[] elements = null;
		try {
            throw new Exception();
        }
        catch (Exception e)
        {
            StackTraceElement[] trace = e.getStackTrace();

            try {
                if ( trace.length > (offset+1)) {
                	StackTraceElement[] result = new StackTraceElement[trace.length-(offset+1)];
                	for (int i = offset+1; i < trace.length; i++) {
                		result[i-(offset+1)] = trace[i];
                	}
                	elements =  result;
                }
            }catch (Exception ex) {
            }

        }
        return elements;
    }

	/**
	 * Logs package name, version name, version code and the SDK string at verbose level; any
	 * lookup failure becomes a warning.
	 */
	public static void logVersion(Application app, String tag) {
		try {
			PackageManager pm = app.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(app.getPackageName(), 0);
			PackageInfo pkgInfo = app.getPackageManager().getPackageInfo(appInfo.packageName.toString(), 0);
			Log.v(tag, appInfo.packageName + ": " + pkgInfo.versionName + " ("+pkgInfo.versionCode+")  SDK: " + Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(tag, "Failed to log version");
		}
		
	}
	
	/**
     * Returns the name of a static final field of the specified class that matches
     * the given value and the prefix. Only fields of the specified type are
     * checked.
     *
     * @param cls        class where the constant is defined
     * @param fieldType  type of constant (e.g. int.class)
     * @param value      value of field
     * @param prefix     restriction on returned field names
     * @param withPrefix if true, include prefix in returned name
     * @return name of field in class cls matching given criteria or null if not
     *            found
     */
    public static String getNameOfStaticField(Class<?> cls, Class<?> fieldType, Object value, String prefix, boolean withPrefix)
    {
    	String s = null;
    	if ( cls != null ) {
	    	if ( prefix == null ) {
				prefix = "";
			}
	
			try {
		        // Only public fields, inherited ones included, are scanned; the static value is
		        // read and boxed, so an int field matches an Integer value. The first match in
		        // reflection order wins, and any reflection error gives null.
		        Field[] fields = cls.getFields();
		        for (Field f : fields) {
		            int mod = f.getModifiers();
		            if (Modifier.isStatic(mod) && 
		            		Modifier.isFinal(mod) &&
		                f.getType().equals(fieldType) && f.getName().startsWith(prefix) &&
		                f.get(cls).equals(value)) {
		
		                    return withPrefix ? f.getName() : 
		                        f.getName().substring(prefix.length());
		            }
		        }
			} catch (Exception ex) {
				return null;
			}
    	}
        return s;
    }	
				
	
	
	
}
