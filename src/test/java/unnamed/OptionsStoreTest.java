package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsStoreTest
{
  @Test
  public void theRecordHoldsSoundAndEachSettingInTwoNibbles() throws Exception
  {
    Harness.start();
    OptionsStore options = new OptionsStore();
    boolean sound = options.isSound();
    int won = options.getSetting(2, 1), lost = options.getSetting(2, 2), other = options.getSetting(1, 1);
    try
    {
      options.setSound(false);
      options.setSetting(2, 3, 9);
      assertEquals(3, options.getSetting(2, 1));
      assertEquals(9, options.getSetting(2, 2));

      RecordStore store = RecordStore.openRecordStore("GameOptions", false);
      byte[] record = store.enumerateRecords(null, null, false).nextRecord();
      store.closeRecordStore();
      assertEquals(7, record.length);
      assertEquals(0, record[1]);
      assertEquals((byte) 0x93, record[3 + 2]);

      OptionsStore reopened = new OptionsStore();
      assertFalse(reopened.isSound());
      assertEquals(3, reopened.getSetting(2, 1));
      assertEquals(9, reopened.getSetting(2, 2));
      assertEquals(other, reopened.getSetting(1, 1));
    }
    finally
    {
      options.setSound(sound);
      options.setSetting(2, won, lost);
    }
  }
}
