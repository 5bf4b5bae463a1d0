/*
 * Bulk-inserts four items through the FeedProvider content URI. A repeated guid within one feed is
 * not stored, while the same guid in another feed is. Of the two rows for guid a, the first one
 * returned keeps the title First, not Repeat.
 */
package com.bradanor.mobilemet.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The RSS article cache: items stored through the manifest's FeedProvider, one per guid and feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedProviderTest {

    private static ContentValues item(String guid, long feed, String title) {
        ContentValues values = new ContentValues();
        values.put(FeedProvider.Items.GUID, guid);
        values.put(FeedProvider.Items.FEED, feed);
        values.put(FeedProvider.Items.TITLE, title);
        return values;
    }

    @Test
    public void cachesFeedItemsOncePerGuidAndFeed() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Four values with guid a twice in feed 1: bulkInsert reports 3 because the repeat is
        // dropped.
        int inserted = resolver.bulkInsert(FeedProvider.Items.CONTENT_URI, new ContentValues[]{
                item("a", 1, "First"), item("b", 1, "Second"), item("a", 1, "Repeat"), item("a", 2, "Other feed")});
        assertEquals(3, inserted);

        try (Cursor cursor = resolver.query(FeedProvider.Items.CONTENT_URI, new String[]{FeedProvider.Items.TITLE},
                FeedProvider.Items.GUID + " = ?", new String[]{"a"}, null)) {
            // Guid a matches two rows, one per feed.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("First", cursor.getString(0));
        }
    }
}
