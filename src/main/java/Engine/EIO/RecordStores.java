/*
 * Maps short names to platform record stores named prefix + '$' + name, so prefix "save" and name
 * "slot" give "save$slot".
 */
package Engine.EIO;

import javax.microedition.rms.RecordStore;

public final class RecordStores {

	public final String prefix;
	
	public RecordStores(String prefix) {
		this.prefix = prefix;
	}

	public final String qualify(String name) {
		return new StringBuffer().append(this.prefix).append('$').append(name).toString();
	}

	public final Records open(String recordName, boolean w) {

		// Names containing the separator are rejected, and any exception while opening, such as a
		// missing store when w is false, yields null.
		if (recordName.indexOf('$')>=0) return null;

		try {
			return new Records(qualify(recordName), w);
		} catch (Exception er) {
			return null;
		}

	}

	public final Records openForRead(String recordName) {
		return open(recordName, false);
	}

	/**
	 * A failed delete, for example of a store that does not exist yet, is ignored before the store
	 * is opened with creation allowed.
	 */
	public final Records recreate(String recordName) {
		delete(recordName);
		return open(recordName, true);
	}

	public final boolean delete(String recordName)
	{
		if (recordName.indexOf('$')>=0) return false;

		try {

			RecordStore.deleteRecordStore(qualify(recordName));

		} catch (Exception er) {
			return false;
		}

		return true;
	}
}
