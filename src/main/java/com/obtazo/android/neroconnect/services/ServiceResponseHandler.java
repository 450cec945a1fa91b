package com.obtazo.android.neroconnect.services;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.common.HttpUtils;
import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.services.exception.ServiceBadRequestException;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceInternalErrorException;
import com.obtazo.android.neroconnect.services.exception.ServiceInvalidParametersException;
import com.obtazo.android.neroconnect.services.exception.ServiceNotFoundException;
import com.obtazo.android.neroconnect.services.exception.ServiceStatusResponseException;
import com.obtazo.android.neroconnect.xmlhelper.XmlDocument;
import com.obtazo.android.neroconnect.xmlhelper.XmlException;
import com.obtazo.android.serializer.FastXmlSerializer;
import com.obtazo.android.serializer.JSONSerializer;
import com.obtazo.android.serializer.StringSerializer;
import com.obtazo.android.common.StringUtils;
import com.obtazo.android.serializer.XmlSerializeHelper;
import com.obtazo.android.serializer.XmlSerializer;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.exception.SerializerException;
import com.obtazo.android.webdavserver.WebDAVSerializer;
import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.util.Streams;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Service response handler to implement a RESTful web service based on annotations.
 * The http request handled by this response and routed to a method which implements 
 * the required service. All input parameter are deserialized and the output is serialized - 
 * using either XML or JSON serialization.
 * 
 * By annotation all input and output parameters of each method are routed to 
 * http request components like header, query parameter or data body. 
 * 
 * This response handler checks that a requested web service type and method are available
 * Then it transfers all parameters and invokes the service method. 
 * The result is then send as http content encoded by JSON or XML.
 */
public  class ServiceResponseHandler 
{  
	private static String LOG_TAG = ServiceResponseHandler.class.getSimpleName();
	private static final String ACTIVITY_KEY = ServiceResponseHandler.class.getSimpleName();
	private static final String ACTIVITY_KEY_RPC = RPCService.class.getSimpleName();
	
	static XmlSerializer xmlSerializer = null;
	
	protected static final int BUFFER_SIZE = 4096;
	
	protected static final int SERIALIZER_UNDEFINED = 0;
	protected static final int SERIALIZER_JSON = 1;
	protected static final int SERIALIZER_XML = 2;
	
	protected ServiceManager mServiceManager;
	
	private ServiceActivityRegistrar mActivityRegistrar;
	
	public ServiceResponseHandler(ServiceManager serviceManager, ServiceActivityRegistrar activityRegistrar) {
		mServiceManager = serviceManager;
		mActivityRegistrar = activityRegistrar;
	}
		
