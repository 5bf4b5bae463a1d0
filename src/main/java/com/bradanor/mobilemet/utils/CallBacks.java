/*
 * Declares callback contracts: a generic object observer and a nested player interface for
 * playback end and item clicks.
 */
package com.bradanor.mobilemet.utils;

public interface CallBacks {
    void callbackObserver(Object object);

    interface playerCallBack {
        void onPlayingEnd();

        void onItemClickOnItem(Integer Position);
    }
}
