package com.obtazo.android.nccore.interfaces;

/**
 * class to hold the credentials of the user (to be used while starting the NCCore).
 * The information shouldn't be changed after the NCCore is started.
 */
public interface ICredentialsProvider 
{
    /**
     * @return user name
     */
    String getUserName();

    /**
     * @return user's password
     */
    String getPassword();

}
