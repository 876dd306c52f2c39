package ch.abacus.android.abaclik2.sync.base;

import java.util.TreeMap;

/**
 * The history of tasks that ran before, used to skip dependencies that ran recently.
 */
public interface TaskStateRepo<H> {

    class TaskHistoryEntry {
        public long time;
        public TreeMap<String, String> extras;
    }

    /**
     * The entries of earlier runs of the task's handler.
     */
    Iterable<TaskHistoryEntry> getHistoryMatching(Task<H> task);
}
