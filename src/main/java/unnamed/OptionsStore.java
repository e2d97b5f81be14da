/*
 * Caches the settings record of the "GameOptions" record store in fields, reading and writing all
 * seven bytes at once. The constructor creates a default record when the store is empty, otherwise
 * takes the first enumerated record's id, then loads it. Every access opens the store and closes
 * it again, and each setter that changes something calls save.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
record layout (7 bytes):
byte 0: level
byte 1: sound (1 = on)
byte 2: music (1 = on)
bytes 3-6: best result against each opponent (games won | games lost << 4)
 */

public class OptionsStore {

	private RecordStore store;
	private int id;
	
	private boolean sound;
	private boolean music;
	private int level;
	
	private byte[] results = new byte[4];
	
	public OptionsStore() throws Exception {
		openStore();
        // Defaults: level 3, sound on, music off, no results.
        if (store.getNumRecords() == 0) {
            id = store.addRecord(new byte[] {
            	3, // level
            	1, // sound on
            	0, // music off
            	0, // results[0]
            	0, // results[1]
            	0, // results[2]
            	0  // results[3]
            }, 0 ,7);
        }
        else {
	        RecordEnumeration e = store.enumerateRecords(null, null, false);
	        id = e.nextRecordId();
        }
        closeStore();
        load();
	}
	
	private void openStore() throws Exception {
		store = RecordStore.openRecordStore("GameOptions", true);
	}
	
	private void closeStore() throws Exception {
		store.closeRecordStore();
	}
	
	public void setSound(boolean value) throws Exception {
		// An unchanged value skips the write.
		if (sound == value) return;
		
		sound = value;
		save();
	}
	public void setMusic(boolean value) throws Exception {
		if (music == value) return;
		
		music = value;
		save();
	}
	
	public boolean isMusic() {
		return music;
	}
	
	public int getLevel() {
		return level;
	}
	
	public boolean isSound() {
		return sound;
	}
	
	/**
	 * Part 1 gives the low nibble (games won); any other part gives the high nibble (games lost).
	 * E.g. won 3, lost 2 is stored as 3 | 32 = 35.
	 */
	public int getResult(int index, int part) {
	    if (part == 1) {
	        return results[index] & 0xF;
	    }
	    
	    return (results[index] & 0xF0) >> 4;
	}
	
	public void setResult(int index, int won, int lost) throws Exception {
        // Saves every time, even when the value is unchanged.
        results[index] = (byte) (won | (lost << 4));
        save();
	}
	
	public void load() throws Exception {
		openStore();
        byte[] record = new byte[7];
        store.getRecord(id, record, 0);
        level = record[0];
        sound = record[1] == 1;
        music = record[2] == 1;
        for (int i = 0; i < results.length; i++) {
            results[i] = record[3 + i];
        }
        closeStore();
	}
	
	public void save() throws Exception {
		openStore();
		
		byte[] record = new byte[] {
				(byte)level,
				sound ? (byte)1 : (byte)0,
				music ? (byte)1 : (byte)0,
                results[0],
                results[1],
                results[2],
                results[3]
		};
		
		store.setRecord(id, record, 0, record.length);
        closeStore();
	}
}
