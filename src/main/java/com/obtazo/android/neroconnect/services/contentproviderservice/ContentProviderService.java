/*
 * Exposes an RPC web service that reads and changes Android content-provider data and MediaStore
 * files, handing each web method to one of three helpers. initialize() must run before any web
 * method: it builds one Definitions instance and gives it to the query, update and media-store
 * helpers, so they and description() all work from the same object. Read-only methods take string
 * targets. addRows, removeRows, updateRows and writeMediaStore take their payload from the POST
 * body.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import android.content.Context;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsSerializable;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.InputStream;
import java.util.logging.Logger;

/**
 * This class implements a RPC service that can be used to access an internal Android database.
 * 
 */
@WebService
public class ContentProviderService extends RPCService {
    /**
     * Shared logger; the media-store helper also writes its warnings here.
     */
    public static Logger log = Logger.getLogger(ContentProviderService.class.getSimpleName());
	// --- members ---

	protected final Context mContext;

	/**
	 * Created in initialize() and null until then, so description() returns null if it is called
	 * first.
	 */
	private Definitions mDefinitions;

	/**
	 * Helper fields stay null until initialize() runs; a web method called before that fails on a
	 * null helper.
	 */
	protected ContentProviderServiceQuery mHelperQuery;

	protected ContentProviderServiceUpdate mHelperUpdate;

	protected ContentProviderServiceMediaStore mHelperMediaStore;
	
	// --- public methods ---

	public ContentProviderService(final Context context) {
		super();

		// The constructor only keeps the context; the helpers are built later from it in
		// initialize().
		mContext = context;
	}

	/**
	 * Each call replaces the definitions and all three helpers with fresh instances, dropping any
	 * state the old ones held.
	 */
	public void initialize() throws ServiceException {
		mDefinitions = new Definitions();
		mHelperQuery = new ContentProviderServiceQuery(mContext, mDefinitions);
		mHelperUpdate = new ContentProviderServiceUpdate(mContext, mDefinitions);
		mHelperMediaStore = new ContentProviderServiceMediaStore(mContext, mDefinitions);
	}

	/**
	 * When the request omits target, the annotation supplies "*"; the query helper decides how to
	 * read it.
	 */
	@WebMethod(readOnly = true)
	public @XmlRootElement(name = "StringArray", namespace = "urn:android.obtazo.com:xsd")
	String[] getDatabaseList(
			final @WebParam(name = "target", defaultValue = "*", optional = true) String target)
			throws ServiceException {
		return mHelperQuery.getDatabaseList(target);
	}

	/**
	 * When the request omits them, the annotation supplies start 0, count -1 and level 1. All
	 * values pass unchanged to the query helper.
	 */
	@WebMethod(readOnly = true)
	public Database query(
			final @WebParam(name = "target", comment = "target database: \"database&lt;/view&gt;&lt;#rowID&gt;&lt;#twig&gt;\"") String target,
			final @WebParam(name = "columns", comment = "SELECT: \"column,...\"", optional = true) String columnSelection,
			final @WebParam(name = "start", comment = "start at row position", defaultValue = "0", optional = true) int startPosition,
			final @WebParam(name = "count", comment = "limit result row count", defaultValue = "-1", optional = true) int count,
			final @WebParam(name = "level", comment = "restrictes the result: 0 - rowID; 1 - minimum values; 2 - default values; >2 - even more;", defaultValue = "1", optional = true) int level)
			throws ServiceException {
		// A ServiceException from the helper reaches the caller as is.
		try {
			return mHelperQuery.query(target, columnSelection, startPosition, count, level);
		} catch (ServiceException ex) {
			throw ex;
		}
	}

	/**
	 * Declares plain Exception rather than ServiceException, so any failure from the helper's
	 * addRows propagates.
	 */
	@WebMethod(readOnly = false, method = WebMethod.Method.POST)
	public UpdateResult addRows(final @WebParam(name = "body", type = WebParam.Type.BODY) Database database)
			throws Exception {
		return mHelperUpdate.addRows(database);
	}

	@WebMethod(readOnly = false, method = WebMethod.Method.POST)
	public UpdateResult removeRows(
			final @WebParam(name = "body", type = WebParam.Type.BODY) Database database)
			throws ServiceException {
		return mHelperUpdate.removeRows(database);
	}

	@WebMethod(readOnly = false, method = WebMethod.Method.POST)
	public UpdateResult updateRows(
			final @WebParam(name = "body", type = WebParam.Type.BODY) Database database)
			throws ServiceException {
		return mHelperUpdate.updateRows(database);
	}
	
	/**
	 * The stream comes from the content resolver still open; closing it falls to whoever consumes
	 * the response.
	 */
	@WebMethod(readOnly = true)
	public InputStream readMediaStore(
			final @WebParam(name = "target") String target)
			throws ServiceException {
		return mHelperMediaStore.read(target);
	}
	
	/**
	 * The helper returns true only after the whole body is copied; failures arrive as
	 * ServiceException.
	 */
	@WebMethod(readOnly = false, method = WebMethod.Method.POST)
	public boolean writeMediaStore(
			final @WebParam(name = "target") String target,
			final @WebParam(name = "body", type = WebParam.Type.BODY) InputStream inputStream)
			throws ServiceException {
		return mHelperMediaStore.write(target, inputStream);
	}
	
	/**
	 * Returns as soon as the scan is started; the scan itself runs in media-scanner callbacks.
	 */
	@WebMethod(readOnly = false, method = WebMethod.Method.POST)
	public void triggerMediaScanner(
			final @WebParam(name = "path") String path)
			throws ServiceException {
		mHelperMediaStore.triggerMediaScanner(path);
	}
	
	/**
	 * Returns the same Definitions object the helpers were built with.
	 */
	@WebMethod(readOnly = true)
	public DefinitionsSerializable description() {
		return mDefinitions;
	}

	// --- Service public methods ---

	@Override
	public void onRegister() {
		// does nothing here
	}

	/**
	 * Neither registration hook does any work; all setup happens in initialize().
	 */
	@Override
	public void onUnregister() {
		// does nothing here
	}

}
