package obvovio.com.bookcricketrevive;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the game's music track in a loop once started. HomeScreen binds it and publishes it in
 * HomeScreen.mServ, so every screen can pause and resume it.
 */
public class MusicService extends Service {
    private final IBinder mBinder = new ServiceBinder();
    MediaPlayer mPlayer;

    public class ServiceBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = MediaPlayer.create(this, R.raw.music);
        mPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPlayer.start();
        return START_NOT_STICKY;
    }

    public void pauseMusic() {
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    // start() after pause() carries on from the paused position.
    public void resumeMusic() {
        if (!mPlayer.isPlaying())
            mPlayer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.stop();
        mPlayer.release();
    }
}
