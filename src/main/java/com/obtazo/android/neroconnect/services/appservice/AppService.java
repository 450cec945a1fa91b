package com.obtazo.android.neroconnect.services.appservice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.contentprovider.LocalFileContentProvider;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceInternalErrorException;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

@WebService
public class AppService extends RPCService {

	private static Logger log = Logger.getLogger(AppService.class.getSimpleName());

	private Context mContext;
	private PackageManager mPackageManager;

	public AppService(Context context) {
		mContext = context;
		mPackageManager = mContext.getPackageManager();
	}

	@WebMethod(readOnly = true)
	public boolean isInstallNonMarketAppsAllowed() throws ServiceException {
		int result = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		return result == 0 ? false : true;
	}

	/**
	 * Starts the package installer for the given local package file.
	 */
	@WebMethod(readOnly = false)
	public boolean installPackage(@WebParam(name = "pathToFile") String pathToFile)
			throws ServiceException {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			File file = new File(pathToFile);
			if (null == file || !file.exists() || !file.canRead()) {
				throw new ServiceInternalErrorException(String.format(
						"Installation package \"%s\" not found!", pathToFile));
			}

			Uri uriToFile = Uri.parse(pathToFile);
			Uri packageUri = Uri.withAppendedPath(LocalFileContentProvider.CONTENT_URI,
					uriToFile.getPath());
			intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		}
		catch (SecurityException e) {
			throw new ServiceInternalErrorException("Failed to install package: " + e.getMessage(), e);
		}
		catch (android.content.ActivityNotFoundException e) {
			throw new ServiceInternalErrorException("Failed to install package: " + e.getMessage(), e);
		}

		return true;
	}

	/**
	 * Starts the uninstall dialog for the given package.
	 */
	@WebMethod(readOnly = false)
	public boolean uninstallPackage(@WebParam(name = "packageName") String packageName)
			throws ServiceException {
		try {
			Uri uri = Uri.fromParts("package", packageName, null);
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		catch (SecurityException e) {
			throw new ServiceInternalErrorException("Failed to install package: " + e.getMessage(), e);
		}
		catch (android.content.ActivityNotFoundException e) {
			throw new ServiceInternalErrorException("Failed to install package: " + e.getMessage(), e);
		}

		return true;
	}

	/**
	 * 
	 * @return List<ApplicationInfo>
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "Applications", namespace="urn:android.obtazo.com:xsd")
	public @XmlElements(value = { @XmlElement(name = "ApplicationInfo", type = ApplicationInfo.class) })
	List<ApplicationInfo> getInstalledApplications() {

		return mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
	}

	/**
	 * 
	 * @return List<PackageInfo>
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "Packages", namespace="urn:android.obtazo.com:xsd")
	public @XmlElements(value = { @XmlElement(name = "PackageInfo", type = PackageInfo.class) })
	List<PackageInfo> getInstalledPackages() {

		return mPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
	}

	/**
	 * Retrieves the icon resource of the application.
	 */
	@WebMethod(readOnly = true)
	public InputStream getApplicationIcon(@WebParam(name = "packageName") String packageName)
			throws ServiceException {
		try {
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
			if (0 == appInfo.icon) {
				throw new ServiceException("Application provides no icon resource.");
			}
			Resources appResources = mPackageManager.getResourcesForApplication(appInfo);
			return appResources.openRawResource(appInfo.icon);
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
		catch (Resources.NotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Retrieves a string resource of the application.
	 */
	@WebMethod(readOnly = true)
	public String getApplicationString(@WebParam(name = "packageName") String packageName, @WebParam(name = "resId") int resId)
			throws ServiceException {
		try {
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
			Resources appResources = mPackageManager.getResourcesForApplication(appInfo);
			return appResources.getString(resId);
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
		catch (Resources.NotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Retrieves a raw resource of the application.
	 */
	@WebMethod(readOnly = true)
	public InputStream getRawApplicationResource(@WebParam(name = "packageName") String packageName, @WebParam(name = "resId") int resId)
			throws ServiceException {
		try {
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
			Resources appResources = mPackageManager.getResourcesForApplication(appInfo);
			return appResources.openRawResource(resId);
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
		catch (Resources.NotFoundException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	@Override
	public void onUnregister() {
	}

	@Override
	public void onRegister() {
	}

}
