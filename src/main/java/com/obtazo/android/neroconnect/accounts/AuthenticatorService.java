/*
 * Hosts the Authenticator for the system. onCreate builds the single instance tied to this
 * service, and onBind returns its binder, which relies on Android calling onCreate before onBind.
 * The static helper builds a diagnostic string listing the authenticator types this package
 * registered.
 */
package com.obtazo.android.neroconnect.accounts;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public class AuthenticatorService extends Service {

  private Authenticator mAuthenticator;

  @Override
  public void onCreate() {
    mAuthenticator = new Authenticator(this);
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mAuthenticator.getIBinder();
  }
  
  static public String getLocalAuthenticatorInfoString(Context context) {
      AccountManager accountManager = AccountManager.get(context);
      AuthenticatorDescription[] descrs = accountManager.getAuthenticatorTypes();
      // Stays null until a descriptor from this package appears, so a null return means none was
      // registered.
      StringBuffer sb = null;
      for (AuthenticatorDescription descr : descrs) {
          if (TextUtils.equals(descr.packageName, context.getPackageName() )) {
              if (sb == null) {
                  sb = new StringBuffer("local authenticator descriptors: ");
              }
              // Each matching descriptor adds label (or labelId), packageName and type, each
              // ending in ", ". One match gives "local authenticator descriptors: label=\"L\",
              // packageName=\"p\", type=\"t\", ".
              String label = context.getString(descr.labelId);
              if (label != null) {
                  sb.append("label=\"" + label + "\", ");
              }
              else {
                  sb.append("labelId=" + descr.labelId + ", ");
              }
              sb.append("packageName=\"" + descr.packageName + "\", ");
              sb.append("type=\"" + descr.type + "\", ");
          }
      }
      return sb==null?null:sb.toString();
  }

}
