/*
 * Gives out reservations from a shared DatabaseReservationCounter, which closes the database
 * helper once every reservation is released; close gives back this object's own reservation, if it
 * holds one.
 */
package com.bradanor.mobilemet.utils.database;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.bradanor.mobilemet.Util;

/**
 * A database of weather alert notices.
 * 
 * @see Util
 */
@SuppressLint("NewApi")
public class NoticesDatabase {

	private DatabaseReservationCounter counter;
	private Util.Reservation reservation;

	private static final String[] columnNames = Util.getNames(Columns.values());

	public enum Columns {
		_id, unread, alertType, alertTypeText, issued, expires, message, locationMask, lat, lon, bti;
	}

	public void close() {
		// The null check lets close run when no reservation is held, and a CountedReservation
		// ignores any release after its first.
		if (reservation != null) {
			reservation.release();
		}
	}

	public void deleteAllRead() {
		throw null;
	}

	public void deleteNotice(long id) {
		throw null;
	}

	public Cursor getNotices() {
		throw null;
	}

	public Util.Reservation getReservation() {
		// Returns null once the counter's count has dropped to zero and it has closed.
		return counter.getReservation();
	}

	public void markAllAsRead() {
		throw null;
	}
	
	public void markAsRead(long id) {
		throw null;
	}

	public void putNotice(int alertType, String alertTypeText, long issued,
			long expires, String message, int locationMask, double lat,
			double lon, int bti) {
		throw null;
	}
}
