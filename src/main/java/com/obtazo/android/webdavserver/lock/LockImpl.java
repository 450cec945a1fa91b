package com.obtazo.android.webdavserver.lock;

import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockinfoXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactioninfoXmlElement;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Implements of the lock. Implements the required effects of the current request. 
 *  
 */
public class LockImpl {
	public static final String DEFAULT_LOCK_OWNER = "";
	/**
	 * The refresh constructor takes no Timeout header, so it keeps this value.
	 */
	private static final int DEFAULT_TIMEOUT = Integer.MAX_VALUE;
	private static final int MAX_TIMEOUT = Integer.MAX_VALUE;
	
	private static final int LOCK_CREATION = 0;
	private static final int LOCK_REFRESH = 1;

	
	protected final static int INFINITY = 2147483647;

	public static final String E_LOCKTYPE = "locktype";
	public static final String E_LOCKSCOPE = "lockscope";
	public static final String E_OWNER = "owner";
	public static final String E_LOCKTOKEN = "locktoken";
	public static String E_SHARED = "shared";
	

	private int lockDuration = DEFAULT_TIMEOUT;
	private int depth;
	private String path;
	private int lockType;
	
	// the information xml element of the lock/refresh request
	private LockinfoXmlElement lockInfo;
	private String lockInfo_lockScope;
	private String lockInfo_lockType;
	private String lockInfo_lockOwner;
	
	private TransactioninfoXmlElement transactioninfo;
	private String lockToken;
	private NodeLock nodeLock;


   /**
     * Constructor used when the request body should be parsed by this class to identify
     * the requested action.
     * 
     * @param request the information xml element of the request body
     * @param path the absolute path of the locked object
     * @param depth the depth of the request. The range of depth:
     * 			0 					- Lock the object the path points to only.
     * 			1 					- Lock the collection the path points to and the resources within it.
	 *			infinity 			- Lock the collection the path points to, its resources and members.
     * @param timeout value of the Timeout header
     */
    public LockImpl(LockinfoXmlElement request, String path, String depth, String timeout) {
		
		this.lockInfo = request;
		this.path = path;
		
		// Any other depth string, including null, leaves depth at the field default of 0. Infinity
		// is stored as Integer.MAX_VALUE.
		if ("0".equals(depth)) {
			this.depth = 0;
		} else if ("1".equals(depth)) {
			this.depth = 1;
		} else if ("infinity".equalsIgnoreCase(depth)) {
			this.depth = Integer.MAX_VALUE;
		}
		
		this.lockDuration = extractLockDuration(timeout);
    }

    public LockImpl(TransactioninfoXmlElement request, String path, String lockToken) {
		this.transactioninfo = request;
		this.path = path;
		this.lockToken = lockToken;
    }


	/**
	 * Only the first comma-separated entry counts: "Second-3600, Infinite" gives 3600. "Infinite"
	 * is matched ignoring case, but "Second-" is case-sensitive. Other text throws
	 * NumberFormatException, and a null header throws NullPointerException.
	 */
	private int extractLockDuration(String hStr) {
		int firstCommaPos = hStr.indexOf(',');
		if (firstCommaPos != -1) {
			hStr = hStr.substring(0, firstCommaPos);
		}
		if (hStr.startsWith("Second-")) {
			return Integer.parseInt(hStr.substring("Second-".length()));
		} else {
			if (hStr.equalsIgnoreCase("Infinite")) {
				return LockImpl.MAX_TIMEOUT;
			} else {
				return Integer.parseInt(hStr);
			}
		}
	}

    
    /**
     * Parse the lock request to determine lock type and depth also.
     */
	protected void parseRequest() {
		if(this.lockInfo != null){
	        parseLockInfo();
		} else {
			lockType = LOCK_REFRESH;
		}
	}

