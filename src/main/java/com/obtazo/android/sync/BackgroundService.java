/*
 * Registers a fixed set of content services with the base background service, in one pass during
 * onCreate, each built with this service as its context. Contacts and calendars also receive the
 * sync database from the base class and are added only from SDK level ECLAIR up, where a failure
 * in either is logged and skipped. Any other failure during registration aborts creation of the
 * service.
 */
package com.obtazo.android.sync;

import android.os.Build;

import com.obtazo.android.neroconnect.Globals;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.services.appservice.AppService;
import com.obtazo.android.neroconnect.services.browserdataservice.BrowserDataService;
import com.obtazo.android.neroconnect.services.contentproviderservice.ContentProviderService;
import com.obtazo.android.neroconnect.services.contentproviderservice.generic.GenericContentProviderService;
import com.obtazo.android.neroconnect.services.diverseservice.DiverseService;
import com.obtazo.android.neroconnect.services.fileservice.FileService;
import com.obtazo.android.neroconnect.services.mediaservice.MediaService;
import com.obtazo.android.neroconnect.services.messageservice.MessageService;
import com.obtazo.android.neroconnect.services.pimservice.CalendarsService;
import com.obtazo.android.neroconnect.services.pimservice.ContactsService;
import com.obtazo.android.neroconnect.services.platformservice.PlatformService;
import com.obtazo.android.neroconnect.services.powermanagerservice.PowerManagerService;
import com.obtazo.android.neroconnect.services.ringtoneservice.RingtoneService;
import com.obtazo.android.neroconnect.services.serializertestservice.SerializerTestService;
import com.obtazo.android.neroconnect.services.ssdpservice.SsdpService;
import com.obtazo.android.neroconnect.services.userdictionaryservice.UserDictionaryService;
import com.obtazo.android.neroconnect.services.webdav.NeroDAVService;
import com.obtazo.android.neroconnect.services.webdav.WebDAVService;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The BackgroundService implementation. This is application specific. This service
 * creates and registers all the services serving specific platform(model) specific content.
 * To extend the support to additional data types, register any services related to those data types here.
 */
public class BackgroundService extends AbstractBackgroundService {
    private static final ArrayList<Class<?>> mServices = new ArrayList<Class<?>>();

    /**
     * The logger is named after the runtime class.
     */
    private final Logger log = Logger.getLogger(this.getClass().getSimpleName());

    /**
     * Registration runs once per service creation, after the base class has done its own onCreate
     * work.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            registerService(new PowerManagerService(this));
            registerService(new PlatformService(this));
            registerService(new ContentProviderService(this));
            registerService(new GenericContentProviderService(this));
            registerService(new MessageService(this));
            registerService(new FileService(this));
            registerService(new SerializerTestService(this));
            registerService(new SsdpService(this));
            registerService(new DiverseService(this));
            registerService(new AppService(this));
            registerService(new BrowserDataService(this));
            registerService(new UserDictionaryService(this));
			// Before ECLAIR these two services are never constructed. The inner catch keeps a
			// failing contacts or calendars service from stopping the media and WebDAV
			// registrations that follow.
			if (Globals.SDK_VERSION >= Build.VERSION_CODES.ECLAIR) {
				try {
					registerService(new ContactsService(this, getSyncDatabaseInstance()));
					registerService(new CalendarsService(this, getSyncDatabaseInstance()));
				}
				catch (Exception e) {
					log.warning(e.getMessage());
				}
			}
            registerService(new MediaService(this));
            registerService(new RingtoneService(this));
            registerService(new WebDAVService(this));
            registerService(new NeroDAVService(this));
        } catch (Exception e) {
            // Any exception outside the inner block is logged as severe and rethrown unchecked, so
            // onCreate fails instead of continuing with a partly registered set.
            log.severe(e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
