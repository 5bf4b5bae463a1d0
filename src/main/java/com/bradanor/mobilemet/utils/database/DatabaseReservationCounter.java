package com.bradanor.mobilemet.utils.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.bradanor.mobilemet.Util;

/**
 * This can be used by a database-wrapping object to increase and decrease its
 * reference count. When the reference count reaches zero, this class will
 * cause the database to be closed.
 * 
 * The reference counting is always thread-safe, but the class that uses it may
 * not be. You must pass in an SQLiteOpenHelper which is closed once the last
 * reservation is released.
 */
public class DatabaseReservationCounter {
	private final SQLiteOpenHelper helper;

	private int referenceCount = 0;
	private boolean closed = false;

	/**
	 * Creates a new DatabaseReservationCounter.
	 * 
	 * @param helper
	 *            The object that is closed when the reference count reaches
	 *            zero.
	 */
	public DatabaseReservationCounter(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Creates and returns a new reservation. This increases the
	 * DatabaseReservationCounter's internal reference count.
	 * 
	 * @return A newly-created reservation, or null if the counter has already
	 *         been closed. Call release() on the object when you are done, to
	 *         decrease the reference count.
	 */
	public Util.Reservation getReservation() {
		Util.Reservation r;
		try {
			r = new CountedReservation();
		} catch (ClosedCounterException e) {
			r = null;
		}
		return r;
	}

	/**
	 * This class is thrown when acquire is called on a
	 * DatabaseReservationCounter which has already been closed. The binary
	 * design of this class is such that it can only be closed once and can then
	 * never be reopened.
	 */
	private class ClosedCounterException extends Exception {
		private static final long serialVersionUID = 1L;

		public ClosedCounterException() {
			super();
		}
	}

	/**
	 * This method is essentially synchronized 'referenceCount++'. It increments
	 * the reference count, if the DatabaseReservationCounter has not been
	 * closed. If the counter was in a closed state before this method was
	 * invoked, a <code>ClosedCounterException</code> will be thrown.
	 * 
	 * @throws ClosedCounterException
	 *             The DatabaseReservationCounter has already been closed, and
	 *             can no longer be used.
	 */
	private synchronized void acquire() throws ClosedCounterException {
		if (closed) {
			throw new ClosedCounterException();
		}
		referenceCount++;
	}

	/**
	 * This method essentially does synchronized 'referenceCount--'. It
	 * decrements the reference count. If this brings the reference count to
	 * zero, the <code>DatabaseReservationCounter</code> is closed and can never
	 * be used again. The internal SQLiteOpenHelper's close() method is called,
	 * before the DatabaseReservationCounter goes into a closed state.
	 */
	private synchronized void releaseReference() {
		if (--referenceCount == 0 && !closed) {
			helper.close();
			closed = true;
		}
	}

	/**
	 * An implementation of Reservation which calls the parent
	 * DatabaseReservationCounter's acquire method. The method release() is then
	 * used to decrease the reference count.
	 */
	private class CountedReservation implements Util.Reservation {
		private boolean released = false;

		public CountedReservation() throws ClosedCounterException {
			acquire();
		}

		/**
		 * Release the reservation on the database. Only the first call has an
		 * effect. When the reference count of the DatabaseReservationCounter
		 * holding this object goes to zero, the database is closed.
		 */
		@Override
		public void release() {
			if (!released) {
				released = true;
				releaseReference();
			}
		}
	}

}
