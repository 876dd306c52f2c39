package ch.abacus.android.abaclik2.display;

import ch.abacus.android.abaclik2.data.Item;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * One calendar day of display items. Its date is cut to local midnight. The periods list may end
 * with a FOOTER entry added by sortPeriods.
 */
public class DisplayDay implements Comparable<DisplayDay> {
    private final ArrayList<DisplayItem> periods = new ArrayList<DisplayItem>();
    private int dayStart;
    private int dayEnd;
    private Date date;
    private final DisplayManager.Type type;

    public DisplayDay(Date dayTime, DisplayManager.Type type) {
        Calendar c = Calendar.getInstance();
        c.setTime(dayTime);
        // Cutting the time to midnight lets compareTo and the day checks treat any two times on
        // the same day alike.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        setDate(c.getTime());
        this.type = type;
    }

    public DisplayDay(Date dayTime) {
        // Without a type the day behaves as an ACTIVITY day, which also decides the footer's item
        // type.
        this(dayTime, DisplayManager.Type.ACTIVITY);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    public DisplayItem[] getPeriods(boolean validOnly) {
        return getPeriods(validOnly, false);
    }

    /**
     * validOnly keeps only PERIOD entries, so the footer is dropped. Activity and presence items
     * are kept unless ignoreRunning is set and the item is running (end ≤ -1). Expenses are always
     * kept, and other item types are dropped. Each call returns a new array.
     */
    public DisplayItem[] getPeriods(boolean validOnly, boolean ignoreRunning) {
        if (validOnly) {
            ArrayList<DisplayItem> periods = new ArrayList<DisplayItem>();
            for (DisplayItem item : this.periods) {
                if (item.getDisplayType() != DisplayItem.DisplayType.PERIOD) {
                    continue;
                }

                switch (item.getItemType()) {
                    case ACTIVITY:
                    case IN_OUT:
                        if (ignoreRunning == true && item.getEndTime() <= -1) {
                            //period is running, ignore it
                            continue;
                        }
                        periods.add(item);
                        break;
                    case EXPENSE:
                        //always add expenses
                        periods.add(item);
                        break;
                    default:
                        //other types are skipped
                        break;
                }
            }

            return periods.toArray(new DisplayItem[periods.size()]);
        } else {
            return this.periods.toArray(new DisplayItem[this.periods.size()]);
        }
    }

    /**
     * Running periods are included here, because ignoreRunning is false.
     */
    public ArrayList<DisplayItem> getPeriodsAsList() {
        ArrayList<DisplayItem> result = new ArrayList<>();
        for (DisplayItem item : getPeriods(true)) {
            result.add(item);
        }
        return result;
    }

    public void addPeriod(DisplayItem displayItem) {
        // Boundaries are recomputed from the periods held so far, before this item joins the list.
        setDayBoundaries();
        periods.add(displayItem);
    }

    public enum SORT {ASC, DESC}

    /**
     * Counts PERIOD entries, running ones included. The footer is not counted.
     */
    public int getPeriodCount() {
        int result = 0;

        for (DisplayItem item : periods) {
            if (item.getDisplayType() == DisplayItem.DisplayType.PERIOD) {
                result++;
            }
        }

        return result;
    }

    public void sortPeriods(SORT sort) {
        //remove footer if present
        for (int i = 0; i < periods.size(); i++) {
            if (periods.get(i).getDisplayType() == DisplayItem.DisplayType.FOOTER) {
                periods.remove(i);
            }
        }

        // An empty day gets no footer.
        if (getPeriodCount() > 0) {
            if (sort == SORT.ASC) {
                // The order comes from DisplayItem's own Comparable; DESC reverses it.
                Collections.sort(periods);
            } else {
                Collections.sort(periods, Collections.reverseOrder());
            }

            //footer
            DisplayItem newFooter;
            switch (type) {
                case INOUT:
                    newFooter = new DisplayItem(Item.Type.IN_OUT);
                    break;
                default:
                    newFooter = new DisplayItem(Item.Type.ACTIVITY);
                    break;
            }
            // The footer takes the day's date, is IN_OUT for presence days and ACTIVITY otherwise,
            // and is marked as a timesheet only on TIMESHEET days.
            newFooter.setTimesheet(type == DisplayManager.Type.TIMESHEET);
            newFooter.setDate(getDate());
            newFooter.setDisplayType(DisplayItem.DisplayType.FOOTER);
            periods.add(newFooter);
        }
    }

    @Override
    public int compareTo(DisplayDay displayDay) {
        return getDate().compareTo(displayDay.getDate());
    }

    /**
     * Compares by calendar day, ignoring time; throws when either date is null.
     */
    public boolean isSameDay(Date date) {
        if (getDate() == null || date == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return isSameDay(cal1, cal2);
    }

    /**
     * Sums |end - start| over finished PERIOD entries of every item type. Running entries (end ≤
     * -1) add nothing.
     */
    public int getTotalTime() {
        int total = 0;

        for (DisplayItem item : periods) {

            if (item.getDisplayType() == DisplayItem.DisplayType.PERIOD) {
                if (item.getEndTime() > -1) {
                    total += Math.abs(item.getEndTime() - item.getStartTime());
                }
            }

        }
        return total;
    }

    /**
     * dayStart is the earliest start and dayEnd the latest end among valid periods. Both stay -1
     * when there are none. The -1 check makes the first start always win.
     */
    public void setDayBoundaries() {
        this.dayStart = -1;
        this.dayEnd = -1;

        for (DisplayItem displayItem : getPeriods(true)) {
            if (this.dayStart == -1 || displayItem.getStartTime() < this.dayStart) {
                this.dayStart = displayItem.getStartTime();
            }

            //will accept running PeriodViews
            if (displayItem.getEndTime() > this.dayEnd) {
                this.dayEnd = displayItem.getEndTime();
            }
        }
    }

    /**
     * Splits the total into hours and minutes, each padded to two digits: 75 gives "01:15", 6000
     * gives "100:00".
     */
    public String getFormattedTotalTime() {
        int totalTime = getTotalTime();
        StringBuffer result = new StringBuffer();

        result.append(totalTime / 60 < 10 ? "0" : "").append(totalTime / 60);
        result.append(":");
        result.append(totalTime % 60 < 10 ? "0" : "").append(totalTime % 60);
        return result.toString();
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era, year and day of year must all match.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * <p>Checks if this date is today.</p>
     *
     * @return true if this date is today.
     */
    public boolean isToday() {
        return isRelativeDay(0);
    }

    /**
     * <p>Checks if this date is a specified relative day from now.</p>
     *
     * @param addDays 0 for today +1 for tomorrow -1 for yesterday
     * @return true if this date is relative day.
     */
    private boolean isRelativeDay(int addDays) {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_YEAR rolls across years on the lenient Calendar: 31 December +1 gives 1 January.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + addDays);
        return isSameDay(cal.getTime());
    }

    /**
     * <p>Checks if this date instance is after a given day. Here the
     * time part of the DisplayDay is ignored, only the day is considered.</p>
     *
     * @param date1 the day to compare with, not null
     * @return true if this day is after the day of date1
     */
    public boolean isAfterDay(Date date1) {
        if (getDate() == null || date1 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date1);
        return isAfterDay(cal1, cal2);
    }

    /**
     * <p>Checks if the first date is after the second dates day.</p>
     * <p/>
     * <p>The result is <code>true</code> if the first DisplayDay of the two
     * dates is strictly after the second DisplayDay, ignoring time.
     *
     * @param cal1 the first date, not altered, not null
     * @param cal2 the second date, not altered, not null
     * @return true if cal1 is after cal2 day
     * @throws IllegalArgumentException if either date is <code>null</code>
     */
    private static boolean isAfterDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return false;
        if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return true;
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return false;
        if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) return true;
        // Era and year are equal at this point, so the day of year decides.
        return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * <p>Checks if this date instance is before today. Here the
     * time part of the DisplayDay is ignored, only the day is considered.</p>
     *
     * @return false if its today, true if its before today
     */
    public boolean isBeforeToday() {
        // Compared with the current moment, so today itself gives false.
        return isBeforeDay(new Date());
    }

    /**
     * <p>Checks if this date instance is before a given day. Here the
     * time part of the DisplayDay is ignored, only the day is considered.</p>
     *
     * @param date1 the day to compare with, not null
     * @return true if this day is before the day of date1
     */
    public boolean isBeforeDay(Date date1) {
        if (getDate() == null || date1 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date1);
        return isBeforeDay(cal1, cal2);
    }

    /**
     * <p>Checks if the first date is before the second dates day.</p>
     * <p/>
     * <p>The result is <code>true</code> if the first DisplayDay of the two
     * dates is strictly before the second DisplayDay, ignoring time.
     *
     * @param cal1 the first date, not altered, not null
     * @param cal2 the second date, not altered, not null
     * @return true if cal1 is before cal2 day
     * @throws IllegalArgumentException if either date is <code>null</code>
     * @see #isSameDay(Calendar, Calendar)
     */
    private static boolean isBeforeDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return true;
        if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return false;
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return true;
        if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) return false;
        return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR);
    }

}
