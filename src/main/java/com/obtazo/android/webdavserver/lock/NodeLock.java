/*
 * Holds one lock's state in memory: the locked path, its token, expiry, inheritance flag,
 * exclusive or shared scope and owner text. LockDBProvider persists every field except scope.
 */
package com.obtazo.android.webdavserver.lock;

import java.util.Date;
import java.util.UUID;

/**
 * Represents the lock on a node (says what path, when it expires, if is shared and so on).
 */
public class NodeLock {
	/**
	 * Neither constructor sets this, so it stays null until setScope is called.
	 */
	private String scope;
	private String objectPath;
	private Date expirationDate;
	private boolean inheritance;
	private boolean exclusive;
	private String lockId;
	private String ownerInfo;
	
	/**
	 * Used for new locks; the token is a fresh random UUID string.
	 */
	public NodeLock(String objectPath, Date expirationDate, boolean isInheritance, boolean isExclusive, String ownerInfo) {
		this.objectPath = objectPath;
		this.expirationDate = expirationDate;
		this.inheritance = isInheritance;
		this.lockId = UUID.randomUUID().toString();
		this.exclusive = isExclusive;
		this.ownerInfo = ownerInfo;
	}
	
	/**
	 * Used when rebuilding a stored lock, so it keeps the saved token.
	 */
	public NodeLock(String tokenID, String objectPath, Date expirationDate, boolean isInheritance, boolean isExclusive, String ownerInfo) {
		this.objectPath = objectPath;
		this.expirationDate = expirationDate;
		this.inheritance = isInheritance;
		this.lockId = tokenID;
		this.exclusive = isExclusive;
		this.ownerInfo = ownerInfo;
	}
	
	public String getObjectPath() {
		return objectPath;
	}
	
	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}
	
	public Date getExpirationDate() {
		return expirationDate;
	}
	
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public boolean isInheritance() {
		return inheritance;
	}
	
	public void setInheritance(boolean isInheritance) {
		this.inheritance = isInheritance;
	}

	public boolean isExclusive() {
		return exclusive;
	}
	
	/**
	 * Always the opposite of isExclusive, so every lock is exactly one of the two.
	 */
	public boolean isShared() {
		return !exclusive;
	}

	public void setExclusive(boolean isExclusive) {
		this.exclusive = isExclusive;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getOwnerInfo() {
		return ownerInfo;
	}

	public void setOwnerInfo(String ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * Only a date strictly before now counts as expired, so a date equal to the current
	 * millisecond does not. A null date throws NullPointerException.
	 */
	public boolean hasExpired() {
		return this.expirationDate.before(new Date());
	}
}
