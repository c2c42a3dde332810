/*
 * Keeps two named record stores with one marked active, so new data can be written into the other
 * before switching. Filling the store from replaceInactiveStore and then calling
 * discardActiveStore deletes the old data and makes the new store active.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStorePair {
   public String[] storeNames;
   /**
    * 0 selects storeNames[0], 1 the second name.
    */
   private int activeSlot = 0;

   public RecordStorePair(String primaryName, String secondaryName) {
      this.storeNames = new String[2];
      this.storeNames[0] = primaryName;
      this.storeNames[1] = secondaryName;

      // Slot 1 becomes active when the primary store cannot be opened without creating it or
      // cannot report its size.
      try {
         RecordStore store = RecordStore.openRecordStore(this.storeNames[0], false);
         store.getSize();
         store.closeRecordStore();
      } catch (Exception e) {
         this.activeSlot = 1;
      }

   }

   public synchronized RecordStore openActiveStore() throws RecordStoreNotFoundException, RecordStoreException, RecordStoreFullException {
      return RecordStore.openRecordStore(this.storeNames[this.activeSlot], true);
   }

   /**
    * Always hands back an empty inactive store; a missing store is not an error when it is
    * deleted, any other failure to delete it is thrown.
    */
   public synchronized RecordStore replaceInactiveStore() throws RecordStoreNotFoundException, RecordStoreException, RecordStoreFullException {
      int inactiveSlot = (this.activeSlot + 1) % 2;
      String name = this.storeNames[inactiveSlot];

      try {
         RecordStore.deleteRecordStore(name);
      } catch (RecordStoreNotFoundException e) {
         ;
      }

      return RecordStore.openRecordStore(name, true);
   }

   /**
    * Any deletion error is swallowed, so the slot always flips.
    */
   public synchronized void discardActiveStore() throws RecordStoreNotFoundException, RecordStoreException {
      try {
         RecordStore.deleteRecordStore(this.storeNames[this.activeSlot]);
      } catch (RecordStoreNotFoundException e) {
         ;
      } catch (Exception e) {
         ;
      }

      this.activeSlot = (this.activeSlot + 1) % 2;
   }

   /**
    * Unlike replaceInactiveStore, a missing store is thrown here.
    */
   public synchronized void deleteInactiveStore() throws RecordStoreNotFoundException, RecordStoreException {
      RecordStore.deleteRecordStore(this.storeNames[(this.activeSlot + 1) % 2]);
   }
}
