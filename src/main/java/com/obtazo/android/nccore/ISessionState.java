package com.obtazo.android.nccore;

/**
 * Provides the current session state.
 */
public interface ISessionState {
	/**
	 * The state is a plain int; no constants for its values are declared here.
	 */
	public int getState();
}
