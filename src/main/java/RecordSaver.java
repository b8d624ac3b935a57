/*
 * Runs on its own thread and writes six strings and a byte array as records 1 to 7 of a named
 * record store, creating the store if needed. If disabledFlag is "0", run returns without touching
 * storage. The store is always handed to IoUtil.closeStore. An exception is kept for getError once
 * the thread has finished.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaver extends Thread {

	private String recordName;
    private String url;
    String value2;
    String value3;
    String disabledFlag;
    String value5;
    String value6;
    byte[] data;
    private Exception error;

	public RecordSaver(String recordName, String url, String value2, String value3, String disabledFlag, String value5, String value6, byte[] data) {
		this.recordName = recordName;
        this.url = url;
        this.value2 = value2;
        this.value3 = value3;
        this.disabledFlag = disabledFlag;
        this.value5 = value5;
        this.value6 = value6;
        this.data = data;
	}
    
    public final void run() {
		if( "0".equals(disabledFlag) ) {
			return;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordName, true);
			Thread.yield();
			RecordUtil.writeString(rs, 1, url);
            RecordUtil.writeString(rs, 2, value2);
            RecordUtil.writeString(rs, 3, value3);
            RecordUtil.writeString(rs, 4, disabledFlag);
            RecordUtil.writeString(rs, 5, value5);
            RecordUtil.writeString(rs, 6, value6);
            Thread.yield();
            RecordUtil.writeBytes(rs, 7, data);
            // Drops the reference once written so the thread no longer holds the array.
            data = null;
		} catch (Exception e) {
			error = e;
			return;
		} finally {
			IoUtil.closeStore(rs);
        }
    }

    public final Exception getError() {
        return error;
    }
}
