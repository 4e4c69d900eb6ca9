/*
 * Stores key/value pairs in one record store, where each record is a one-byte key length, the
 * UTF-8 key, then the value bytes. writeRecord removes the key's old record before adding the new
 * one. readRecord finds a matching record and strips the header. The Int helpers encode values as
 * four little-endian bytes.
 */
package Engine.EIO;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public final class Records {
	
	public final RecordStore store;
	
	public Records(String sName, boolean forWrite) throws Exception {
		this.store = RecordStore.openRecordStore(sName, forWrite);
	}
	
	public final byte[] readRecord(final String key) throws Exception {
		
		RecordEnumeration re = null;
		
		try {
			
			RecordFilter filter = new RecordFilter(){
				
				private boolean found = false;
				private String target = key;
				
				// The found flag lets only the first matching record pass, so the enumeration
				// holds at most one record.
				public final boolean matches(byte[] candidate) {
					if (found) return false;
					
					int keyLength = (int) candidate[0]&0xff;
					String candidateKey = "";
					
					try {
						candidateKey = new String(candidate, 1, keyLength, "UTF-8");
					} catch (Exception er) {
						er.printStackTrace();
						return false;
					}
					
					found = target.equals(candidateKey);
					
					return found;
				}
			};
			
			re = this.store.enumerateRecords(filter, null, false);
			
			if (re.numRecords()>0) {
				byte[] record = this.store.getRecord(re.nextRecordId());
				int keyLength = (int) record[0]&0xff;
				// For example, key "hp" (2 bytes) in a 7-byte record gives 7 - 1 - 2 = 4 data
				// bytes, copied from index 3.
				byte[] data = new byte[record.length - 1 - keyLength];
				System.arraycopy(record, 1+keyLength, data, 0, data.length);
				return data;
			}
			
		} catch (Exception er) {
			
			er.printStackTrace();
			
		}finally {
			
			if (re!=null) re.destroy();
			
		}
		
		// Reached when no record matches or any step failed; the Exception carries no message.
		throw new Exception();
		
	}
	
	public final int readInt(String key) throws Exception {
		// just reverse operations of writeInt
		byte[] b = readRecord(key);
		// The masks undo sign extension, so bytes {0x78,0x56,0x34,0x12} give 0x12345678; a value
		// shorter than 4 bytes makes the indexing throw.
		return	(((int)b[0]&0x000000FF)) |
				(((int)b[1]<<8)&0x0000FF00) |
				(((int)b[2]<<16)&0x00FF0000) |
				(((int)b[3]<<24)&0xFF000000);
	}
	
	public final boolean writeRecord(String key, byte[] data){
		
		// Deleting first keeps one record per key; if the add then fails, the key has no record
		// left.
		this.deleteRecords(key);
		
		boolean success = false;
		
		try {
			
			byte[] keyBytes = key.getBytes("UTF-8");
			int keyLength = keyBytes.length&0xff;
			
			byte[] record = new byte[1+keyLength+data.length];
			
			record[0] = (byte)keyLength;
			System.arraycopy(keyBytes, 0, record, 1, keyLength);
			System.arraycopy(data, 0, record, 1+keyLength, data.length);
			
			// A record larger than the store's free space returns false without trying the add.
			if (record.length > this.store.getSizeAvailable()) {
				success = false;
			} else {
				this.store.addRecord(record, 0, record.length);
				success = true;
			}
			
		} catch (Exception er) {
			er.printStackTrace();
		}
		
		return success;
		
	}
	
	public final boolean writeInt(String key, int i){
		byte[] b = new byte[4];
		
		// Each cast keeps the low 8 bits, least significant byte first: 0x12345678 becomes
		// {0x78,0x56,0x34,0x12}.
		b[0] = (byte)i;
		b[1] = (byte)(i>>8);
		b[2] = (byte)(i>>16);
		b[3] = (byte)(i>>24);
		
		return writeRecord(key, b);
	}
	
	/**
	 * Returns true only when a record was deleted; because the filter passes only the first match,
	 * at most one record is removed per call.
	 */
	public final boolean deleteRecords(final String key){

		boolean success = false;
		RecordEnumeration re = null;
		
		try {
			
			RecordFilter filter = new RecordFilter() {

				String k = key;
				private boolean found = false;

				public final boolean matches(byte[] candidate) {
					if (found) return false;

					int keyLength = (int) candidate[0]&0xff;
					String candidateKey = "";

					try {
						candidateKey = new String(candidate, 1, keyLength, "UTF-8");
					} catch (Exception er) {
						er.printStackTrace();
						return false;
					}

					found = k.equals(candidateKey);

					return found;
				}
			};

			re = this.store.enumerateRecords(filter, null, false);
			int numRecords = re.numRecords();

			if (numRecords>0) {

				int recordId;

				for (int i=0;i<numRecords;++i) {
					recordId = re.nextRecordId();
					this.store.deleteRecord(recordId);
				}

				success = true;

			} else {
				success = false;
			}
	
		} catch (Exception er) {
			er.printStackTrace();
			return false;
		}finally {
			if (re!=null) re.destroy();
		}
		
		return success;
	}
}
