/*
 * Empty common base type for the request message classes.
 */
package com.obtazo.android.nccore.ncmsgs;

public class MyNeroRequest
{
}
