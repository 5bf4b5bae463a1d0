package com.bradanor.mobilemet.modules.home.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The main screen's back stack as the router saves it into the activity state and reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackStackItemTest {
    private static BackStackItem page(String title, long feed) {
        Bundle args = new Bundle();
        args.putInt("page_id", 2);
        Bundle inner = new Bundle();
        inner.putLong("feed", feed);
        args.putBundle("fragmentArgs", inner);
        return new BackStackItem("com.example.ArticlesPage", "ArticlesPage", title, args);
    }

    @Test
    public void backStackSurvivesTheSavedStateAndTellsPagesByTheirArguments() {
        ArrayList<BackStackItem> stack = new ArrayList<>(List.of(page("News", 1), page("Sports", 2)));
        Bundle state = new Bundle();
        state.putParcelable("currentView", stack.get(1));
        state.putParcelableArrayList("backStack", stack);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        Parcel restoredParcel = Parcel.obtain();
        restoredParcel.unmarshall(bytes, 0, bytes.length);
        restoredParcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(restoredParcel);
        restored.setClassLoader(BackStackItem.class.getClassLoader());

        assertEquals(stack, restored.getParcelableArrayList("backStack"));
        BackStackItem current = restored.getParcelable("currentView");
        assertEquals(page("Sports", 2), current);
        assertEquals(2L, current.args.getBundle("fragmentArgs").getLong("feed"));
        assertNotEquals(page("Sports", 3), current);
    }
}
