/*
 * Holds the attendee and reason strings as a Serializable value that can travel in an Intent
 * extra. equals and hashCode both use the two fields, so instances with the same texts count as
 * the same details.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import java.io.Serializable;
import java.util.Objects;

/**
 * Hospitality details of an expense: who was entertained and why.
 */
public class Bewirtung implements Serializable {
    private String attendee;
    private String reason;

    public String getAttendee() {
        return attendee;
    }

    public void setAttendee(String attendee) {
        this.attendee = attendee;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two nulls as equal, so two freshly created instances with no texts
        // are equal.
        return o instanceof Bewirtung && Objects.equals(attendee, ((Bewirtung) o).attendee)
                && Objects.equals(reason, ((Bewirtung) o).reason);
    }

    @Override
    public int hashCode() {
        // Hashing the same two fields as equals keeps hashCode consistent with equality.
        return Objects.hash(attendee, reason);
    }
}
