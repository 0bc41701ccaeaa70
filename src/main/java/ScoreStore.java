import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS utility class.
 */
final class ScoreStore {

	// record store used for handling scores
	private static RecordStore store;

	// record store open flag
	private static boolean opened = false;

	// cached payload
	private static String cached;

	private ScoreStore() {
		// prevent instantiation
	}

	/** Opens the record store. */
	private static void openStore() {
		try {
			// open existing record store, or create one if necessary
			store = RecordStore.openRecordStore("GreenHornet", true);

			// After a first open, record 1 is not read again and cached stays as is.
			if (opened) {
				return;
			}

			// check if record 1 exists
			if (store.getNumRecords() == 0) {
				try {
					// create byte array stream and data output stream
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bas);

					byte[] record;

					try {
						// write default payload
						final String defaults = "A@0/B*0~C^0(D)0!E#0%F&0$::::0::0::lv0";
						cached = defaults;
						out.writeUTF(cached);
						record = bas.toByteArray();

						// close output stream
						out.close();
					} catch (IOException e) {
						throw new RecordStoreException();
					}

					store.addRecord(record, 0, record.length);
				} catch (RecordStoreException e) {
					// close store if necessary
					closeStore();
				}
			} else {
				// get payload from record
				final byte[] record = store.getRecord(1);

				if (null != record) {
					try {
						// create byte array stream and data input stream
						final ByteArrayInputStream bas =
								new ByteArrayInputStream(record);
						final DataInputStream in = new DataInputStream(bas);

						// cache payload
						cached = in.readUTF();
						
						in.close();
						// An empty stored payload is replaced by the defaults and written back
						// through the still-open store.
						if(cached.equals("")) {
							cached = "A@0/B*0~C^0(D)0!E#0%F&0$::::0::0::lv0";
							save(cached);
						}
					} catch (IOException e) {
						
					}
				}
			}

			opened = true;

		} catch (RecordStoreException e) {
			System.out.println(e);
		}
	}

	/** Closes the record store. */
	private static void closeStore() {
		if (null != store) {
			try {
				// close the record store
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				// ignore exception
			}

			store = null;
		}
	}

	/** Saves the payload to the record store. */
	static void save(final String p) {
		try {
			byte[] record;

			try {
				// create byte array stream and data output stream
				ByteArrayOutputStream bas = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bas);

				// write payload
				out.writeUTF(p);
				record = bas.toByteArray();

				// close output stream
				out.close();
			} catch (IOException e) {
				throw new RecordStoreException();
			}

			if (store == null) {
				// When closed, open, write record 1 and close again. On an empty store, openStore
				// adds the default record first.
				openStore();
				store.setRecord(1, record, 0, record.length);
				closeStore();
			} else {
				store.setRecord(1, record, 0, record.length);
			}
		} catch (RecordStoreException e) {
			// ignore
		}
		cached = p;
	}

	/** Loads the payload from the record store. */
	static String load() {
		// Only the first call reads the store; after that, save keeps cached current.
		if(!opened) {
			openStore();
			closeStore();
		}
		return cached;
	}
}