    /**
     * Parse lock information.
     */
    protected void parseLockInfo() {
		lockType = LOCK_CREATION;

		WebDAVXmlElement lockScopeElement = null;
		WebDAVXmlElement lockTypeElement = null;
		WebDAVXmlElement lockOwnerElement = null;

		// If a child name repeats, the last occurrence wins.
		Vector<WebDAVXmlElement> elements = lockInfo.getChilds();
		for (WebDAVXmlElement element : elements) {
			if (E_LOCKSCOPE.equals(element.getName())) {
				lockScopeElement = element;
			} else if (E_LOCKTYPE.equals(element.getName())) {
				lockTypeElement = element;
			} else if (E_OWNER.equals(element.getName())) {
				lockOwnerElement = element;
			}
		}

		parseLockScope(lockScopeElement);
		parseLockType(lockTypeElement);
		parseOwner(lockOwnerElement);
    }
    

    /**
     * Parse LockScope element. 
     * @param lockScopeElement
     */
    private void parseLockScope(WebDAVXmlElement lockScopeElement) {
		if (lockScopeElement != null) {
			// The scope is set only when lockscope has exactly one child; otherwise it stays null.
			// lock() dereferences it, so a creation request needs such a lockscope.
			if (lockScopeElement.getChilds().size() == 1) {
				lockInfo_lockScope = lockScopeElement.getChilds().get(0).getName();
			}
		}
    }
    
    /**
     * Parse LockType element.
     * @param lockTypeElement
     */
    private void parseLockType(WebDAVXmlElement lockTypeElement) {
		if (lockTypeElement != null) {
			if (lockTypeElement.getChilds().size() == 1) {
				lockInfo_lockType = lockTypeElement.getChilds().get(0).getName();
			}
		}
    }
    
    /**
     * Parse Owner element.
     * @param ownerElement
     */
    private void parseOwner(WebDAVXmlElement ownerElement) {
    	if(ownerElement == null){
    		lockInfo_lockOwner = DEFAULT_LOCK_OWNER;
    	} else {
			// The owner is taken only from a single child's value. Zero or several children, or an
			// empty value, fall back to DEFAULT_LOCK_OWNER.
			if (ownerElement.getChilds().size() == 1) {
				WebDAVXmlElement element = ownerElement.getChilds().get(0);
				lockInfo_lockOwner = element.getValue();
			} 
			
			if (lockInfo_lockOwner == null || lockInfo_lockOwner.length() == 0) {
				lockInfo_lockOwner = DEFAULT_LOCK_OWNER;
			}
    	}
    }
    
    
	/**
	 * Check if the current path targets a collection resource.
	 */
	private boolean isCollection() {
		return this.path.endsWith("/");
	}

	
    /**
     * Scans all stored locks for one whose token the Lock-Token header holds, as in
     * "<opaquelocktoken:token>". Returns null when none matches, including when lockToken is null.
     */
    private NodeLock findMatchingNodeLock(boolean inherited) {
        NodeLock nodeLock = null;
        List<NodeLock> lst = LockDBProvider.getInstanse().getAllLocks();
        for(NodeLock n : lst) {
        	if(this.lockToken != null && this.lockToken.contains(n.getLockId())) {
        		nodeLock = n;
        		break;
        	}
        }
        return nodeLock;
    }
    
    /**
     * Unlocks a node if it was locked.
     * @return always true
     */
    public boolean unlock() {
        NodeLock nodeLock = findMatchingNodeLock(false);
        
        if (nodeLock != null) {
        	LockDBProvider.getInstanse().removeLock(nodeLock);
        }
        
        return true;
    }

