/*
 * Handles a LOCK request on an existing local file. A LockImpl built from the parsed lockinfo
 * body, the path, Depth and Timeout either takes a new lock or refreshes an existing one. On
 * success the node's lock state is rendered as a prop element wrapping lockdiscovery and
 * activelock. The lock token goes back two ways: appended to the caller's StringBuilder and inside
 * the XML body. Failures reach the caller as a thrown HttpResponseException carrying the status
 * code to send.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.lock.LockImpl;
import com.obtazo.android.webdavserver.lock.NodeLock;
import com.obtazo.android.webdavserver.xmlelements.ActivelockXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DepthXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ExclusiveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockinfoXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockscopeXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocktokenXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocktypeXmlElement;
import com.obtazo.android.webdavserver.xmlelements.OwnerXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropXmlElement;
import com.obtazo.android.webdavserver.xmlelements.Properties;
import com.obtazo.android.webdavserver.xmlelements.SharedXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TimeoutXmlElement;
import com.obtazo.android.webdavserver.xmlelements.WriteXmlElement;

import java.io.File;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class Lock {

	/**
	 * A request without a body refreshes the locks of the resource.
	 */
	public static WebDAVXmlElement httpMethod(LockinfoXmlElement lock, String localFilepath, String depth, String timeout, StringBuilder lockToken)
																			throws HttpResponseException {
		
		File localFile = new File(localFilepath);
		// A path with no file behind it ends the request here, before any lock state is created or
		// touched.
		if( localFile == null || !localFile.exists()) {
			throw new HttpResponseException(HttpStatus.SC_CREATED, "Lock on a null resource");
		}
		
		if (depth != null && depth.equals("infinite")) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "A group operation (transaction) of Depth must be 1 or Depth, But infinity was attempted.");
		}

		// LockImpl receives the raw lockinfo, so a request without a body (a refresh) and a new
		// lock both go through the same lock() call.
		LockImpl l = new LockImpl(lock,localFilepath,depth,timeout);
		if (!l.lock()) {
			// A null lockinfo means this was a refresh, so a failure means there was no lock to
			// renew (412); with a body, failure means a conflicting lock exists (423).
			if (lock == null) {
				throw new HttpResponseException(HttpStatus.SC_PRECONDITION_FAILED, "There is no lock to refresh.");
			}
			throw new HttpResponseException(HttpStatus.SC_LOCKED, "The resource is locked.");
		}
		
		NodeLock node = l.getNodeLock();
		// The caller's builder is appended to, not cleared, so it must arrive empty to end up
		// holding only "<opaquelocktoken:" + id + ">".
		lockToken.append("<opaquelocktoken:").append(node.getLockId()).append(">");

		// The answer is the lockdiscovery property holding the lock
		LockscopeXmlElement lockscope = new LockscopeXmlElement();
		lockscope.append(node.isExclusive() ? new ExclusiveXmlElement() : new SharedXmlElement());
		LocktypeXmlElement locktype = new LocktypeXmlElement();
		locktype.append(new WriteXmlElement());
		DepthXmlElement lockdepth = new DepthXmlElement();
		// An inheriting lock covers the whole subtree and is reported as "infinity"; otherwise it
		// is reported as "0".
		lockdepth.set(node.isInheritance() ? "infinity" : "0");
		OwnerXmlElement owner = new OwnerXmlElement();
		owner.setValue(node.getOwnerInfo());
		TimeoutXmlElement locktimeout = new TimeoutXmlElement();
		// The timeout is the time left until expiry, in whole seconds, truncated by integer
		// division: an expiry 3600500 ms from now gives "Second-3600".
		locktimeout.set("Second-" + (node.getExpirationDate().getTime() - System.currentTimeMillis()) / 1000);
		HrefXmlElement href = new HrefXmlElement();
		href.set("opaquelocktoken:" + node.getLockId());
		LocktokenXmlElement locktoken = new LocktokenXmlElement();
		locktoken.append(href);

		ActivelockXmlElement activelock = new ActivelockXmlElement();
		// The children are appended in the order lockscope, locktype, depth, owner, timeout,
		// locktoken, which is the order they appear in the response.
		activelock.append(lockscope).append(locktype).append(lockdepth).append(owner).append(locktimeout).append(locktoken);
		Properties.LockdiscoveryXmlElement lockdiscovery = new Properties.LockdiscoveryXmlElement();
		lockdiscovery.append(activelock);
		PropXmlElement prop = new PropXmlElement();
		prop.append(lockdiscovery);
		
		return prop;
	}
	
}
