/*
 * A concrete background service. After the base class's onCreate, it registers four service
 * objects through registerService, and its start and destroy steps only defer to the base class.
 */
package com.obtazo.android.motosync;

import android.content.Intent;

import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.services.contentproviderservice.ContentProviderService;
import com.obtazo.android.neroconnect.services.diverseservice.DiverseService;
import com.obtazo.android.neroconnect.services.pimservice.ContactsService;
import com.obtazo.android.neroconnect.services.platformservice.PlatformService;

import java.util.logging.Logger;

public class BackgroundService extends AbstractBackgroundService
{
	public final static Logger log = Logger.getLogger(BackgroundService.class.getSimpleName());
	
	/*
	 *  (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		// The base class's creation runs before any registerService call.
		super.onCreate();
		
		/*
		 * Let's register the relevant services for real now.
		 */
		log.info("Registering web service providers...");
		registerService(new ContentProviderService( this ));
		// Only the contacts service also receives the sync database handed out by the base class.
		registerService(new ContactsService( this, getSyncDatabaseInstance() ));
		registerService(new DiverseService( this ));
		registerService(new PlatformService( this ));
	}

	/*
	 *  (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		// Kept only to delegate; it adds no start handling of its own.
		super.onStart(intent, startId);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
