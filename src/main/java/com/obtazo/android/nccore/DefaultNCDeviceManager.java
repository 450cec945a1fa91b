/*
 * Keeps the known remote devices in a map keyed by device id, leaving out entries with a null id
 * or the local device's id. fullUpdateDevices diffs a fresh list against the map, applies the
 * difference under the object lock, then notifies a snapshot of the listeners outside the lock in
 * the order added, removed, changed. forceDeviceUpdateBroadcast reports each id in a list as
 * changed without storing anything, and reset empties the map without notifying.
 */
package com.obtazo.android.nccore;

import com.obtazo.android.nccore.ncmsgs.MyNeroDeviceSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultNCDeviceManager implements INCDeviceManager {
	private Set<INCDeviceManagerListener> mListeners = new HashSet<INCDeviceManagerListener>();
	private Map<String, MyNeroDeviceSpec> mDeviceSpecs = new HashMap<String, MyNeroDeviceSpec>();
	private String msLocalDeviceId = null;

	public DefaultNCDeviceManager(String sLocalDeviceId) {
		msLocalDeviceId = sLocalDeviceId;
	}

	public synchronized void addListener(INCDeviceManagerListener l) {
		mListeners.add(l);
	}

	/**
	 * Returns a new array on each call, in no set order.
	 */
	public synchronized MyNeroDeviceSpec[] getAllDevices() {
		return mDeviceSpecs.values().toArray(new MyNeroDeviceSpec[0]);
	}

	public synchronized MyNeroDeviceSpec getDevice(String sDeviceId) {
		return mDeviceSpecs.get(sDeviceId);
	}

	public synchronized void removeListener(INCDeviceManagerListener l) {
		mListeners.remove(l);
	}

	/**
	 * If two entries share an id, the later one wins because put overwrites the earlier one.
	 */
	private void indexDevices(MyNeroDeviceSpec[] devices, Map<String, MyNeroDeviceSpec> deviceSpecMap) {
		for (MyNeroDeviceSpec device : devices) {
			if (device.id != null) {
				if (device.id.equals(msLocalDeviceId) == false) {
					deviceSpecMap.put(device.id, device);
				}
			}
		}
	}

	/**
	 * Listeners are not told; the next full update then reports every device as added.
	 */
	public synchronized void reset() {
		mDeviceSpecs.clear();
	}

	public void forceDeviceUpdateBroadcast(MyNeroDeviceSpec[] devices) {
		if (devices != null && devices.length != 0) {
			Set<String> lChangedList = new HashSet<String>();
			HashMap<String, MyNeroDeviceSpec> newDevSpecs = new HashMap<String, MyNeroDeviceSpec>();
			indexDevices(devices, newDevSpecs);

			Set<INCDeviceManagerListener> listeners = null;
			synchronized (this) {
				Set<String> newDeviceIds = newDevSpecs.keySet();
				listeners = new HashSet<INCDeviceManagerListener>();
				listeners.addAll(mListeners);

				lChangedList.addAll(newDeviceIds);
			}

			for (String sDevId : lChangedList) {
				for (INCDeviceManagerListener listener : listeners) {
					listener.onDeviceChanged(sDevId);
				}
			}
		}
	}

	public void fullUpdateDevices(MyNeroDeviceSpec[] devices) {
		// A null or empty list is ignored rather than treated as all devices gone, so stored
		// devices are removed only when a non-empty list omits them.
		if (devices != null && devices.length != 0) {
			HashMap<String, MyNeroDeviceSpec> newDevSpecs = new HashMap<String, MyNeroDeviceSpec>();
			indexDevices(devices, newDevSpecs);

			Set<String> addedIDs = new HashSet<String>();
			Set<String> removedIDs = new HashSet<String>();
			Set<String> changedIDs = new HashSet<String>();
			Set<INCDeviceManagerListener> listeners = null;

			synchronized (this) {
				// An alias, not a copy: currentDeviceIds is a live view of mDeviceSpecs, so the
				// three sets are filled before any removal or put changes it.
				Map<String, MyNeroDeviceSpec> currentDeviceSpecs = mDeviceSpecs;
				Set<String> currentDeviceIds = currentDeviceSpecs.keySet();
				Set<String> newDeviceIds = newDevSpecs.keySet();

				// Example: stored {A,B} and incoming {B,C} give removed {A}, added {C} and changed
				// {B}, and B then leaves changed if its spec is equal.
				removedIDs.addAll(currentDeviceIds);
				addedIDs.addAll(newDeviceIds);
				changedIDs.addAll(currentDeviceIds);

				removedIDs.removeAll(newDeviceIds);
				addedIDs.removeAll(currentDeviceIds);
				changedIDs.retainAll(newDeviceIds);

				// Drop removed elements
				for (String dev_id : removedIDs) {
					mDeviceSpecs.remove(dev_id);
				}

				// Find changed elements
				Set<String> changedIDsBackup = new HashSet<String>(changedIDs);
				// Iterates a copy because entries are removed from changedIDs inside the loop.
				for (String dev_id : changedIDsBackup) {
					MyNeroDeviceSpec currSaved = currentDeviceSpecs.get(dev_id);
					MyNeroDeviceSpec dataset = newDevSpecs.get(dev_id);

					if (NCUtils.areObjectsEqual(currSaved, dataset)) {
						changedIDs.remove(dev_id);
					} else {
						mDeviceSpecs.put(dev_id, dataset);
					}
				}

				// Store new elements
				for (String dev_id : addedIDs) {
					MyNeroDeviceSpec dataset = newDevSpecs.get(dev_id);

					mDeviceSpecs.put(dev_id, dataset);
				}

				// Copied under the lock so listeners added or removed during notification do not
				// disturb the loops below, which run without holding the lock.
				listeners = new HashSet<INCDeviceManagerListener>();
				listeners.addAll(mListeners);

			} // End of synchronized block

			// Notify new element
			for (String dev_id : addedIDs) {
				for (INCDeviceManagerListener listener : listeners) {
					listener.onDeviceAdded(dev_id);
				}
			}

			// Notify removed element
			for (String dev_id : removedIDs) {
				for (INCDeviceManagerListener listener : listeners) {
					listener.onDeviceRemoved(dev_id);
				}
			}

			// Notify changed elements
			for (String dev_id : changedIDs) {
				for (INCDeviceManagerListener listener : listeners) {
					listener.onDeviceChanged(dev_id);
				}
			}
		}
	}
}
