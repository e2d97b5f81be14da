/*
 * Checks the record behind OptionsStore: the sound flag and each opponent's result survive a
 * reopen, and the record's bytes have the layout the assertions give.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsStoreTest
{
  @Test
  public void theRecordHoldsSoundAndEachResultInTwoNibbles() throws Exception
  {
    Harness.start();
    OptionsStore options = new OptionsStore();
    boolean sound = options.isSound();
    // These values persist in the record store, so they are saved first and restored in the
    // finally block.
    int won = options.getResult(2, 1), lost = options.getResult(2, 2), other = options.getResult(1, 1);
    try
    {
      options.setSound(false);
      options.setResult(2, 3, 9);
      assertEquals(3, options.getResult(2, 1));
      assertEquals(9, options.getResult(2, 2));

      RecordStore store = RecordStore.openRecordStore("GameOptions", false);
      byte[] record = store.enumerateRecords(null, null, false).nextRecord();
      store.closeRecordStore();
      // The record is 7 bytes; byte 1 is 0 with sound off, and opponent 2's result is byte 5,
      // games won 3 in the low nibble and lost 9 in the high one, giving 0x93.
      assertEquals(7, record.length);
      assertEquals(0, record[1]);
      assertEquals((byte) 0x93, record[3 + 2]);

      OptionsStore reopened = new OptionsStore();
      assertFalse(reopened.isSound());
      assertEquals(3, reopened.getResult(2, 1));
      assertEquals(9, reopened.getResult(2, 2));
      // Opponent 1's result must be untouched by writing opponent 2's.
      assertEquals(other, reopened.getResult(1, 1));
    }
    finally
    {
      options.setSound(sound);
      options.setResult(2, won, lost);
    }
  }
}
