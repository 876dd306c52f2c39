package ch.abacus.android.abaclik2.display;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class displays the metadata information for an item
 */
public class DisplayItemMetadata
{
    /**
     * Returns if the item has metadata
     * @param item The item to check
     * @return True if it has, false otherwise
     */
    public static boolean hasMetadata(Item item)
    {
        try
        {
            // Any exception while reading the list, including a null list, counts as no metadata.
            return item.getMetadata().size() > 0 ? true : false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Displays metadata of the corresponding item
     * @param context The context for the view
     * @param metadata The metadata entities
     * @param employeeId The employee id
     */
    public static boolean show(Context context, List<ItemMetadata> metadata, Integer employeeId)
    {
        // Returns false without creating a dialog when there is nothing to show, and true once the
        // dialog is shown.
        if (metadata == null || metadata.isEmpty())
        {
            return false;
        }

        // now create the Dialog and render the metadata
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // the layout holds all elements that are going to be shown inside the scrollview
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each row is {kind, label, value}. Kind is HEADING or READING, and headings carry an
        // empty value.
        ArrayList<String[]> rows = processMetadata(context, metadata, employeeId);
        boolean displayed = false;
        for (String[] row : rows) // reading type (heading or reading)
        {
            // Rows of any other kind are skipped.
            if (row[0].equalsIgnoreCase(HEADING))
            {
                displayed = false;  // no separator line before the first reading after a heading
                ll.addView((setHeading(context, row[1])));
            }
            else if (row[0].equalsIgnoreCase(READING))
            {
                ll.addView(setReading(context, row[1], row[2], displayed));
                displayed = true;    // after the first reading a line is displayed
            }
        }

        ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.addView(ll);

        dialog.setContentView(sv);
        // The LayoutParams keeps the dialog's own window attributes; only the width is
        // set, to fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        return true;
    }

    /**
     * Helper function to set the headline for each section
     * @param context The context
     * @param text The text to display
     * @return the view that can be display in the end
     */
    private static View setHeading(Context context, String text)
    {
        // Heading rows have a light gray band with bold 20sp text.
        LinearLayout h = setRow(context);
        h.setBackgroundColor(Color.LTGRAY);
        // insert the title
        TextView title = new TextView(context);
        title.setPadding(4, 4, 4, 4);
        title.setTextSize(20);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setText(text);
        h.addView(title);
        return h;
    }

    /**
     * Helper function that displays the key - value pairs
     * @param context The context
     * @param k The key
     * @param v The value
     * @param displayLine If there should be a line drawn in front
     * @return the view holding the key and the value
     */
    private static View setReading(Context context, String k, String v, boolean displayLine)
    {
        LinearLayout l = setRow(context);
        l.setOrientation(LinearLayout.VERTICAL);

        if (displayLine) {
            LinearLayout ln = new LinearLayout(context);
            ln.setBackgroundColor(Color.LTGRAY);

            // The separator is a 1-pixel horizontal line inset by 4 on each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4,0,4,0);
            lp.gravity = Gravity.CENTER_VERTICAL;
            ln.setLayoutParams(lp);
            l.addView(ln);
        }

        // This layout uses the default horizontal orientation, so key and value sit side by side,
        // sharing the width by weights 2 and 3.
        LinearLayout c = new LinearLayout(context);
        c.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView key = new TextView(context);
        key.setPadding(4, 4, 4, 4);
        key.setTextSize(18);
        key.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        key.setText(k);
        c.addView(key);

        TextView value = new TextView(context);
        value.setPadding(4, 4, 4, 4);
        value.setTextSize(18);
        value.setTextColor(Color.LTGRAY);
        value.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
        // The value is aligned to the end side so it lines up against the row's edge.
        value.setGravity(Gravity.END);
        value.setText(v);
        c.addView(value);

        l.addView(c);

        return l;
    }

    /**
     * Helper to set a vertical layout for each line
     * @param context The context
     * @return The layout
     */
     private static LinearLayout setRow(Context context)
    {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(4,4,4,4);
        lp.gravity = Gravity.CENTER_VERTICAL;
        l.setLayoutParams(lp);

        return l;
    }

    /**
     * Helper function to process the metadata into a format that we can use to display on the screen
     * @param metadata The metadata from the entity
     * @param employeeId The employee id
     * @return The processes metadata
     */

    private static ArrayList<String[]> processMetadata(Context context, List<ItemMetadata> metadata, Integer employeeId)
    {
        // Slot 0 collects the start records and slot 1 the end records. All fields stay null until
        // a matching record fills them.
        InfoData[] m = new InfoData[START_END_COUNT];

        for (int i=0; i<m.length; i++)
        {
            m[i] = new InfoData();
        }
        // The timestamp uses day.month.year, then a 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault());
        Resources r = context.getResources();

        // The end section appears only if at least one END record exists. The start section is
        // always shown, with null values when no start record is present.
        boolean hasEnd = false;
        StringWriter w = new StringWriter(); // for the log entry only
        // When several records share a type, the later one overwrites the earlier, so the last
        // record in the list wins.
        for (ItemMetadata md : metadata)
        {
            switch(md.getTypeEnum())
            {
                case START_TIME_CREATED:
                    m[0].datestamp_created = format.format(md.getDate());
                    m[0].source_created = getSourceLabel(r, md.getSourceEnum());
                    m[0].username_created = md.getUserName();
                    m[0].location = md.getLocation();
                    break;
                case START_TIME_MODIFIED:
                    m[0].datestamp_modified = format.format(md.getDate());
                    m[0].source_modified = getSourceLabel(r, md.getSourceEnum());
                    m[0].username_modified = md.getUserName();
                    break;
                case END_TIME_CREATED:
                    m[1].datestamp_created = format.format(md.getDate());
                    m[1].source_created = getSourceLabel(r, md.getSourceEnum());
                    m[1].username_created = md.getUserName();
                    m[1].location = md.getLocation();
                    hasEnd = true;
                    break;
                case END_TIME_MODIFIED:
                    m[1].datestamp_modified = format.format(md.getDate());
                    m[1].source_modified = getSourceLabel(r, md.getSourceEnum());
                    m[1].username_modified = md.getUserName();
                    hasEnd = true;
                    break;
            }
            // Every record's type name is added to the log line, including types the switch does
            // not handle.
            w.append(md.getTypeEnum().toString() + " ");
        }
        AbaLog.Companion.println("[Foobar] Info: " + w.toString().trim());

        // finally, prepare the metadata to be displayed
        ArrayList<String[]> metadataOutput = new ArrayList<>();

        // Employee
        if (employeeId > -1) {
            // The employee row comes before the first heading and is shown only for ids of 0 or
            // more.
            metadataOutput.add(new String[]{READING,r.getString(R.string.inforeport_employee),String.valueOf(employeeId)});
        }

        // START INFO
        metadataOutput.add(new String[]{HEADING,r.getString(R.string.inforeport_from), ""});
        metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_source), m[0].source_created});
        metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_username), m[0].username_created});
        metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_date), m[0].datestamp_created});
        metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_location), m[0].location});

        // Modification rows are added only when a modified record set a date.
        if (m[0].datestamp_modified != null) {
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_msource), m[0].source_modified});
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_musername), m[0].username_modified});
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_mdate), m[0].datestamp_modified});
        }

        // END INFO
        if (hasEnd) {
            metadataOutput.add(new String[]{HEADING,r.getString(R.string.inforeport_to), ""});
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_source), m[1].source_created});
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_username), m[1].username_created});
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_date), m[1].datestamp_created});
            metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_location), m[1].location});

            if (m[1].datestamp_modified != null) {
                metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_msource), m[1].source_modified});
                metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_musername), m[1].username_modified});
                metadataOutput.add(new String[]{READING, r.getString(R.string.inforeport_mdate), m[1].datestamp_modified});
            }
        }
        return metadataOutput;
    }

    /**
     * Finds the correct label on the source
     * @param r The resources
     * @param v The source
     * @return The friendly name for the source
     */
    private static String getSourceLabel(Resources r, ItemMetadata.InOutSource v)
    {
        // A null source shows the unknown label. Sources not listed fall back to the enum's own
        // label.
        if (v == null) return r.getString(R.string.inoutsource_unknown);
        switch (v) {
            case None:
                return r.getString(R.string.inoutsource_none);
            case ERP:
                return r.getString(R.string.inoutsource_erp);
            case AbaClock:
                return r.getString(R.string.inoutsource_abaclock);
            case AbaEntry:
                return r.getString(R.string.inoutsource_abaentry);
            case MyAbacus:
                return r.getString(R.string.inoutsource_myabacus);
            case AbaConnect:
                return r.getString(R.string.inoutsource_abaconnect);
            case AbaClikManual:
                return r.getString(R.string.inoutsource_abaclik_manual);
            case AbaClikTrigger:
                return r.getString(R.string.inoutsource_abaclik_trigger);
            case AbaReconstruction:
                return r.getString(R.string.inoutsource_abaconstruction);
            case AbaPoint:
                return r.getString(R.string.inoutsource_abapoint);
            default:
                return v.label;
        }
    }

    /**
     * Two slots: index 0 for start, index 1 for end.
     */
    private final static int START_END_COUNT = 2;
    /**
     * Row kind markers, compared ignoring case in show().
     */
    private static final String HEADING = "H";
    private static final String READING = "R";
}
