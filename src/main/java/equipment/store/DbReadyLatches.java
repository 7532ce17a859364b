/*
 * Holds one-shot gates, one per database type and setup step, that a setup thread opens with a
 * release method and worker threads wait on with the matching await method. Each gate is a
 * CountDownLatch of count 1, so the first release opens it for good and later releases change
 * nothing. An await issued after the release returns at once.
 */
package equipment.store;

import database.DbType;

import java.util.concurrent.CountDownLatch;

/**
 * Latches that let threads block until a database has reached a given setup step.
 */
public class DbReadyLatches {

	/**
	 * Archive and download databases get gates for steps 1 to 3, while the SD card database has
	 * only a step-3 gate.
	 */
	private CountDownLatch archiveStep1 = new CountDownLatch(1);
	private CountDownLatch downloadStep1 = new CountDownLatch(1);

	private CountDownLatch archiveStep2 = new CountDownLatch(1);
	private CountDownLatch downloadStep2 = new CountDownLatch(1);

	private CountDownLatch downloadStep3 = new CountDownLatch(1);
	private CountDownLatch archiveStep3 = new CountDownLatch(1);
	private CountDownLatch sdcardStep3 = new CountDownLatch(1);

	/**
	 * Types other than archive and download fall to the default branch and open nothing.
	 */
	public void releaseStep1(DbType dbTypeId) {
		switch (dbTypeId) {
		case DB_TYPE_ARCHIVE:
			archiveStep1.countDown();
			break;
		case DB_TYPE_DOWNLOAD:
			downloadStep1.countDown();
			break;
		default:
			break;
		}
	}

	public void awaitArchiveStep1() {
		try {
			// An interrupt ends the wait early; the exception is printed and the method returns
			// normally.
			archiveStep1.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void awaitDownloadStep1() {
		try {
			downloadStep1.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void releaseStep2(DbType dbTypeId) {
		switch (dbTypeId) {
		case DB_TYPE_ARCHIVE:
			archiveStep2.countDown();
			break;
		case DB_TYPE_DOWNLOAD:
			downloadStep2.countDown();
			break;
		default:
			break;
		}
	}

	public void releaseStep3(DbType dbTypeId) {
		switch (dbTypeId) {
		case DB_TYPE_ARCHIVE:
			archiveStep3.countDown();
			break;
		case DB_TYPE_DOWNLOAD:
			downloadStep3.countDown();
			break;
		case DB_TYPE_SDCARD:
			sdcardStep3.countDown();
			break;
		default:
			break;
		}
	}

	public void awaitArchiveStep2() {
		try {
			archiveStep2.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void awaitDownloadStep2() {
		try {
			downloadStep2.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void awaitArchiveStep3() {
		try {
			archiveStep3.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void awaitDownloadStep3() {
		try {
			downloadStep3.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void awaitSdcardStep3() {
		try {
			sdcardStep3.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
