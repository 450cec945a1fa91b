/*
 * Holds an account name and account type pair and serializes it as PSContactsAccountInfo, with
 * "accountname" and "accounttype" elements mapped through the annotated getter and setter pairs.
 * Equality and hashing both use these two strings, so instances can be compared and placed in
 * hash-based collections.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement
(
		name = "PSContactsAccountInfo", namespace = "urn:android.obtazo.com:xsd"
)
public class AccountInfo
{
	protected String accountName = null;
	protected String accountType = null;

	// Leaves both fields null until the setters fill them in.
	public AccountInfo()
	{
		super();
	}
	
	public AccountInfo(String sAccountName, String sAccountType)
	{
		super();
		this.accountName = sAccountName;
		this.accountType = sAccountType;
	}
	
	@XmlElement(name = "accountname", type = String.class)
	public String getAccountName()
	{
		return accountName;
	}
	@XmlElement(name = "accountname", type = String.class)
	public void setAccountName(final String sKey)
	{
		this.accountName = sKey;
	}
	@XmlElement(name = "accounttype", type = String.class)
	public String getAccountType()
	{
		return accountType;
	}
	@XmlElement(name = "accounttype", type = String.class)
	public void setAccountType(final String sValue)
	{
		this.accountType = sValue;
	}
	
	@Override
	public boolean equals(Object another)
	{
		if(another instanceof AccountInfo)
		{
			AccountInfo anotherAccount = (AccountInfo)another;
			// Equal only when the other object is an AccountInfo (or a subclass) and both name and
			// type match under PIMUtils.areEqualStrings.
			return PIMUtils.areEqualStrings(this.getAccountName(), anotherAccount.getAccountName())
					&& PIMUtils.areEqualStrings(this.getAccountType(), anotherAccount.getAccountType());
		}
		else    
			return false;
	}

	@Override
	public int hashCode()
	{
		// A null field contributes 0. For example, a null name with type "t" hashes to 31 * 0 +
		// "t".hashCode().
		int result = (accountName == null) ? 0 : accountName.hashCode();
		result = 31 * result + ((accountType == null) ? 0 : accountType.hashCode());
		return result;
	}
}
