package com.obtazo.android.nccore;

import com.obtazo.android.nccore.ncmsgs.MyNeroDataUser;

/**
 * Nero Connect Point event listener
 */
public interface INeroConnPointListener {
	/**
	 * Zero is a normal stop and every failure reason is negative, so a reason below zero means an
	 * error.
	 */
	public static final int REASON_NORMAL = 0;
	public static final int REASON_CONNECT_ERROR = -1;
	public static final int REASON_INTERNAL_ERROR = -2;
	public static final int REASON_DEV_REGISTRATION_FAILURE = -3;
	public static final int REASON_SELECTION_ERROR = -4;
	public static final int REASON_REGISTER_NOTIFY_FAILURE = -5;
	public static final int REASON_RECEIVE_NOTIFY_FAILURE = -6;
	public static final int REASON_USER_REGISTRATION_FAILURE = -7;

	/**
	 * Nero Connect Point is started
	 */
	public void started();

	/**
	 * Nero Connect Point is terminated
	 * 
	 * @param reason - one of INeroConnPointListener.REASON_XXX
	 */
	public void terminated(int reason);

	/**
	 * A user has logged in
	 */
	public void onLogin(MyNeroDataUser user);

	/**
	 * The user has logged out
	 */
	public void onLogout();
}
