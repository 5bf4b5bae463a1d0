/*
 * Guards a shared SQLite helper with a synchronized use count and closes the helper when the last
 * reservation is released.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.database.sqlite.SQLiteOpenHelper;

/*
 * This class handles reserving references to a SQLiteOpenHelper so that it isn't prematurely
 * closed on us. You reserve references by calling reserve(). All references must be
 * released when no longer in use with a call to Reservation.release().
 *
 * The underlying SQLiteOpenHelper will be closed once no more references remain in use.
 *
 */
class DatabaseReservationCounter {
    private final SQLiteOpenHelper helper;

    private int count = 0;
    private boolean closed = false;

    public DatabaseReservationCounter(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Closes the helper only once, at zero. For example, a count of 1 rises to 2 with a new
     * reservation, and releasing both brings it to 0 and closes the helper. The closed flag then
     * blocks any new reservation.
     */
    private synchronized void releaseReference() {
        count--;
        if (count == 0 && !closed) {
            helper.close();
            closed = true;
        }
    }

    private synchronized void acquireReference() throws ReservationException {
        if (closed) {
            throw new ReservationException();
        } else {
            count++;
        }
    }

    /**
     * Turns the closed-state exception into a null return, so callers must check for null before
     * using the result.
     */
    public Reservation reserve()
    {
        try {
            return new Reservation();
        } catch (ReservationException e) {
            return null;
        }
    }

    public class Reservation {
        private boolean released = false;

        public Reservation() throws ReservationException {
            acquireReference();
        }

        /**
         * Repeated release calls on one reservation lower the count only once.
         */
        public void release() {
            if (released) {
                return;
            }
            released = true;
            releaseReference();
        }
    }
}