    /*
     * Either lock or extends a lock; false if the resource is locked by another lock, or there was
     * no lock to extend.
     */
	public boolean lock() throws HttpResponseException {
		parseRequest();
		
		isCollection();
		switch (lockType) {
			case LOCK_CREATION:
				File file = new File(this.path);
				if(!file.exists()){
					
				}
				
				// Depth 1 and infinity both make the lock inheritable.
				boolean inheritance = depth != 0;
				// Only the literal "shared" gives a shared lock. Any other scope name is treated
				// as exclusive.
				boolean exclusive = !lockInfo_lockScope.equals(E_SHARED);
				
				NodeLock lockNode = null;
				Date lockDate = null;
				if (lockDate == null) {
					// The long multiplication avoids int overflow. Integer.MAX_VALUE * 1000L =
					// 2147483647000 ms, which is roughly 68 years ahead.
					lockDate = new Date((new Date()).getTime() + this.lockDuration * 1000L);
				}

				lockNode = new NodeLock(this.path, lockDate, inheritance, exclusive, lockInfo_lockOwner);
				if (internalLock(lockNode)) {
					nodeLock = lockNode;
				}
				
				break;
			case LOCK_REFRESH:
				// Renews every lock stored on exactly this path, not only the one matching the
				// token. An empty list changes nothing.
				List<NodeLock> lst = LockDBProvider.getInstanse().getLocksByObject(path);
				Date newExpirationDate = new Date((new Date()).getTime() + this.lockDuration * 1000L);
				for (NodeLock l : lst) {
					LockDBProvider.getInstanse().renewLock(l, newExpirationDate);
					nodeLock = l;
				}
				break;
			default:
				break;
		}
		
		return nodeLock != null;
	}

	/**
	 * The lock that lock() created or extended.
	 */
	public NodeLock getNodeLock() {
		return nodeLock;
	}
	
	private boolean internalLock(NodeLock lockNode) {
		boolean isLocked = isLockedInternal(lockNode);
		if (!isLocked) {
			LockDBProvider.getInstanse().putLock(lockNode);
		}
		return !isLocked;
	}
	
	/*
	 * Return if it is locked
	 */
	private boolean isLockedInternal(NodeLock lockNode) {
		boolean isLocked = false;
		List<NodeLock> lstLocks = LockDBProvider.getInstanse().getAllLocks();
		
		// The loop stops at the first conflict, so expired locks later in the list are not purged
		// in this pass.
		for(int i = 0; i < lstLocks.size() && !isLocked; i++){
			NodeLock currNode = lstLocks.get(i);
			
			if (!isCompatible(lockNode, currNode)) {
				isLocked = true;
			}
		}
		 return isLocked;
	}

	
	/**
	 * Returns true if matchNode is compatible with checkNode.
	 * Expired locks are removed and count as compatible.
	 * @param checkNode the lock that is requested
	 * @param matchNode the node we want to check if it matches
	 * @return true if they are compatible, false otherwise
	 */
	private boolean isCompatible(NodeLock checkNode, NodeLock matchNode) {
		boolean result = true;
		if (matchNode.hasExpired()) {
			LockDBProvider.getInstanse().removeLock(matchNode);
		} else if (covers(matchNode, checkNode.getObjectPath()) || covers(checkNode, matchNode.getObjectPath())) {
			
			boolean isExclusiveLock = checkNode.isExclusive() || matchNode.isExclusive();
			if (isExclusiveLock) {
				result = false;
			}
			
			if(checkNode.isShared() && matchNode.isShared()) {
				result = true;
			}
		}
			
		return result;
	}

	/**
	 * Whether the lock applies to the path: a lock on the path itself, or an inheritable lock on a
	 * collection above it.
	 */
	private static boolean covers(NodeLock lock, String path) {
		String locked = new File(lock.getObjectPath()).getPath();
		String target = new File(path).getPath();
		return locked.equals(target) || (lock.isInheritance() && target.startsWith(locked + "/"));
	}

	/**
	 * Refuses a write with 423 while an unexpired lock applies to the path and the If header holds
	 * none of its tokens.
	 */
	public static void checkLock(String path, String ifHeader) throws HttpResponseException {
		for (NodeLock n : LockDBProvider.getInstanse().getAllLocks()) {
			if (!n.hasExpired() && covers(n, path) && (ifHeader == null || !ifHeader.contains(n.getLockId()))) {
				throw new HttpResponseException(HttpStatus.SC_LOCKED, "The resource is locked.");
			}
		}
	}

}
