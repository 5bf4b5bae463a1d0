/*
 * Plays one audio stream URL in a started service controlled through intents: the static play,
 * pause, stop and volume helpers send action intents, and onStartCommand dispatches these to the
 * matching instance methods. A PlaybackState field tracks what the service has done to its
 * MediaPlayer and guards player calls, because a call in the wrong state throws
 * IllegalStateException, which the entry points handle by tearing everything down. initMediaPlayer
 * requests audio focus, and later focus changes start, pause, duck or stop playback; a Wi-Fi lock
 * is held while playing over Wi-Fi, and a foreground notification appears once playback starts.
 * Stop, completion and errors all end in destroyMediaPlayer, which releases the player, focus,
 * lock and foreground status and returns to Idle.
 */
package com.bradanor.mobilemet.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.sybemex.forecastsdk.utils.Logger;

public class MediaPlayerService extends Service
        implements
        MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener {

    private static final String LOG_TAG = "BaronWx:MediaPService";
    /**
     * These action strings are matched by onStartCommand to choose which instance method to run.
     */
    private static final String ACTION_PLAY = "com.bradanor.mobilemet.MediaPlayerService.Play";
    private static final String ACTION_STOP = "com.bradanor.mobilemet.MediaPlayerService.Stop";
    private static final String ACTION_PAUSE = "com.bradanor.mobilemet.MediaPlayerService.Pause";
    private static final String ACTION_VOLUME = "com.bradanor.mobilemet.MediaPlayerService.Volume";
    private static final String EXTRA_NOTIFY_TITLE = "notify_title";
    private static final String EXTRA_NOTIFY_SUBTITLE = "notify_subtitle";
    private static final String EXTRA_VOLUME = "volume";
    private static final String CHANNEL_MEDIA = "channel-baron-mediaPlayer";
    private static final int NOTIFICATION_ID_MEDIA_PLAYER = 1;

    /**
     * Set by this service next to each player call; setVolume, gain, pause, stop and play consult
     * it so the player is only called in states that accept the call.
     */
    private enum PlaybackState {
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Stopped,
        Paused,
        Complete,
        End,
        Error,
    }

    private final IBinder binder = new MediaPlayerBinder();

    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;
    private WifiManager.WifiLock wifiLock = null;

    /**
     * The user-requested level, restored whenever full focus is held; ducking uses 0.1 without
     * overwriting it.
     */
    private float volume = 1.0f;
    private String url = null;
    private String title = null;
    private String subtitle = null;
    /**
     * Last audio-focus code received, or -1 before any focus is granted; adjustVolume and
     * onPrepared decide from it.
     */
    private int audioFocus = -1;
    private PlaybackState state = PlaybackState.Idle;

    /**
     * Has no methods, so binding gives a client only a connection; control goes through the start
     * intents.
     */
    public static class MediaPlayerBinder extends Binder {
    }

    public static void pause(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_PAUSE);
        context.startService(intent);
    }

    /**
     * Title and subtitle extras are only added when non-null, so onStartCommand reads null for
     * missing ones and the notification leaves them out.
     */
    public static void play(Context context, Uri uri, String title, String subtitle) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.setData(uri);
        if (title != null) {
            intent.putExtra(EXTRA_NOTIFY_TITLE, title);
        }
        if (subtitle != null) {
            intent.putExtra(EXTRA_NOTIFY_SUBTITLE, subtitle);
        }
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    public static void volume(Context context, float volume) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_VOLUME);
        intent.putExtra(EXTRA_VOLUME, volume);
        context.startService(intent);
    }

    /**
     * Acquired only when Wi-Fi is the active transport; the lock is null until initMediaPlayer
     * creates it.
     */
    protected void acquireLocks() {
        Logger.dLog(LOG_TAG, "acquireLocks", getApplicationContext());
        if (wifiLock != null && hasWifi()) {
            wifiLock.acquire();
        }
    }

    /**
     * Full focus applies the stored volume, and the can-duck loss applies 0.1; any other focus
     * value leaves the player's volume unchanged.
     */
    protected void adjustVolume() {
        if (audioFocus == AudioManager.AUDIOFOCUS_GAIN) {
            setVolume(volume);
        } else if (audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            setVolume(0.1f);
        }
    }

    /**
     * Locks are released before the lock reference is dropped, so a held lock is never left
     * behind. Clearing url makes the next play of the same URL start fresh. Each step checks for
     * null, so repeated calls are harmless.
     */
    protected void destroyMediaPlayer() {
        releaseLocks();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
            audioManager = null;
        }
        if (wifiLock != null) {
            wifiLock = null;
        }
        stopForeground(true);
        state = PlaybackState.Idle;
        url = null;
    }

    protected void duck() {
        adjustVolume();
    }

    /**
     * Prepared means preparation finished while focus was away, so playback starts now; Paused
     * resumes; Started only restores volume after ducking.
     */
    protected void gain() {

        if (mediaPlayer != null) {
            if  (state == PlaybackState.Prepared) {
                Logger.dLog(LOG_TAG, "gained audio focus - state is prepared", getApplicationContext());
                adjustVolume();
                mediaPlayer.start();
                state = PlaybackState.Started;
                setupForeground();
            } else if (state == PlaybackState.Paused) {
                Logger.dLog(LOG_TAG, "gained audio focus - state is paused", getApplicationContext());
                unpause();
            } else if (state == PlaybackState.Started) {
                adjustVolume();
            }
        }
    }

    /**
     * Returns true when no ConnectivityManager is available. From M on, the active network's
     * transport is checked; earlier versions scan all networks for a connected Wi-Fi one.
     */
    protected boolean hasWifi() {
        boolean wifi = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities cap = cm.getNetworkCapabilities(cm.getActiveNetwork());
                wifi = cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
            else {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                wifi = false;
                for (NetworkInfo item : info) {
                    if (item.isConnected() && item.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifi = true;
                        break;
                    }
                }
            }
        }
        return wifi;
    }

    /**
     * Focus is only requested while no AudioManager is held; a failed request returns false so
     * play stops before creating a player. The Wi-Fi lock is created here but acquired separately.
     */
    protected boolean initMediaPlayer() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                Logger.dLog(LOG_TAG, "Audio focus request failed", getApplicationContext());
                audioManager = null;
                return false;
            } else {
                audioFocus = AudioManager.AUDIOFOCUS_GAIN;
            }
        }
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "baronwx_wifi_lock");
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnInfoListener(this);
            state = PlaybackState.Idle;
        }
        return true;
    }

    /**
     * AudioManager.OnAudioFocusChangeListener
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.dLog(LOG_TAG, "onAudioFocusChange", getApplicationContext());
        try {
            // Stored before dispatch so adjustVolume inside gain or duck sees the new value.
            audioFocus = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    gain();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss tears the player down, while a transient loss only pauses
                    // it.
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    duck();
                    break;
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            destroyMediaPlayer();
        }
    }

    /**
     * Service
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.dLog(LOG_TAG, ".onBind", getApplicationContext());
        return binder;
    }

    /**
     * Service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.dLog(LOG_TAG, "onCreate()", getApplicationContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(noisyReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.dLog(LOG_TAG, "onDestroy()", getApplicationContext());
        unregisterReceiver(noisyReceiver);
    }

    /**
     * MediaPlayer.OnBufferingUpdateListener
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * MediaPlayer.OnCompletionListener
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // destroyMediaPlayer sets the state back to Idle, so Complete is only transient.
        state = PlaybackState.Complete;
        destroyMediaPlayer();
    }

    /**
     * MediaPlayer.OnErrorListener
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = PlaybackState.Error;
        destroyMediaPlayer();
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

    /**
     * MediaPlayer.OnInfoListener
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // False reports the info event as not handled.
        return false;
    }

    /**
     * MediaPlayer.OnPreparedListener
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        state = PlaybackState.Prepared;
        Logger.dLog(LOG_TAG, ".onPrepared", getApplicationContext());
        try {
            // If focus was transiently lost during preparation, the player stays Prepared and gain
            // starts it later.
            if (audioFocus == AudioManager.AUDIOFOCUS_GAIN || audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                adjustVolume();
                player.start();
                state = PlaybackState.Started;
                setupForeground();
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            destroyMediaPlayer();
        }
    }

    /**
     * Service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart after START_STICKY delivers a null intent, which is ignored here.
        if (intent != null && intent.getAction() != null) {
            Logger.dLog(LOG_TAG, String.format(".onStartCommand %s", intent.getAction()), getApplicationContext());

            try {
                if (intent.getAction().equals(ACTION_PLAY)) {
                    title = intent.getStringExtra(EXTRA_NOTIFY_TITLE);
                    subtitle = intent.getStringExtra(EXTRA_NOTIFY_SUBTITLE);
                    play(intent.getDataString());
                } else if (intent.getAction().equals(ACTION_STOP)) {
                    stop();
                } else if (intent.getAction().equals(ACTION_VOLUME)) {
                    // Defaults to full volume when the extra is missing.
                    volume(intent.getFloatExtra(EXTRA_VOLUME, 1.0f));
                } else if (intent.getAction().equals(ACTION_PAUSE)) {
                    pause();
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                destroyMediaPlayer();
            }
        }

        return START_STICKY;
    }

    protected void releaseLocks() {
        Logger.dLog(LOG_TAG, "releaseLocks", getApplicationContext());
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    protected void setVolume(float volume) {
        if (mediaPlayer != null) {
            // Not applied while Preparing; the stored value then takes effect through adjustVolume
            // in onPrepared.
            if (state == PlaybackState.Idle || state == PlaybackState.Initialized || state == PlaybackState.Stopped || state == PlaybackState.Prepared || state == PlaybackState.Started || state == PlaybackState.Paused || state == PlaybackState.Complete) {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.dLog(LOG_TAG, intent.getAction(), context);
            String action = intent.getAction();
            if (action != null && action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Pauses through a start intent rather than directly, so onStartCommand's
                // IllegalStateException handling applies.
                pause(context);
            }
        }
    };

    /**
     * The tab extra depends on the tablet_mode resource. On O and later the low-importance, silent
     * channel is only created if absent. FLAG_UPDATE_CURRENT refreshes the extras of the
     * request-code-0 PendingIntent.
     */
    protected void setupForeground() {

        Intent notificationIntent;

        notificationIntent = new Intent(getApplicationContext(), LandingPageActivity.class);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        if (getApplicationContext().getResources().getBoolean(R.bool.tablet_mode)) {
            notificationIntent.putExtra("tab", TabController.TabType.STD_TILES.toString());
        } else {
            notificationIntent.putExtra("tab", TabController.TabType.STD_MEDIA.toString());
        }


        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int newFlags = 0;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_MEDIA, "Channel Baron Media", NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            mChannel.setSound(null, null);

            if (notificationManager.getNotificationChannel(CHANNEL_MEDIA) == null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,  notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | newFlags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_MEDIA);
        if (title != null) { builder.setContentTitle(title); }
        if (subtitle != null) { builder.setContentText(subtitle); }
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        startForeground(NOTIFICATION_ID_MEDIA_PLAYER, builder.build());
    }

    /**
     * Reacquires the Wi-Fi lock that pause released.
     */
    protected void unpause() {
        if (mediaPlayer != null && state == PlaybackState.Paused) {
            acquireLocks();
            adjustVolume();
            mediaPlayer.start();
            state = PlaybackState.Started;
        }
    }

    /**
     * Started pauses, and Paused does nothing; any other state, such as Preparing, is stopped and
     * torn down completely.
     */
    protected void pause() {
        if (mediaPlayer != null) {
            if (state == PlaybackState.Started) {
                mediaPlayer.pause();
                state = PlaybackState.Paused;
                releaseLocks();
            } else if (state != PlaybackState.Paused) {
                stop();
            }
        }
    }

    protected void stop() {
        if (mediaPlayer != null) {
            // The player's stop is only called in states that accept it; otherwise the player is
            // just released.
            if (state == PlaybackState.Started || state == PlaybackState.Prepared || state == PlaybackState.Paused) {
                mediaPlayer.stop();
            }

            destroyMediaPlayer();
        }
    }

    /**
     * The stored value is also reapplied by adjustVolume on later focus gains.
     */
    protected void volume(float volume) {
        this.volume = volume;
        setVolume(volume);
    }

    /**
     * The same URL while active resumes a paused stream or is ignored; a different URL tears down
     * the old stream first.
     */
    protected void play(String newUrl) {

        Logger.dLog(LOG_TAG, String.format("Play %s", newUrl), getApplicationContext());

        if (mediaPlayer != null && state != PlaybackState.Idle) {
            if (url != null && url.compareTo(newUrl) == 0) {
                if (state == PlaybackState.Paused) {
                    unpause();
                } else {
                    Logger.dLog(LOG_TAG, "Already playing requested url. Ignoring play command", getApplicationContext());
                }
                return;
            } else {
                Logger.dLog(LOG_TAG, "Cleanup existing stream", getApplicationContext());
                destroyMediaPlayer();
            }
        }

        if (!initMediaPlayer()) {
            return;
        }

        acquireLocks();

        try {
            url = newUrl;
            mediaPlayer.setDataSource(url);
            state = PlaybackState.Initialized;
            // prepareAsync returns at once, and playback continues in onPrepared. If setDataSource
            // throws, the state stays Idle and the next play reuses the player; if prepareAsync
            // throws, it stays Initialized with url null, so the next play tears the player down
            // first.
            mediaPlayer.prepareAsync();
            state = PlaybackState.Preparing;
        } catch (Exception e) {
            url = null;
            releaseLocks();
            e.printStackTrace();
        }
    }
}
