package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Resends a device command that got no answer. The measuring threads schedule it 3 s after each
 * command on a fresh Timer and cancel that timer when the next answer is read; until then the
 * command is written again every 3 s. A write error (the connection is gone) or a cancelled
 * timer ends the retries. The tag ("BG", "BO", "BP", "BMI") names the device in the log.
 */
public class CommandRetryTask extends TimerTask {

    private static final long RETRY_DELAY_MS = 3000;

    private final OutputStream out;
    private final byte[] command;
    private final Timer timer;
    private final String tag;

    public CommandRetryTask(OutputStream out, byte[] command, Timer timer, String tag) {
        this.out = out;
        this.command = command;
        this.timer = timer;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            Log.e("BluetoothService", tag + " 命令无应答，重新发送");
            out.write(command);
            timer.schedule(new CommandRetryTask(out, command, timer, tag), RETRY_DELAY_MS);
        } catch (IOException e) {
            timer.cancel();
        } catch (IllegalStateException e) {
            // The timer was cancelled meanwhile: the answer has arrived.
        }
    }
}
