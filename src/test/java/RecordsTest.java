/*
 * Writes and reads ints through the engine's record stores, kept in MicroEmulator's in-memory
 * store. It checks that names containing $ are refused, and that opening a never-written store for
 * reading gives null without creating it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import Engine.EIO.RecordStores;
import Engine.EIO.Records;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordsTest {
	@BeforeClass
	public static void start() throws Exception {
		// the record stores are the phone's
		Phone.start();
	}

	@Test
	public void anIntWrittenReadsBackAndAMissingKeyThrows() throws Exception {
		Records records = new RecordStores("test").recreate("data");
		// The second write to gate replaces the first, while a fresh openForRead still finds
		// other, so each key keeps its own value.
		records.writeInt("gate", -123456789);
		records.writeInt("other", 7);
		records.writeInt("gate", 0x01020304);
		assertEquals(0x01020304, records.readInt("gate"));
		assertEquals(7, new RecordStores("test").openForRead("data").readInt("other"));
		try {
			records.readInt("missing");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void namesWithTheSeparatorAreRefusedAndMissingStoresAreNotCreated() {
		RecordStores stores = new RecordStores("test");
		assertNull(stores.open("a$b", true));
		assertFalse(stores.delete("a$b"));
		assertNull(stores.openForRead("never written"));
	}
}
