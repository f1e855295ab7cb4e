package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Deletes every record store of the program, then fires ShowScreenEvent with a fresh first screen
 * (new services over the now empty store).
 */
public class StorageClearer extends EventSource implements Runnable {

    private static Logger logger = Logger.getLogger(StorageClearer.class);

    public void run() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (RecordStoreException e) {
                logger.error("Not deleted: " + stores[i], e);
            }
        }
        logger.info("Storage cleared");
        fireEvent(new ShowScreenEvent(AppMidlet.firstScreen()));
    }
}