	public boolean response(final HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) throws HttpException, IOException {

		try {
			// server address needed to build XMLSchema
			String serverBaseUrl = new String();
			String httpRequestMethod = httpRequest.getRequestLine().getMethod().toUpperCase();
			Header[] hostHeaders = httpRequest.getHeaders("HOST");
			if (hostHeaders != null && hostHeaders.length > 0) {
				String hostName = hostHeaders[0].getValue();
				serverBaseUrl = "http://" + hostName;
			}

			URI uri;
			String requestQueryPath;
			try {
				uri = new URI(httpRequest.getRequestLine().getUri());
				requestQueryPath = uri.getPath();
			} catch (URISyntaxException e) { 	
				throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Bad Request");
			}

			String[] pathSegments = StringUtils.splitString(requestQueryPath, "/");

			
			/*
			 * HTTP Request 
			 * Basic web service description -> HTML
			 */
			if (requestQueryPath.equals("/")) {
				if (httpRequestMethod.equals("GET") || httpRequestMethod.equals("HEAD")) {
					String response = "<html><body><h1>Available Services</h1><ul>";

					List<Object> serviceList = Arrays.asList(mServiceManager.getServices());
					Iterator<Object> it = serviceList.iterator();
					while (it.hasNext()) {
						Object service = it.next();
						if (service instanceof RPCService) {
							String serviceName = ServiceRPCHelper.getRPCServiceName(service.getClass());
							response += "<li><a href=\"" + serviceName + "/service.wadl\">" + serviceName + "</a></li>";
						}
					}

					response += "</ul>" + 
						"<ul>" +
						"<li><a href=\"services_xsd.xml\">All Services</a></li>" +
						"</ul>" +
						"</html>";
					
					response += "</ul>" +
					"<h1>XML Schema Type Definition</h1>" +
					"<ul>" +
					"<li><a href=\"types.xsd\">types.xsd</a></li>" +
					"</ul>" +
					"</html>";

					try {
						StringEntity page = new StringEntity(response);
						page.setContentType("text/html");
						httpResponse.setEntity(page);
						httpResponse.setStatusCode(HttpStatus.SC_OK);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
					} catch (IllegalStateException e) {
						e.printStackTrace();
						throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
					}					
				} 
				else if (httpRequestMethod.equals("OPTIONS")) {
					httpResponse.setStatusCode(HttpStatus.SC_OK);

					// OPTIONS response has no entity
					httpResponse.setEntity(null);

					// set some http header
					httpResponse.setHeader("Allow", "GET, HEAD");
				} 
				else {
					throw new HttpResponseException(HttpStatus.SC_METHOD_NOT_ALLOWED, "Method not allowed");
				}
			} 
			
			/*
			 * HTTP Request 
			 * Services Overview for All Services -> XSD
			 */
			else if (requestQueryPath.equals("/services_xsd.xml")) {
				if (httpRequestMethod.equals("GET") || httpRequestMethod.equals("HEAD")) {
					final Document xmlDoc = XmlDocument.createDocument("applications_xsi", null);
					Element xmlRootNode = xmlDoc.getDocumentElement();
					
					List<Object> serviceList = Arrays.asList(mServiceManager.getServices());
					Iterator<Object> it = serviceList.iterator();
					while (it.hasNext()) {
						Object service = it.next();
						if (service instanceof RPCService) {
							String serviceName = ServiceRPCHelper.getRPCServiceName(service.getClass());
							Element element = XmlDocument.createChild(xmlRootNode, "application", null);
							element.setAttribute("href", serverBaseUrl + "/" + serviceName + "/service.wadl");
						}
					}

					// create enity
					AbstractHttpEntity entity = new EntityTemplate(new ContentProducer() {

						public void writeTo(OutputStream outStream) throws IOException {
							OutputStreamWriter writer = new OutputStreamWriter(outStream);

							try {
								XmlDocument.write(xmlDoc.getDocumentElement(), writer);
							} catch (XmlException e) {
								writer.write("XmlException: " + e.getLocalizedMessage());
							} finally {
								writer.flush();
							}
						}
					});

					httpResponse.setStatusCode(HttpStatus.SC_OK); 
					entity.setContentType("text/xml; charset=UTF-8");
					httpResponse.setEntity(entity);
				} 
				else if (httpRequestMethod.equals("OPTIONS")) {
					httpResponse.setStatusCode(HttpStatus.SC_OK);

					// OPTIONS response has no entity
					httpResponse.setEntity(null);

					// set some http header
					httpResponse.setHeader("Allow", "GET, HEAD");
				} else {
					throw new HttpResponseException(HttpStatus.SC_METHOD_NOT_ALLOWED, "Method not allowed");
				}
			} 
			
			
			/*
			 * HTTP Request 
			 * XML schema type definitions of all services -> XSD
			 */
			else if (requestQueryPath.equals("/types.xsd")) {
				if (httpRequestMethod.equals("GET")|| httpRequestMethod.equals("HEAD")) {
					try {
						Map<String, String> unknownParameterTypes = new HashMap<String, String>();
						Document xmlDoc = XSDResponseHandler.describeService(serverBaseUrl, mServiceManager.getServices(), unknownParameterTypes);

						StringEntity entity = new StringEntity(XmlDocument.write(xmlDoc.getDocumentElement()), "UTF-8");
						entity.setContentType("text/xml; charset=UTF-8");
						httpResponse.setEntity(entity);
					} catch (XmlException e) {
						throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
					} catch (UnsupportedEncodingException e) {
						throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
					} catch (ServiceException e) {
						throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
					}
				} 
				else if (httpRequestMethod.equals("OPTIONS")) {
					httpResponse.setStatusCode(HttpStatus.SC_OK);

					// OPTIONS response has no entity
					httpResponse.setEntity(null);

					// set some http header
					httpResponse.setHeader("Allow", "GET, HEAD");
				} else {
					throw new HttpResponseException(HttpStatus.SC_METHOD_NOT_ALLOWED, "Method not allowed");
				}
			}

			else {/* 
			 * HTTP Request 
			 * Service execution 
			 */
				if (pathSegments.length < 2) {
					throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Bad Request");
				}

				String reqServiceName = pathSegments[1];
				String reqFuncName;
				if (pathSegments.length < 3) {
					reqFuncName = null;
				} else {
					reqFuncName = pathSegments[2];
				}

				// Parse Request Query
				Map<String, String> queryParams;
				String requestQuery = uri.getRawQuery();
				if (requestQuery != null) {
					queryParams = HttpUtils.getQueryMap(requestQuery);
				} else {
					queryParams = new HashMap<String, String>();
				}

				int serializerFormat = SERIALIZER_UNDEFINED;

				// check for json query parameter in http request
				if (queryParams.containsKey("json")) {
					String sQueryJson = queryParams.get("json");
					if (Boolean.parseBoolean(sQueryJson)) {
						serializerFormat = SERIALIZER_JSON;
					}
				}

				//Identify if request is XML or JSON formated regarding content type
				if (serializerFormat == SERIALIZER_UNDEFINED) {
					Header requestHeader = httpRequest.getLastHeader("Content-Type");

					// check if requested content is XML or JSON
					if (requestHeader != null 
							&& (TextUtils.equals(requestHeader.getValue(), "application/json") 
									|| TextUtils.equals(requestHeader.getValue(), "application/x-json") 
									|| TextUtils.equals(requestHeader.getValue(), "application/jsonrequest"))) {

						serializerFormat = SERIALIZER_JSON;
					} 
				}

				// otherwise use the first JSON or XML mime type accepted by the client
				if (serializerFormat == SERIALIZER_UNDEFINED) {
					Header acceptHeader = httpRequest.getLastHeader("Accept");

					boolean isJsonMimeType = false;
					boolean isXmlMimeType = false;
					if (acceptHeader != null) {
						HeaderElement mimeTypes[] = acceptHeader.getElements();
						if (mimeTypes != null) {
							for (int i = 0; i < mimeTypes.length; i++) {
								String mimeType = mimeTypes[i].getName();

								if (TextUtils.equals(mimeType, "application/json") || TextUtils.equals(mimeType, "application/x-json") 
										|| TextUtils.equals(mimeType, "application/jsonrequest")) {

									isJsonMimeType = true;
								}
								if (TextUtils.equals(mimeType, "application/xml") || TextUtils.equals(mimeType, "text/xml")) {
									isXmlMimeType = true;
								}
								
								if (isJsonMimeType || isXmlMimeType) {
									break;
								}
							}
						}
					}

					if (isJsonMimeType) {
						serializerFormat = SERIALIZER_JSON;
					} else if (isXmlMimeType) {
						serializerFormat = SERIALIZER_XML;
					}
				}
				
				// For devices which do not support set other HTTP methods (e.g. original PUT/DELETE)
				// we check for method override header
				Header methodOverrideHeader = httpRequest.getLastHeader("X-HTTP-Method-Override");
				if (methodOverrideHeader != null) {
					httpRequestMethod = methodOverrideHeader.getValue().trim().toUpperCase();
				}

				/*
				 * Get web service class 
				 */
				Object service = mServiceManager.findServiceByName(reqServiceName);
				if (service == null) {
					// not a service: leave the request to the handlers after this one
					return false;
				}

				boolean serviceFunctionFound = false;

				// search for matching web method to invoke
				for (Method method : service.getClass().getMethods()) {
					if (method.isAnnotationPresent(WebMethod.class)) {
						String methodName = ServiceRPCHelper.getRPCMethodName(method);

						if (TextUtils.equals("*", methodName) || (reqFuncName != null && TextUtils.equals(reqFuncName, methodName))) {
							WebMethod webMethodAnnot = method.getAnnotation(WebMethod.class);

							serviceFunctionFound = true;

							// check if service execution is supported by http method
							String httpMethodName  = webMethodAnnot.method().name();

							if (httpRequestMethod.equals(httpMethodName)) {
								// found matching method -> invoke method	
								return invokeServiceMethod(httpRequest, httpResponse, queryParams, serializerFormat, service, method, serverBaseUrl);
							}
						}
					}
				}

				if (!serviceFunctionFound) {
					throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Not Found");
				}

				// Create OPTION Header 
				Header originHeader = httpRequest.getLastHeader("Access-Control-Request-Method");

				if (httpRequestMethod.equalsIgnoreCase("OPTIONS")) {
					StringBuilder sbMethods = new StringBuilder();
					StringBuilder sbHeaders = new StringBuilder();
					
					sbHeaders.append("Content-Type, Accept, X-HTTP-Method-Override, Set-Cookie, Cookie, X-Requested-With");

					for (Method method : service.getClass().getMethods()) {
						if (method.isAnnotationPresent(WebMethod.class)) {
							String methodName = ServiceRPCHelper.getRPCMethodName(method);
							if (TextUtils.equals("*", methodName) || TextUtils.equals(reqFuncName, methodName)) {
								updateOptionValuesForMethod(method, sbMethods, sbHeaders);
							}
						}
					}

					httpResponse.addHeader("Allow", sbMethods.toString());
					if (originHeader != null) {	
						httpResponse.addHeader("Access-Control-Allow-Origin", "*");
						httpResponse.addHeader("Access-Control-Allow-Methods", sbMethods.toString());
						httpResponse.addHeader("Access-Control-Allow-Headers", sbHeaders.toString());

						// cache duration of the preflight result in seconds
						httpResponse.addHeader("Access-Control-Max-Age", "1728000");
					}

					httpResponse.setStatusCode(HttpStatus.SC_OK);

					// OPTIONS response has no entity
					httpResponse.setEntity(null);

					return true;
				} else {
					throw new HttpResponseException(HttpStatus.SC_METHOD_NOT_ALLOWED, "Method Not Allowed");
				}
			}
			return true;
		} catch (HttpResponseException e) {
			// the caller sends it with its status code
			throw e;
		} catch (Throwable t) {
			// ensure that all Throwable result in an http exception to get an error message to the user of this service
			throw new HttpException("Service handler failed.", t);
		}
	}

