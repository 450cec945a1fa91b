/*
 * Abstract base for RPC services that exposes a read-only "service.wadl" method, returning a WADL
 * document built from the request's host header and the concrete service instance.
 */
package com.obtazo.android.neroconnect.services;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import org.w3c.dom.Document;

@WebService
public abstract class RPCService implements RegisteredService {
	@WebMethod(name = "service.wadl", readOnly = true)
	public Document processWADL(
			@WebParam(name = "host", type = WebParam.Type.HEADER) String host)
			throws ServiceException {
		final String prefix = "http://";
		String baseUrl = prefix + host;

		// Passing this hands over the concrete subclass instance rather than the abstract base.
		return WADLResponseHandler.describeService(baseUrl, this);
	}
}
