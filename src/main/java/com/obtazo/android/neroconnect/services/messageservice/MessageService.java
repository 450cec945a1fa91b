/*
 * Exposes SMS operations as web methods: splitting a text into the parts an SMS send would use,
 * and sending a text to a destination. Each call fetches the default SmsManager afresh, so no
 * state is kept between calls. The constructor and the register hooks do nothing.
 */
package com.obtazo.android.neroconnect.services.messageservice;

import android.content.Context;
import android.telephony.gsm.SmsManager;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.logging.Logger;

@WebService
public class MessageService extends RPCService
{		
	public static Logger log =  Logger.getLogger(MessageService.class.getSimpleName());
	
	public MessageService(final Context context)
	{
	}
	
	@Override
	public void onRegister()
	{
	}
	
	@Override
	public void onUnregister()
	{
	}
	
	
	@WebMethod
	(
			readOnly = true
	)
	@XmlRootElement
	(
			name = "message", namespace = "urn:android.obtazo.com:xsd"
	)
	@XmlElements(
			{
				@XmlElement(name = "part", type = String.class)
			}
	)
	public ArrayList<String> divideMessage
	(
		@WebParam(name="message") final String sMessage	
	)
	throws ServiceException
	{
		// The parts are returned as-is and serialized as "part" elements inside a "message" root;
		// nothing is sent, which matches readOnly = true.
		SmsManager sm = SmsManager.getDefault();
		return sm.divideMessage(sMessage);
	}

	
	@WebMethod
	(
			readOnly = false
	)
	public boolean sendShortMessage
	(
		@WebParam(name="destination") final String sDestination,
		@WebParam(name="message") final String sMessage		
	)
	throws ServiceException
	{
		SmsManager sm = SmsManager.getDefault();
		// No sent or delivery intents are passed, so the outcome of the send is never reported
		// back. true only means sendTextMessage returned without throwing.
		sm.sendTextMessage(sDestination, null, sMessage, null, null);
		return true;		
	}
}