	private void updateOptionValuesForMethod(Method method, StringBuilder sbMethods, StringBuilder sbHeaders)  {
		WebMethod webMethodAnnot = method.getAnnotation(WebMethod.class);

		WebMethod.Method m = webMethodAnnot.method();
		String methodTypeName = m.name();

		// store the type of web method
		if (sbMethods.length() > 0) {
			sbMethods.append(", ");
		}
		sbMethods.append(methodTypeName);

		Annotation[][] paramsAnnotations =  method.getParameterAnnotations();
		if (paramsAnnotations != null) {
			for (Annotation paramAnnotations[] : paramsAnnotations) {
				if (paramAnnotations != null) {
					for (Annotation annotation : paramAnnotations) {
						if (annotation instanceof WebParam) {
							WebParam webParamAnnot = (WebParam) annotation;

							if (webParamAnnot.type() == WebParam.Type.HEADER) {
								sbHeaders.append(" ").append(webParamAnnot.name());
							}
						}
					}
				}
			}
		}
	}

	private boolean invokeServiceMethod(final HttpRequest httpRequest, HttpResponse httpResponse, Map<String, String> queryParams, final int serializerFormat, final Object service, final Method method, final String serverBaseUrl) {

		final Class<?>[] paramTypes = method.getParameterTypes();
		final Annotation[][] paramsAnnotations =  method.getParameterAnnotations();

		String activityKey = ACTIVITY_KEY;
		if (service instanceof RPCService) {
			if (!service.getClass().getSimpleName().equals("DiverseService"))
				activityKey = ACTIVITY_KEY_RPC;
		}
		
		try {
			
			List<File> tempFiles = new Vector<File>();
			Object[] args = buildParametersList(httpRequest, queryParams, paramTypes, paramsAnnotations, tempFiles, serverBaseUrl);

			int numArgs = (args != null) ? args.length : 0;

			if (numArgs != paramsAnnotations.length || numArgs != paramTypes.length) {
				throw new ServiceInvalidParametersException("Invalid number of arguments.");
			}

			// invoke service
			try {
				final Object returnValue = method.invoke(service, args);
				final Class<?> returnType = method.getReturnType();
				
				// create enity
				final Object[] fArgs = args;
				final List<File> fTempFiles = tempFiles;
				AbstractHttpEntity entity = new EntityTemplate(new ServiceContentProducer(mActivityRegistrar, activityKey) {	

					@Override
					public void doWriteTo(OutputStream outStream) throws IOException {
						try {
							sendHttpResponseBody(httpRequest, outStream, serializerFormat, service, method, paramTypes, paramsAnnotations, fArgs, returnType, returnValue);
						} catch (ServiceException e) {
							OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
							writer.write("XmlException: " + e.getLocalizedMessage());
							writer.flush();
						} finally {
							for (File file : fTempFiles) {
								file.delete();
							}
							outStream.close();
						}
					}
				});

				if (httpResponse.getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1)) {
					entity.setChunked(true);
				}
				
				sendHttpResponseHeaders(httpRequest, httpResponse, serializerFormat, entity, service, method, paramTypes, paramsAnnotations, fArgs, returnType, returnValue);
				
				httpResponse.setStatusCode(HttpStatus.SC_OK);
				if (returnValue instanceof WebDAVXmlElement) {
					// WebDAV answer: a multistatus is 207
					entity.setContentType("text/xml; charset=UTF-8");
					if (returnValue instanceof MultistatusXmlElement) {
						httpResponse.setStatusCode(HttpStatus.SC_MULTI_STATUS);
					}
				}
				httpResponse.setEntity(entity);
			} catch (IllegalAccessException e) {
				releaseTempFiles(args, tempFiles);
				e.printStackTrace();
				throw new ServiceInternalErrorException(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				releaseTempFiles(args, tempFiles);
				// find original exception
				Throwable inner = e.getCause();
				if (inner == null) {
					inner = e;
				}
				inner.getStackTrace();
				if (inner instanceof ServiceException) {
					// re-throw service exception
					ServiceException s = (ServiceException) inner;
					if (!(s instanceof ServiceStatusResponseException)) {
						e.printStackTrace();
					}
					throw s;
				} else {
					throw new ServiceInternalErrorException(inner.getMessage(), inner);
				}
			}
		} catch (ServiceStatusResponseException e) {
			int code = e.getStatusCode();
			String message = e.getMessage();
			HttpUtils.sendErrorResponse(httpResponse, code, message);
		} catch (ServiceNotFoundException e) {
			e.printStackTrace();
			HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_NOT_FOUND, e);
		} catch (ServiceBadRequestException e) {
			e.printStackTrace();
			HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_BAD_REQUEST, e);
		} catch (ServiceInvalidParametersException e) {
			e.printStackTrace();
			HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_NOT_ACCEPTABLE, e);
		} catch (ServiceInternalErrorException e) {
			e.printStackTrace();
			HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_INTERNAL_SERVER_ERROR, e);
		} catch (ServiceException e) {
			e.printStackTrace();
			HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_INTERNAL_SERVER_ERROR, e);
		}

		return true;
	}

	
	private static void releaseTempFiles(Object[] args, List<File> tempFiles) {
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof InputStream) {
					try {
						((InputStream) arg).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		for (File file : tempFiles) {
			file.delete();
		}
	}

	private static Object[] buildParametersList(HttpRequest httpRequest, Map<String, String> queryParams, Class<?>[] paramTypes, Annotation[][] paramsAnnotations, List<File> tempFiles, String serverBaseUrl) throws ServiceException {
		int countParamsSet = 0;
		int countParamsRequired = 0;
		
		Object[] args = null;
		
		if (paramTypes.length > 0) {
			// initiate parameters list
			args = new Object[paramTypes.length];
			
			// cached index for input parameter names
			HashMap<String, Integer> paramIndexes = new HashMap<String, Integer>(paramTypes.length);
			
			// extract the WebParam annotations of each parameter and 
			// cache the annotations for later use
			WebParam[] webParamAnnotations = new WebParam[paramTypes.length];
			boolean expectMultipartBody = false;
			for (int i = 0; i < paramTypes.length; i++) {
				// extract the WebParam annotation of the actual parameter
				WebParam webParamAnnot = null;
				Annotation[] annotations = paramsAnnotations[i];
				for (Annotation annotation : annotations) {
					if  (annotation instanceof WebParam) {
						webParamAnnot = (WebParam) annotation;
					}
				}
				if (webParamAnnot == null) {
					throw new ServiceInvalidParametersException(String.format("Parameter #%d is not annotated correctly! Expected @WebParam annotation.", i));
				}
				
				// determine if the parameter is an input parameter
				boolean isInputParam = (webParamAnnot.mode() != WebParam.Mode.OUT);
				
				// store annotation and related input parameter name for later use
				webParamAnnotations[i] = webParamAnnot;
				paramIndexes.put(webParamAnnot.name(), i);
					
				// check if we need a multi-part body for .form input parameters 
				if (webParamAnnot.type() == WebParam.Type.FORM)  {
					expectMultipartBody = true;
				}
				
				// count the number of nonoptional parameters that are
				// required as input to this web service
				if (isInputParam && !webParamAnnot.optional()) {
					countParamsRequired++;
				}

				String paramValue = null;
				
				String paramName = webParamAnnot.name(); 
				Class<?> paramType = paramTypes[i];

				if (isInputParam) {
					// To transport server url to service interface implementation
					if (webParamAnnot.type() ==  WebParam.Type.SERVERURL) {
						paramValue = serverBaseUrl;
					}
					
					if (webParamAnnot.type() ==  WebParam.Type.HEADER) {
						// test for multi value header definition if type is array of HeaderValue
						if (paramType.isArray() && paramType.getComponentType() == HeaderValue.class) {
							if (!paramName.endsWith("*")) {
								throw new ServiceInvalidParametersException("Header value array expected.");
							}

							Vector<HeaderValue> valueList = new Vector<HeaderValue>();
							String pattern = paramName.substring(0, paramName.length() - 1);

							Header[] headers = httpRequest.getAllHeaders();
							for (Header header : headers) {
								if (header.getName().startsWith(pattern)) {
									HeaderValue value = new HeaderValue();
									value.name = header.getName();
									value.value = header.getValue();

									valueList.add(value);
								}
							}

							HeaderValue[] values = new HeaderValue[valueList.size()];
							args[i] = valueList.toArray(values);
							countParamsSet++;
						}
						else {
							Header[] headers = httpRequest.getHeaders(paramName);
							if (headers != null && headers.length >= 1) {
								paramValue = headers[headers.length - 1].getValue();
								if (headers.length > 1) {
									Log.w(LOG_TAG, String.format("Request contains more than one HTTP header of name \"%s\".", paramName));
								}
							}
						}
					} else if (webParamAnnot.type() ==  WebParam.Type.QUERY) {
						if (queryParams.containsKey(paramName)) {
							paramValue = queryParams.get(paramName);
						}
					} else if (webParamAnnot.type() ==  WebParam.Type.PATH) {
						paramValue = httpRequest.getRequestLine().getUri();

						StringTokenizer stk = new StringTokenizer(paramValue, "/", false);

						String sServiceName = stk.nextToken();

						// webdav urls keep the complete uri as path
						if (!"dav.svc".equalsIgnoreCase(sServiceName) && !"webdav".equalsIgnoreCase(sServiceName)) {
							// After serviceName the uri must contain the path of the device (e.g. rootPath, mediaDatabase...)
							if (stk.hasMoreTokens()) {
								stk.nextToken();	
							}

							if (stk.hasMoreElements()) {
								paramValue = stk.nextToken();
							}
						}

					} else if (webParamAnnot.type() ==  WebParam.Type.BODY) {
						Log.i(LOG_TAG, "Input parameter BODY handled later" + webParamAnnot.name());
						// nothing else to do here - handle later when processing the HTTP entity
					}
				}

				// convert param value if it exists
				if (paramValue != null) { 
					try {
						args[i] = StringSerializer.deserialize(paramValue, paramType);
						countParamsSet++;
					} catch (SerializerException e) {
						throw new ServiceInvalidParametersException(e);
					}
				}
			}
			
			// handle BODY and FORM parameters separately
			// treat also multi-part requests: according to our implementation they are
			//				special cases where all parts get assigned to a .FORM parameter
			// This means: a multipart message with one HTTP-Header: name=... and multiple body 
			//				chunks gets converted into a program defined FORM data container.
			//				The program defined FORM data container has to match the multi part chunk 
			//				http-headers on the name and the body data types.
			if (httpRequest instanceof HttpEntityEnclosingRequest) {
				HttpEntityEnclosingRequest enclosingRequest = null;
				InputStream requestStream = null;
				try {
					enclosingRequest = (HttpEntityEnclosingRequest) httpRequest;
					requestStream = enclosingRequest.getEntity().getContent();
					long requestStreamLength = enclosingRequest.getEntity().getContentLength();
					// Read mime type
					Header[] requestMimeTypes = httpRequest.getHeaders("CONTENT-TYPE");

					String mimeType = "application/octet-stream";
					Hashtable<String, String> mimeTypeAttr = null;
					if (requestMimeTypes != null && requestMimeTypes.length > 0) {
						// Parse MIME type and character set
						String[] attr = StringUtils.splitString(requestMimeTypes[requestMimeTypes.length - 1].getValue(), ";");
						mimeTypeAttr = HttpUtils.parseHTTPHeaderAttributes(attr);
						mimeType = attr[0].trim();
					}
					
					
					if (expectMultipartBody) {
						if (!mimeType.startsWith("multipart/")) {
							throw new ServiceBadRequestException("Unexpected request body content type! Expected multipart body.");
						}
						if (mimeTypeAttr == null) {
							throw new ServiceBadRequestException("Malformed HTTP multipart content-type header!");
						}
						if (!mimeTypeAttr.containsKey("boundary")) {
							throw new ServiceBadRequestException("Boundary not set for multipart request!");
						}
					
						try {
							byte[] boundary = mimeTypeAttr.get("boundary").getBytes();
							MultipartStream multipartStream = new MultipartStream(requestStream, boundary);
							boolean nextPart = multipartStream.skipPreamble();
							while (nextPart) {
								Hashtable<String, String> headers = HttpUtils.parseHTTPHeader(multipartStream.readHeaders());
								
								String paramName = null;
								String contentDisposition = headers.get("CONTENT-DISPOSITION");
								String contentType = headers.get("CONTENT-TYPE");
								if (contentDisposition != null) {
									//Parse Content-Disposition: form-data; name="name1"; filename="myfile.dat"
									Hashtable<String, String> attribs = HttpUtils.parseHTTPHeaderAttributes(contentDisposition);
									paramName = attribs.get("name");
								}
								if (paramName == null) {
									throw new ServiceInvalidParametersException("Missing name attribute for multipart chunk");
								}

								// read body data for next part
								ByteArrayOutputStream paramValue = new ByteArrayOutputStream();
								multipartStream.readBodyData(paramValue);

								try {
									Integer index = paramIndexes.get(paramName);
									if (index != null) {
										WebParam webParam = webParamAnnotations[index];
										Class<?> paramType = paramTypes[index];
										if (webParam != null &&
												webParam.type() == WebParam.Type.FORM && 
												(webParam.mode() != WebParam.Mode.OUT)) {

											byte[] byteArray = paramValue.toByteArray();
											InputStream partStream = new ByteArrayInputStream(byteArray);
											long streamLength = byteArray.length;
											args[index] = parseInputStream(partStream, streamLength, contentType, paramType,
													paramsAnnotations[index], tempFiles, httpRequest.getRequestLine().toString());
											partStream.close();
											countParamsSet++;
										}
									}
								} catch (SerializerException e) {
									throw new ServiceInvalidParametersException(String.format("Failed to deserialize parameter \"%s\"", paramName), e);
								}

								nextPart = multipartStream.readBoundary();
							}									
						} catch (MultipartStream.MalformedStreamException e) {
							throw new ServiceInvalidParametersException("Multipart stream failed to follow required syntax", e);							
						} catch (IOException e) {
							throw new ServiceBadRequestException("A read or write error occurred", e);							
						}
					
					} else {
						// deserialize a normal non-multipart body part into
						// the first parameter of type BODY 
						for (int i = 0; i < paramTypes.length; i++) {
							// retrieve the web parameter annotation
							WebParam webParam = webParamAnnotations[i];
						if ((webParam != null) && (webParam.type() == WebParam.Type.BODY) && (webParam.mode() != WebParam.Mode.OUT)) {

							// a request without Content-Length that is not chunked has no body
							if (requestStreamLength > 0 || enclosingRequest.getEntity().isChunked()) {
								try {
									args[i] = parseInputStream(requestStream, requestStreamLength, mimeType, paramTypes[i],
											paramsAnnotations[i], tempFiles, httpRequest.getRequestLine().toString());								
									countParamsSet++;
									break;
								} catch (SerializerException e) {
									throw new ServiceInvalidParametersException(e);
								}
							} else if (!webParam.optional()) {
								throw new ServiceInvalidParametersException("Missing data for nonoptional BODY parameter");
							}
						}
					}
				} 
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new ServiceInternalErrorException(e); 
				} catch (NullPointerException e) {
					throw new ServiceInternalErrorException(e); 
				} catch (IllegalStateException e) {
					throw new ServiceInvalidParametersException(e);
				} catch (IOException e) {
					throw new ServiceInvalidParametersException(e);
				} finally {
					try {
						if (requestStream != null) {
							requestStream.close();
						}
						enclosingRequest.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}								
			}
			
			//Fill here input parameter that still not initialized
			for (int i = 0; i < paramTypes.length; i++) {
				// retrieve the web parameter annotation
				WebParam webParam = webParamAnnotations[i];
				if (args[i] == null) {
					if (webParam.optional() || webParam.mode() == WebParam.Mode.OUT) {
						// Try create working values for this function parameter
						try {
							if (webParam.defaultValue().length() > 0) {
								args[i] = StringSerializer.deserialize(webParam.defaultValue(), paramTypes[i]);
								countParamsSet++;
							} else {
								if (InputStream.class.equals(paramTypes[i])) {
									args[i] = null;
								} else if (paramTypes[i].isArray()) {
									args[i] = null;
								} else {
									args[i] = paramTypes[i].newInstance();
								}
								countParamsSet++;
							}
						} catch (IllegalAccessException e) {
							throw new ServiceInvalidParametersException(
									"Header could not create output parameter \"" + webParam.name() + "\" of type \"" + paramTypes[i] + "\".", e);
						} catch (InstantiationException e) {
							throw new ServiceInvalidParametersException(
									"Header could not create output parameter \"" + webParam.name() + "\" of type \"" + paramTypes[i] + "\".", e);
						} catch (SerializerException e) {
							throw new ServiceInvalidParametersException(e);
						}
					} else {
						throw new ServiceInvalidParametersException(
								String.format("Missing input parameter \"%s\"!", webParam.name()));
					}
				}
			}
			
			if (countParamsSet != paramTypes.length) {
				throw new ServiceInvalidParametersException(String.format(
						"Insufficient number of input parameters! Expected %d parameters but only %d provided.",
						countParamsRequired, countParamsSet));
			}
		}
		
		return args;
	}

	private static void sendHttpResponseHeaders(HttpRequest httpRequest, HttpResponse httpResponse, final int serializerFormat, final AbstractHttpEntity entity, final Object service, final Method method, final Class<?>[]paramTypes, final Annotation[][] paramsAnnotations, final Object[]paramValues, final Class<?> returnType, final Object returnValue) throws ServiceInvalidParametersException {
		
		// used for e.g.: CORS, XDR	
		httpResponse.addHeader("Access-Control-Allow-Origin", "*");
		httpResponse.addHeader("XDomainRequestAllowed", "1");

		// set additional headers 
		// detect ContentType header defined by annotated output parameter
		// we need it here to set some annotated/well-known headers which are not available inside the EntityTemplate, e.g. "Location"
		boolean hasContentType = false;
		if (paramValues != null && paramValues.length > 0) {
			int index = 0;
			for (Annotation annotations[] : paramsAnnotations) {
				if (annotations != null) {
					for (Annotation annotation : annotations) {
						if  (annotation instanceof WebParam) {
							WebParam webParam = (WebParam) annotation;
							if (webParam.mode() != WebParam.Mode.IN) {
								WebParam.Type paramType = webParam.type();
								if (paramType == WebParam.Type.HEADER) {
									String headerName = webParam.name();
									String headerValue = paramValues[index].toString();
									
									// Content-Type must not set here because the EntityTemplate must be updated
									if (headerName.equalsIgnoreCase("content-Type")) {
										entity.setContentType(headerValue);
										hasContentType = true;
										break; 	// break additional values here to ensure that an
												// registered "Content-Type" header of the parameter is kept.
									} else if (headerName.equalsIgnoreCase("content-Encoding")) {
										entity.setContentEncoding(headerValue);
									} else { 
										httpResponse.setHeader(headerName, headerValue);
									}
								}
							}
							break;	// only the first WebParam annotation of a parameter is evaluated
						}
					}
				}
				index++;
			} // end for all annotations
		} // end if paramValues != null
		
		// detect now ContentType header
		if (!hasContentType && !void.class.equals(returnType)) {
			XmlRootElement xmlRootElementAnnot = method.getAnnotation(XmlRootElement.class);
			if (xmlRootElementAnnot == null) {
				xmlRootElementAnnot = returnType.getAnnotation(XmlRootElement.class);
			}

			if (xmlRootElementAnnot != null)  {
				if(serializerFormat == SERIALIZER_JSON) {
					// container might be of XMLType but can be serialized as JSON
					entity.setContentType("application/json");
				} else {
					entity.setContentType("text/xml; charset=UTF-8");
				}
			} else if (Document.class.equals(returnType)) {
				entity.setContentType("text/xml; charset=UTF-8");
			} else if (returnValue instanceof byte[]) {
				entity.setContentType("application/octet-stream");
			} else if (returnValue instanceof InputStream) {
				entity.setContentType("application/octet-stream");
			} else {
				entity.setContentType("text/plain");
			} 
		}

		if (!hasContentType && void.class.equals(returnType)) {
			entity.setContentType("text/plain");
		}		
	}
	
	private static void sendHttpResponseBody(HttpRequest httpRequest, OutputStream outStream, int serializerFormat, final Object service, final Method method, final Class<?>[]paramTypes, final Annotation[][] paramsAnnotations, final Object[]paramValues, final Class<?> returnType, final Object returnValue)  
			throws ServiceException, IOException {
		
		
		// we need to update the entity with the output parameter
		int numArgs = (paramValues != null) ? paramValues.length : 0;
		if (numArgs != paramsAnnotations.length || numArgs != paramTypes.length) {
			throw new ServiceInvalidParametersException();
		}

		try {
			// send result if there is a return value available
			if (!void.class.equals(returnType)) {
				
				// retrieve the annotations of the requested service method 
				Annotation[] methodAnnotations = method.getAnnotations();
					
				// now run the serializer and write the content to the response output stream
				XmlRootElement xmlRootElementAnnot = method.getAnnotation(XmlRootElement.class);
				if (xmlRootElementAnnot == null) {
					xmlRootElementAnnot = returnType.getAnnotation(XmlRootElement.class);
				}
									
				if (returnValue instanceof WebDAVXmlElement) {
					try {
						OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
						WebDAVSerializer.serialize(writer, (WebDAVXmlElement) returnValue);
						writer.flush();
					} catch (SerializerException e) {
						e.printStackTrace();
						throw new ServiceInternalErrorException(e.getMessage(), e);
					} catch (HttpResponseException e) {
						e.printStackTrace();
						throw new ServiceInternalErrorException(e.getMessage(), e);
					}
				} else if (xmlRootElementAnnot != null) {
					// container might be of XMLType but can be serialized as JSON
					String resultName = XmlSerializeHelper.getXmlRootElementName(returnType, methodAnnotations);
					String namespace = xmlRootElementAnnot.namespace().trim();
					
					try {
						OutputStreamWriter writer = new OutputStreamWriter(outStream);
					
						if (serializerFormat == SERIALIZER_JSON) {
							JSONSerializer.serialize(writer, resultName, returnValue, returnType, methodAnnotations);
						} else {
							FastXmlSerializer.serialize(writer, resultName, namespace, returnValue, returnType, methodAnnotations);
						}

						writer.flush();
					} catch (SerializerException e) {
						e.printStackTrace();
						throw new ServiceInternalErrorException(e.getMessage(), e);
					}
				} else if (Document.class.equals(returnType)) {
					try {
						Document xmlDoc = (Document) returnValue;
						OutputStreamWriter writer = new OutputStreamWriter(outStream);
						XmlDocument.write(xmlDoc.getDocumentElement(), writer);
						writer.flush();
					} catch (XmlException e) {
						e.printStackTrace();
						throw new ServiceInternalErrorException(e.getMessage(), e);
					}

				} else if (returnValue instanceof byte[]) {
					outStream.write((byte[]) returnValue);
				} else if (returnValue instanceof InputStream) {
					InputStream inStream = (InputStream) returnValue;
					Streams.copy(inStream, outStream, false);
				}
				else {
					if (returnValue == null) {
						throw new ServiceInvalidParametersException("Return value element may not be null");
					}

					// String output response
					Writer writer = new OutputStreamWriter(outStream);
					writer.write(returnValue.toString());
					writer.flush();
				}
			} else {
				// no return value to send
				Writer writer = new OutputStreamWriter(outStream);
				writer.write("done.");
				writer.flush();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ServiceInternalErrorException(e.getMessage(), e);
		} catch (ServiceException e) {
			throw e;
		}
	}
	
	/**
	 * Parse an InputStream according to the given mimeType and using the given annotated class as data container
	 * 
	 * @param stream: Input stream to deserialize
	 * @param streamLength: Length of the stream
	 * @param mimeType: Content type of the stream
	 * @param paramType: Parameter type to convert to
	 * @param annotations: Annotations of the parameter
	 * @param tempFiles: Catches all temporarily opened files. Takes care on the destruction of such temporary files after use
	 * @param requestLine: Label used for progress logging
	 * @return the deserialized parameter value
	 */
	protected static Object parseInputStream(InputStream stream, long streamLength, String mimeType, Class<?> paramType, Annotation[] annotations, List<File> tempFiles, String requestLine) throws SerializerException, IOException {
		
		if (xmlSerializer == null) {
			try {
				xmlSerializer = new XmlSerializer();
			} catch (ParserConfigurationException e1) {
				Log.e(LOG_TAG, e1.getMessage());
				throw new SerializerException(e1);
			}
		}
		
		Object result = null;
		String sBuffer;

		String xmlRootName = XmlSerializeHelper.getXmlRootElementName(paramType, annotations);
		Map<String, String> unknownClassTypes = new HashMap<String, String>();

		if (xmlRootName != null) {
			sBuffer = HttpUtils.convertStreamToString(stream);
			result = xmlSerializer.deserialize(sBuffer, xmlRootName, "urn:android.obtazo.com:xsd", paramType, annotations, unknownClassTypes);
		} else {
			if (paramType.equals(InputStream.class)) { 
				OutputStream os = null;
				File tempFile = null;
				try {
					// Read information about the primary media storage
					String externalStorageState = Environment.getExternalStorageState();

					// Write to external storage if available. Else switch to the download cache directory.
					File externalStorage = Environment.getExternalStorageDirectory();
					File downloadCache = Environment.getDownloadCacheDirectory();
					String destinationPath;
					
					if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && externalStorage.exists()) {
						destinationPath = externalStorage.getPath();

						Log.i(LOG_TAG, "Using external storage for buffering: " + externalStorage.getPath().toString());
					} else {
						destinationPath = downloadCache.getPath();
						
						Log.i(LOG_TAG, "External storage is not mounted or not writable. Using download cache dir for buffering instead: " + downloadCache.getPath().toString());
					}

					// Create temporary folder if there isn't any
					File tempDir = new File(destinationPath + "/tmp");
					if (!tempDir.exists()) {
						tempDir.mkdirs();
					}

					// create temporary file with a prefix and a suffix using temporary folder
					tempFile = File.createTempFile("stream", ".tmp", tempDir); 
					
					// ensure the file gets deleted on VM exit
					tempFile.deleteOnExit();

					Log.v(LOG_TAG, "Creating temp file: " + tempFile.getPath().toString());
					
					// buffer into the temp file; the TempFileInputStream deletes it when closed
					os = new FileOutputStream(tempFile);

					tempFiles.add(tempFile);
				} catch (IOException e) { 
					Log.w(LOG_TAG, "No storage available for buffering: " + e.getMessage(), e);
				} 

				if (os == null) { 
					// Fallback if no storage is available
					Log.w(LOG_TAG, "Failed to create temp file. Caching in memory instead.");
					if (streamLength < 0 || streamLength > Integer.MAX_VALUE) {
						Log.w(LOG_TAG, String.format("Stream handling failed: invalid stream length %d\n", streamLength));
						throw new SerializerException("Stream handling failed: could not read all data");
					}

					ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
					byte[] readBuffer = new byte[BUFFER_SIZE];
					long bytesRead = 0;
					long bytesLeft = streamLength;

					// read until the announced length is reached or the stream ends
					while (bytesLeft > 0) {
						int read = stream.read(readBuffer, 0, (int) Math.min(readBuffer.length, bytesLeft));
						if (read < 0) {
							break;
						}
						receiveBuffer.write(readBuffer, 0, read);
						bytesRead += read;
						bytesLeft = streamLength - bytesRead;
					}

					// all announced data must have been read
					if (streamLength != bytesRead) {
						Log.w(LOG_TAG, String.format("Stream handling failed: could not read all data\n"));
						throw new SerializerException("Stream handling failed: could not read all data");
					}

					// the stream must not contain more data than announced
					byte[] ignore = new byte[1024];
					int lenData = stream.read(ignore);
					if (lenData > 0) {
						Log.w(LOG_TAG, String.format("Stream handling failed: could not read all data\n"));
						throw new SerializerException("Stream handling failed: could not read all data");
					}

					return new ByteArrayInputStream(receiveBuffer.toByteArray());
				} else {
					byte[] buffer = new byte[BUFFER_SIZE];
					int bytesRead = 0;
					try {
						long streamStartTime = System.currentTimeMillis();
						long progressCurrentTime = System.currentTimeMillis();
						long progressLastLogTime = progressCurrentTime;
						long bytesFile = 0;
						while ((bytesRead = stream.read(buffer)) > 0) {
							(os).write(buffer, 0, bytesRead);
							bytesFile += bytesRead;

							progressCurrentTime = System.currentTimeMillis();
							if (progressCurrentTime - progressLastLogTime > 10000) {
								// log progress information every 10 sec to logcat
								progressLastLogTime = progressCurrentTime; 
								Log.i(LOG_TAG, new StringBuffer("Receive input stream: ").append(byteSizeToString(bytesFile)).append(" done after ")
										.append(millisecDiffToString(progressCurrentTime - streamStartTime)).append(" (for \"").append(requestLine).append("\"").toString());
							}
						}
						Log.i(LOG_TAG, new StringBuffer("Receive input stream: ").append(byteSizeToString(bytesFile)).append(" done after ")
								.append(millisecDiffToString(progressCurrentTime - streamStartTime)).append(" (for \"").append(requestLine).append("\"").toString());
					} catch (Exception e) {
						Log.w(LOG_TAG, String.format("Stream handling failed: %s - %s\n", e.getMessage(), e.getStackTrace().toString()));
						try {
							os.close();
						} catch (IOException closeException) {
							Log.w(LOG_TAG, "Closing temp file stream failed: " + closeException.getMessage());
						}
						throw new SerializerException("Stream handling failed", e);
					}
					os.close();

					result = new TempFileInputStream(tempFile);
				}
			} else if (paramType.equals(byte[].class)) {
				// Deserialize the stream as byte array
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				int bytesRead = 0;
				while ((bytesRead = stream.read(buffer)) >= 0) {
					bytes.write(buffer, 0, bytesRead);
				}
				result = bytes.toByteArray();
			}
			else {
				sBuffer = HttpUtils.convertStreamToString(stream);
				result = StringSerializer.deserialize(sBuffer, paramType); 
			}
		}
		return result;
	}
	
	public static class TempFileInputStream extends FileInputStream {
		
		File mFile;
		
		public TempFileInputStream(File file) throws FileNotFoundException {
			super(file);
			mFile = file;
		}

		@Override
		public void close() throws IOException {
			super.close();

			if (mFile != null) {
				try {
					Log.i(LOG_TAG, "Deleting temp file " + mFile.getPath().toString());
					mFile.delete();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Unable to remote temp file " + mFile.getPath().toString() + ": " + e.getMessage(), e);
				}
			}
		}
	}
	
	@XmlRootElement(name=HeaderValue.HEADER_VALUE, namespace="")
	public static class HeaderValue {
		public final static String HEADER_VALUE = "HEADER_VALUE";
		public final static String NAME = "name";
		public final static String VALUE = "value";

		@XmlElement(name=NAME)
		public String name;
		
		@XmlElement(name=VALUE)
		public String value;
	}
	
	private final static long KB = 1024;
	private final static long MB = 1024 * 1024;
	private final static long GB = 1024 * 1024 * 1024;
	private final static long SEC = 1000;
	private final static long MIN = 60 * 1000;
	private final static long HOUR = 60 * 60 * 1000;
	
	private static String byteSizeToString(long sizeInByte) {
		StringBuffer sb = new StringBuffer();
		if (sizeInByte < 10 * KB) { 
			sb.append(sizeInByte).append(" bytes");
		} else if (sizeInByte < 10 * MB) { 
			sb.append(sizeInByte / KB).append(".").append(sizeInByte / (KB / 10) % 10).append(" kB");
		} else if (sizeInByte < 10 * GB) { 
			sb.append(sizeInByte / MB).append(".").append(sizeInByte / ((MB) / 10) % 10).append(" MB");
		} else { 
			sb.append(sizeInByte / GB).append(".").append(sizeInByte / ((GB) / 10) % 10).append(" GB");
		}
		return sb.toString();
	}

	private static String millisecDiffToString(long millisecDiff) {
		StringBuffer sb = new StringBuffer();
		if (millisecDiff < 2 * SEC) { 
			sb.append(millisecDiff).append(" millisec");
		} else if (millisecDiff < 2 * MIN) { 
			sb.append(millisecDiff / SEC).append(".").append(millisecDiff / (SEC / 10) % 10).append(" sec");
		} else { 
			sb.append(millisecDiff / HOUR).append(":").append((millisecDiff / MIN) % 60).append(":").append((millisecDiff / SEC) % 60).append(".").append(millisecDiff / (SEC / 10) % 10);
		}
		return sb.toString();
	}
}
