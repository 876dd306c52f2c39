package ch.abacus.android.abaclik2.activity.workinghours;

import java.util.EnumSet;
import java.util.Set;

/**
 * One working-hours slot: start and end in minutes since midnight, on a set of weekdays. Slots sort
 * by start, then end.
 */
public class WorkingHours implements Comparable<WorkingHours> {

    /**
     * Days of the week; the id is Calendar.DAY_OF_WEEK - 1 (Sunday is 0).
     */
    public enum Weekday {
        Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday;

        public int getId() {
            return ordinal();
        }

        public static Weekday fromId(int id) {
            return values()[id];
        }
    }

    private long id;
    private int startTime;
    private int endTime;
    private final Set<Weekday> workDays = EnumSet.noneOf(Weekday.class);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isWorkDay(Weekday day) {
        return workDays.contains(day);
    }

    public void setWorkDay(Weekday day, boolean workDay) {
        if (workDay) {
            workDays.add(day);
        } else {
            workDays.remove(day);
        }
    }

    @Override
    public int compareTo(WorkingHours other) {
        int result = Integer.compare(startTime, other.startTime);
        return result != 0 ? result : Integer.compare(endTime, other.endTime);
    }
}
