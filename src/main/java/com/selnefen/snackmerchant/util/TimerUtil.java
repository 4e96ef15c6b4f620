/*
 * Runs callbacks on the main thread after a delay or at a fixed interval. Each call starts a
 * java.util.Timer whose background thread posts a Message to a Handler bound to the main Looper,
 * and the message code tells the Handler which stored callback to run. An instance holds one
 * callback of each kind, so a second repeating timer replaces the callback that both repeating
 * timers then run, and likewise for delays. A repeating Timer keeps going until the caller cancels
 * the returned object.
 */
package com.selnefen.snackmerchant.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {
        public interface TimerCallBack {
                void run();
        }

        // 将定时任务切回主线程执行回调
        private final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                        if (msg.what == TIMER_TAG) {
                                if (timerCallBack != null) {
                                        timerCallBack.run();
                                }
                        } else if (msg.what == SCHEDULE_DELAY_TAG) {
                                if (scheduleDelayCallBack != null) {
                                        scheduleDelayCallBack.run();
                                }
                        }
                }
        };

        private final static int TIMER_TAG = 0;
        private final static int SCHEDULE_DELAY_TAG = 1;

        private TimerCallBack timerCallBack;

        /**
         * 循环定时器
         *
         * @param number        时间间隔（秒）
         * @param timerCallBack 回调函数
         * @return Timer对象
         */
        public Timer startTimer(int number, TimerCallBack timerCallBack) {
                // Stored in the shared field, which the Handler reads when each message arrives,
                // not when the task was created.
                this.timerCallBack = timerCallBack;
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                                Message timerTaskMessage = new Message();
                                timerTaskMessage.what = TIMER_TAG;
                                handler.sendMessage(timerTaskMessage);
                        }
                };
                // The first run is immediate, then one every number seconds; the long multiply
                // avoids int overflow, so 5 gives 5000 ms. A number of 0 or less makes
                // Timer.schedule throw IllegalArgumentException.
                timer.schedule(timerTask, 0, number * 1000L);
                return timer;
        }

        private TimerCallBack scheduleDelayCallBack;

        /**
         * 延时执行一次，number 单位为秒
         */
        public Timer scheduleDelay(double number, TimerCallBack scheduleDelayCallBack) {
                this.scheduleDelayCallBack = scheduleDelayCallBack;
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                                Message timerTaskMessage = new Message();
                                timerTaskMessage.what = SCHEDULE_DELAY_TAG;
                                handler.sendMessage(timerTaskMessage);
                                // 只执行一次，结束定时器的线程
                                timer.cancel();
                        }
                };
                // Fractional seconds are allowed: 1.5 becomes 1500 ms, and the cast truncates, so
                // 0.0004 becomes 0 and runs at once. A negative delay makes Timer.schedule throw.
                timer.schedule(timerTask, (long) (number * 1000));
                return timer;
        }
}
