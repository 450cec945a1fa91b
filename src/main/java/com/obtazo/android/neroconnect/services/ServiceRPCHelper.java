/*
 * Reflection helpers that derive RPC service names, method names, message names and response
 * content types from the WebService, WebMethod and XmlRootElement annotations.
 */
package com.obtazo.android.neroconnect.services;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.serializer.XmlSerializeHelper;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.InputStream;
import java.lang.reflect.Method;

public class ServiceRPCHelper {
  public static String getRPCServiceName(Class<?> serviceClass) {
    String name = null;
    WebService serviceAnnotation = serviceClass         
        .getAnnotation(WebService.class);
    if (serviceAnnotation != null) {
      name = serviceAnnotation.name();
    }
    // Falls back to the simple class name when the annotation is absent or its name is empty; for
    // example, an unannotated FooService yields "FooService".
    if (name == null || name.length() == 0) {
      name = serviceClass.getSimpleName();
    }
    return name;
  }

  public static String getRPCMethodName(Method method) {
    WebMethod methodAnnotation = method
        .getAnnotation(WebMethod.class);
    // The method must carry WebMethod; without it methodAnnotation is null here.
    String name = methodAnnotation.name();
    if (name.length() == 0) {
      name = method.getName();
    }
    return name;
  }

  public static String getRPCMethodResponseContentType(Method method) {
    Class<?> returnType = method.getReturnType();
    
    String returnTypeString = null;
    // The checks run in order: XmlRootElement on the method or its return type wins and gives
    // text/xml. Streams and byte or char arrays give octet-stream. void gives null, meaning no
    // body. Anything else, such as String or int, gives text/plain.
    if (method.isAnnotationPresent(XmlRootElement.class) ||
        returnType.isAnnotationPresent(XmlRootElement.class)) {
      returnTypeString = "text/xml";
    } else if (InputStream.class.equals(returnType) || 
        byte[].class.equals(returnType) ||
        char[].class.equals(returnType)) {
      returnTypeString = "application/octet-stream";
    } else if (void.class.equals(returnType)) {
      returnTypeString = null;
    } else {
      returnTypeString = "text/plain";
    }
    return returnTypeString;
  }
  
  public static String getRPCMethodRequestName(String serviceName,
      String methodName) {
    // For example, service "files" and method "read" give "files.readRequest".
    return serviceName + "." + methodName + "Request";
  }

  public static String getRPCMethodResponseName(String serviceName,
      String methodName) {
    return serviceName + "." + methodName + "Response";
  }

  public static String getRPCMethodResponseType(Method method) {
    Class<?> returnType = method.getReturnType();
    // The element name comes from the return type combined with the method's own annotations.
    return XmlSerializeHelper.getXmlRootElementName(returnType,
        method.getAnnotations());
  }
}
