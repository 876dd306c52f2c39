/*
 * Shows the device's logcat output live in a scrolling list. onStart launches two threads:
 * LogcatReader runs logcat, parses each line into a LogMessage and puts it on a bounded queue,
 * while MessageConsumer drains that queue into batches posted to the UI thread, where addMessages
 * appends them to the adapter's list. The volatile started flag, set in onStart and cleared in
 * onStop, is the shared stop signal; onStop also interrupts both threads and kills the logcat
 * process. Both workers reach the activity only through weak references.
 */
package ch.abacus.android.abaclik2.activity.log;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.LogMessage.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogActivity extends AppCompatActivity {

    private static final String TAG = LogActivity.class.getName();

    /**
     * Milliseconds the consumer waits on the queue before treating the stream as idle and flushing
     * a partial batch.
     */
    private static final int QUEUE_DELAY = 100;
    /**
     * A batch is sent to the UI as soon as it reaches this many messages, so a burst produces one
     * list update per hundred lines rather than one per line.
     */
    private static final int MESSAGE_BATCH_SIZE = 100;
    /**
     * When the queue holds this many unconsumed messages, the reader's put blocks until the
     * consumer catches up.
     */
    private static final int QUEUE_CAPACITY = 1000;

    /**
     * Backing list of everything shown; the adapter is given this same instance, so every change
     * here is followed by notifyDataSetChanged.
     */
    private final List<LogMessage> messages = new ArrayList<>();

    private final ArrayBlockingQueue<LogMessage> messageQueue = new ArrayBlockingQueue<LogMessage>(QUEUE_CAPACITY);

    /**
     * Highest level among the messages in the list, compared by getLevel(); null when the list is
     * empty or just cleared.
     */
    private Level maxLevel;

    private LogMessageAdapter messageAdapter;
    private RecyclerView messageList;

    private Thread logcatReader;
    private LogcatReader logcatReaderTask;
    private Thread messageConsumer;
    private volatile boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        messageList = findViewById(R.id.message_list);
        messageList.setHasFixedSize(false);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageList.setItemAnimator(new DefaultItemAnimator());

        messageAdapter = new LogMessageAdapter(this,
                R.layout.log_message_row,
                R.id.type_icon,
                R.id.tag_text,
                R.id.message_text);
        messageAdapter.setDataByRef(messages);
        messageList.setAdapter(messageAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before the threads start, because each cycle of both workers ends the loop when it
        // sees false.
        started = true;
        // Emptying the list and any leftover queued messages avoids showing lines twice, since a
        // fresh logcat run prints the existing log buffer again.
        clear();
        messageQueue.clear();

        // The task is kept besides its thread because an interrupt does not unblock readLine on
        // the process stream; onStop needs stopProcess for that.
        logcatReaderTask = new LogcatReader(this);
        logcatReader = new Thread(logcatReaderTask);
        logcatReader.start();
        messageConsumer = new Thread(new MessageConsumer(this));
        messageConsumer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared first so cycles in progress and batches already posted to the UI thread stop
        // touching the activity.
        started = false;
        if (logcatReader != null) {
            logcatReader.interrupt();
        }
        if (logcatReaderTask != null) {
            logcatReaderTask.stopProcess();
        }
        if (messageConsumer != null) {
            messageConsumer.interrupt();
        }
    }

    public void clear() {
        maxLevel = null;
        messages.clear();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one message and refreshes the list; addMessages does the same for a whole batch with
     * a single refresh.
     */
    public void addMessage(LogMessage message) {
        addMessageInternal(message);
        messageAdapter.notifyDataSetChanged();

        ViewUtils.scrollToEnd(messageList);
    }

    public void addMessages(List<LogMessage> messages) {
        addMessagesInternal(messages);
        messageAdapter.notifyDataSetChanged();

        ViewUtils.scrollToEnd(messageList);
    }

    private void addMessagesInternal(List<LogMessage> messages) {
        for (LogMessage message : messages) {
            if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel()) {
                maxLevel = message.getLevel();
            }
        }
        this.messages.addAll(messages);
    }

    private void addMessageInternal(LogMessage message) {
        if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel()) {
            maxLevel = message.getLevel();
        }
        this.messages.add(message);
    }

    /**
     * Runs {@link #cycle} repeatedly while the owner is still reachable and the thread is not interrupted.
     */
    private static abstract class WeakRunnable<Owner> implements Runnable {

        final WeakReference<Owner> owner;

        public WeakRunnable(Owner owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {

            try {
                // init runs only if the owner is still reachable; otherwise the loop below sees
                // null at once and exits, and destroy still runs.
                Owner ownerRef = owner.get();
                if (ownerRef != null) {
                    init(ownerRef);
                }
                while (true) {
                    // isInterrupted leaves the flag set; a blocking call inside cycle that catches
                    // the interrupt instead reports it by returning false.
                    if (Thread.currentThread().isInterrupted()) {
                        AbaLog.Companion.d(getClass().getName(), "Interrupt pending. Terminating...");
                        break;
                    } else {
                        Owner o = owner.get();
                        if (o == null) {
                            AbaLog.Companion.d(getClass().getName(), "Abandoned. Terminating...");
                            break;
                        }
                        if (!cycle(o)) {
                            AbaLog.Companion.d(getClass().getName(), "Finished. Terminating...");
                            break;
                        }
                    }
                }
            } finally {
                // Runs however the loop ends, including an exception thrown by init or cycle, so
                // workers release resources here.
                destroy();
            }
        }

        protected abstract boolean cycle(Owner owner);
        protected abstract void init(Owner owner);
        protected abstract void destroy();
    }

    private static class MessageConsumer extends WeakRunnable<LogActivity> {

        /**
         * Messages received but not yet handed to the UI thread; created lazily and replaced by a
         * fresh list on every flush.
         */
        private ArrayList<LogMessage> batch;

        /**
         * Set after a poll timed out and the pending batch was flushed; the next cycle then blocks
         * on take without timeout, since nothing is left to flush, and clears the flag. Example:
         * 250 lines arriving together give two size flushes of 100, then the last 50 are flushed
         * after 100 ms of silence.
         */
        boolean wait = false;

        public MessageConsumer(LogActivity logActivity) {
            super(logActivity);
        }

        @Override
        protected boolean cycle(LogActivity logActivity) {
            // Checked at the start of every cycle so the consumer stops soon after onStop even
            // while messages keep arriving.
            if (!logActivity.started) {
                AbaLog.Companion.d(getClass().getName(), "Activity stopped");
                return false;
            }
            LogMessage message = null;
            if (wait) {
                try {
                    wait = false;
                    // Blocks until a message arrives; onStop's interrupt raises
                    // InterruptedException here and ends the loop.
                    message = logActivity.messageQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    AbaLog.Companion.d(getClass().getName(), "Interrupted");
                    return false;
                }
            } else {
                try {
                    message = logActivity.messageQueue.poll(QUEUE_DELAY, TimeUnit.MILLISECONDS);
                    if (message == null) {
                        wait = true;
                        flushToUI(logActivity);
                        return true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    AbaLog.Companion.d(getClass().getName(), "Interrupted");
                    return false;
                }
            }
            addMessage(logActivity, message);
            return true;
        }

        private void addMessage(LogActivity logActivity, LogMessage message) {
            if (batch == null) {
                batch = new ArrayList<>(MESSAGE_BATCH_SIZE);
            }
            batch.add(message);
            if (batch.size() >= MESSAGE_BATCH_SIZE) {
                flushToUI(logActivity);
            }
        }

        private void flushToUI(final LogActivity logActivity) {
            if (batch != null && !batch.isEmpty()) {
                // The filled list is handed over and replaced, so the UI thread reads a list this
                // thread no longer writes to.
                final List<LogMessage> dispatchedBatch = batch;
                batch = new ArrayList<>(MESSAGE_BATCH_SIZE);
                logActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable can run after onStop; then the batch is discarded instead
                        // of being added to a stopped screen.
                        if (logActivity.started) {
                            logActivity.addMessages(dispatchedBatch);
                        }
                    }
                });
            }
        }

        @Override
        protected void init(LogActivity logActivity) {
        }

        @Override
        protected void destroy() {
        }
    }

    private static class LogcatReader extends WeakRunnable<LogActivity> {

        /**
         * The time format prints each entry as month-day hour:minute:second.millis, then level
         * letter, slash, tag, process id in parentheses, colon and text.
         */
        private static final String[] LOGCAT_COMMAND = new String[]{"logcat", "-v", "time"};

        /**
         * Matched against whole lines; the lazy tag group ends at the first parenthesised number
         * followed by a colon, so the tail "D/Foo( 123): hi" yields level D, tag Foo, id 123 and
         * text " hi" with its leading space.
         */
        private static final Pattern LOG_LINE_PATTERN = Pattern.compile(
                "\\s*(\\d+)-(\\d+)\\s+(\\d+):(\\d+):(\\d+)\\.(\\d+)" +
                        "\\s*([A-Z])/(.*?)(?:\\(\\s*(\\d+)\\s*\\)):" +
                        "(.*)"
        );

        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_MONTH = 1;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_DAY_OF_MONTH = 2;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_HOUR_OF_DAY = 3;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_MINUTE = 4;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_SECOND = 5;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_MILLISECOND = 6;
        private static final int LOG_LINE_PATTERN_GROUP_LEVEL = 7;
        private static final int LOG_LINE_PATTERN_GROUP_TAG = 8;
        private static final int LOG_LINE_PATTERN_GROUP_ID = 9;
        private static final int LOG_LINE_PATTERN_GROUP_TEXT = 10;

        private BufferedReader bufferedReader;
        /**
         * Written by init on the reader thread and read by stopProcess on the UI thread, hence
         * volatile.
         */
        private volatile Process pLogcat;

        private final Calendar calendar = Calendar.getInstance();

        public LogcatReader(LogActivity logActivity) {
            super(logActivity);
        }

        /**
         * Killing the process closes its output stream, so a readLine blocked in cycle returns or
         * throws and the loop ends.
         */
        private void stopProcess() {
            Process p = pLogcat;
            if (p != null) {
                p.destroy();
            }
        }

        @Override
        protected void init(LogActivity logActivity) {
            // If starting logcat fails, the error is only logged and bufferedReader stays null.
            try {
                pLogcat = new ProcessBuilder()
                        .command(LOGCAT_COMMAND)
                        .start();
                bufferedReader = new BufferedReader(new InputStreamReader(pLogcat.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
                AbaLog.Companion.e(getClass().getName(), "Failed to create logcat reader", e);
            }
        }

        @Override
        public boolean cycle(LogActivity logActivity) {
            try {
                if (!logActivity.started) {
                    AbaLog.Companion.d(getClass().getName(), "Activity stopped");
                    return false;
                }

                Matcher matcher = LOG_LINE_PATTERN.matcher("");
                // Blocks until logcat writes a line; null means the stream ended, for example
                // after stopProcess.
                String logLine = bufferedReader.readLine();
                if (logLine == null) {
                    AbaLog.Companion.d(getClass().getName(), "EOF");
                    return false;
                }

                matcher.reset(logLine);

                LogMessage message;
                if (matcher.matches()) {
                    String level = matcher.group(LOG_LINE_PATTERN_GROUP_LEVEL);
                    String tag = matcher.group(LOG_LINE_PATTERN_GROUP_TAG);
                    String text = matcher.group(LOG_LINE_PATTERN_GROUP_TEXT);

                    // The calendar is reused for every line, so clearing it keeps fields from an
                    // earlier line from carrying over.
                    calendar.clear();
                    // The time format has no year, so the current year is assumed; the month is
                    // one-based in the log and zero-based in Calendar, so "01" becomes 0.
                    calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_MONTH)) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_DAY_OF_MONTH)));
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_HOUR_OF_DAY)));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_MINUTE)));
                    calendar.set(Calendar.SECOND, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_SECOND)));
                    calendar.set(Calendar.MILLISECOND, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_MILLISECOND)));

                    Level logLevel;
                    switch (level) {
                        case "V":
                            logLevel = Level.VERBOSE;
                            break;
                        case "D":
                            logLevel = Level.DEBUG;
                            break;
                        case "I":
                            logLevel = Level.INFO;
                            break;
                        case "W":
                            logLevel = Level.WARN;
                            break;
                        case "E":
                            logLevel = Level.ERROR;
                            break;
                        case "F":
                        case "A":
                            logLevel = Level.ASSERT;
                            break;
                        // Any level letter other than V, D, I, W, E, F or A is kept as _UNKNOWN
                        // instead of being dropped.
                        default:
                            logLevel = Level._UNKNOWN;
                            break;
                    }
                    message = new LogMessage(calendar.getTimeInMillis(), logLevel, tag, text);
                } else {
                    // A line that does not match, such as a buffer header, is kept whole as text
                    // with no timestamp or tag.
                    message = new LogMessage(null, Level._UNKNOWN, null, logLine);
                }
                try {
                    // Blocks while the queue is full; the interrupt from onStop ends the reader
                    // here.
                    logActivity.messageQueue.put(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    AbaLog.Companion.d(getClass().getName(), "Interrupted");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                AbaLog.Companion.e(getClass().getName(), "Failed to read logcat log", e);
                return false;
            }
            return true;
        }

        @Override
        protected void destroy() {
            try {
                // Called from WeakRunnable's finally block, so it runs once however the reader
                // loop ends.
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
                AbaLog.Companion.e(getClass().getName(), "Failed to destroy logcat reader", e);
            }
            pLogcat.destroy();
        }
    }

}
