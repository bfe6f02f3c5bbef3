/*
 * Implementations take either a bare what code or a ready Message, and both wait the given delay.
 */
package app.schedule;

import android.os.Message;

/**
 * Posts numbered messages to the ad layer's dispatcher, after a delay in milliseconds.
 */
public interface MessageScheduler {
    void sendEmptyDelayed(int what, long delay);

    void sendMessageDelayed(Message msg, long delay);
}
