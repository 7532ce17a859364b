/*
 * Callbacks a CardReader sends to each registered listener: file written, state code, whole file
 * data and single numbered records, added to those of StatusListener.
 */
package valrotix.reader;

import listener.StatusListener;

public interface CardListener extends StatusListener { 

	public abstract void onFileWritten(int equipmentType, byte[] bytes, String fileName);

	public abstract void onState(String text, int state);

	public abstract void onFileData(int equipmentType, byte[] fileData);

	public abstract void onRecordData(int equipmentType, byte[] fileData, int recno);

}
