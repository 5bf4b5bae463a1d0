/*
 * One page in the main screen's back stack: the fragment class, its tag, the title and the
 * arguments it was shown with. Two items are equal when they show the same page with the same
 * arguments. Parcelable, so the back stack survives the activity being recreated.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BackStackItem implements Parcelable {
    public final String className;
    public final String tag;
    public final String title;
    public final Bundle args;

    public BackStackItem(String className, String tag, String title, Bundle args) {
        this.className = className;
        this.tag = tag;
        this.title = title;
        this.args = args;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; args is read with this class's
     * loader, which the bundle uses when its contents are unparcelled.
     */
    protected BackStackItem(Parcel in) {
        className = in.readString();
        tag = in.readString();
        title = in.readString();
        args = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<BackStackItem> CREATOR = new Creator<BackStackItem>() {
        @Override
        public BackStackItem createFromParcel(Parcel in) {
            return new BackStackItem(in);
        }

        @Override
        public BackStackItem[] newArray(int size) {
            return new BackStackItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; changing one without the other would put
        // each string into the wrong field.
        dest.writeString(className);
        dest.writeString(tag);
        dest.writeString(title);
        dest.writeBundle(args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BackStackItem)) {
            return false;
        }
        BackStackItem other = (BackStackItem) o;
        // args is compared by content rather than by reference, so two items built from equal but
        // distinct bundles are equal.
        return Objects.equals(className, other.className) && Objects.equals(tag, other.tag)
                && Objects.equals(title, other.title) && sameArgs(args, other.args);
    }

    @Override
    public int hashCode() {
        // args is left out of the hash because Bundle does not compute its hashCode from its
        // contents; items that equals() accepts still share these three fields, so they hash
        // alike.
        return Objects.hash(className, tag, title);
    }

    /**
     * Compares two bundles key by key and recurses into nested bundles; two nulls are equal, but a
     * null and a non-null are not. Example: {url:"a"} and {url:"a"} are equal, while {url:"a"} and
     * {url:"a", title:"b"} already differ at the key set check.
     */
    private static boolean sameArgs(Bundle a, Bundle b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            Object x = a.get(key);
            Object y = b.get(key);
            // A nested Bundle is compared again by content; any other value uses its own equals.
            if (x instanceof Bundle && y instanceof Bundle ? !sameArgs((Bundle) x, (Bundle) y) : !Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
    }
}
