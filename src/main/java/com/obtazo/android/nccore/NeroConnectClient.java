/*
 * Declares an empty public class with no fields or methods.
 */
package com.obtazo.android.nccore;

public class NeroConnectClient {

}
