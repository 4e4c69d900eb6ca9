/*
 * Stores the highest gate reached under key "gate" in record "score" of store "play". getGate
 * returns 1 when the record is missing or cannot be read.
 */
package Game.GResource;

import Engine.EIO.RecordStores;
import Engine.EIO.Records;

public final class ProgressStore {
	public static final int getGate() {
		int gate = 1;

		final RecordStores recordStores = new RecordStores("play");
		final Records data = recordStores.openForRead("score");

		try {
			if (data != null) {
				gate = data.readInt("gate");
			}
		} catch (final Exception e) {
			System.out.println("OPEN DATA BASE ERROR");
		}

		return gate;
	}

	public static final void saveGate(final int gate) {
		final RecordStores recordStores = new RecordStores("play");
		final Records data = recordStores.recreate("score");

		data.writeInt("gate", gate);
	}
}
