/*
 * Builds the Android form rows for process data fields and moves values between those rows and the
 * record's string values. Each factory call inflates a row layout for one field and picks a
 * spinner, checkbox, multi-line or single-line text editor from the field's radio flag and type.
 * It adds the row to the given parent and returns only the editor view. Callers keep that editor
 * and later pass it, with the same field info, to writeValueToView, readView and validateView,
 * which cast it by the same radio flag and type. Display rows may carry an edit button that, like
 * newSystemProcessView, loads a system process definition from the injected store and launches the
 * process screen for a result.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.abacus.abaclik3.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRadioValue;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessInputVariable;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.ProcessDataRadioValueAdapter;
import ch.abacus.android.abainbox.util.ServerFormatXML;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.common.base.Objects;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import org.koin.java.KoinJavaComponent;

public class ProcessViewBuilder {

    private static final String TAG = ProcessViewBuilder.class.getSimpleName();

    /**
     * Holds the three views found in one inflated row: the row root that is added to the parent,
     * the caption label, and the editor; only the editor is handed back to callers.
     */
    private static class InputFieldView {
        TextView caption;
        View layout;
        View editor;
    }

    /**
     * ProcessDefinitionStore
     */
    ProcessDefinitionStore m_ProcessDefinitionStore
            = KoinJavaComponent.get(ProcessDefinitionStore.class);

    /**
     * Create a new Input Field.
     *
     * @param activity the activity in which the fragment resides
     * @param layout   the layout in which the field is displayed
     * @param info     The {@link ProcessDataFieldInfo} instance which contains the information required to built the view.
     * @return The view to update and read back the data value
     */
    public View newProcessInputView(AbaCliKAccount account, Activity activity, ViewGroup layout, int captionColor, ProcessDataFieldInfo info) {

        // get type
        ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(info.Type);

        //inflate the view
        InputFieldView iv;
        // The radio flag is tested before the type, so a radio field of any type becomes a
        // spinner, and readView later takes its value from the adapter without looking at the
        // type.
        if (info.IsRadio) {
            iv = newInputFieldSpinner(account, activity, layout, info, true);
        } else {
            // The default branch only runs for enum constants not listed here; a type string that
            // names no constant has already made valueOf throw IllegalArgumentException above.
            switch (type) {
                case String:
                    if (info.MultiLine) {
                        iv = newInputFieldMultiLine(activity, layout, info, true);
                    } else {
                        iv = newInputTextField(account, activity, layout, info, true);
                    }
                    break;
                // A date uses the single-line row with a date input type and a picker attached to
                // the editor; readView and validateView later read it back through
                // WidgetUtil.readAsDate.
                case Date:
                    iv = newInputTextField(account, activity, layout, info, true);
                    ((EditText) iv.editor).setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                    WidgetUtil.initDatePickerDialog((EditText) iv.editor);
                    break;
                case Boolean:
                    iv = newInputFieldCheckbox(activity, layout, info, true);
                    break;
                // Integer and Long share the plain digit keyboard, while Number below also sets
                // the decimal flag so a separator can be typed.
                case Integer:
                case Long:
                    iv = newInputTextField(account, activity, layout, info, true);
                    ((EditText) iv.editor).setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case Number:
                    iv = newInputTextField(account, activity, layout, info, true);
                    ((EditText) iv.editor).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    // quite unexpected
                    AbaLog.Companion.w(ProcessDataUtil.class.getSimpleName(), "Cannot handle InputVariable type " + type);
                    // Null means no row was inflated or added, so callers must check for it before
                    // keeping the view, as SimpleEditorFragment does.
                    return null;
            }
        }

        // add the layout to the parent
        layout.addView(iv.layout);

        // set caption
        String dispName = info.DisplayName;
        // Blank names are left as they are; otherwise, for example, "start_date" becomes "START
        // DATE".
        if (!StringUtil.isBlank(dispName)) {
            dispName = dispName.toUpperCase().replaceAll("_", " ");
        }
        // captionColor is a color resource id, not a color value, and is resolved against the
        // activity here.
        iv.caption.setTextColor(ContextCompat.getColor(activity, captionColor));
        // Only a field the user can actually fill gets the asterisk; a mandatory read-only field
        // shows its plain name, and the string resource decides how name and marker are joined.
        if (info.Mandatory && !info.ReadOnly) {
            iv.caption.setText(String.format(activity.getString(R.string.two_placeholders_formatted), dispName, "*"));
        } else {
            iv.caption.setText(dispName);
        }

        // if readonly, disable
        if (info.ReadOnly) {
            // Only the editor is disabled, so the caption stays normal while input is blocked;
            // writeValueToView and readView still work on it.
            iv.editor.setEnabled(false);
        }

        // The editor, not the row, is what the value methods below expect as their view argument.
        return iv.editor;
    }

    /**
     * Read-only counterpart of newProcessInputView: every helper gets editable false, so the row
     * layouts are used, spinners get no adapter and text rows may show an edit button, while no
     * input types, picker, asterisk or disabling are applied.
     */
    public View newProcessDisplayView(AbaCliKAccount account, Activity activity, ViewGroup layout, int captionColor, ProcessDataFieldInfo info) {

        // get type
        ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(info.Type);

        //inflate the view
        InputFieldView iv;
        if (info.IsRadio) {
            iv = newInputFieldSpinner(account, activity, layout, info, false);
        } else {
            switch (type) {
                case String:
                    if (info.MultiLine) {
                        iv = newInputFieldMultiLine(activity, layout, info, false);
                    } else {
                        iv = newInputTextField(account, activity, layout, info, false);
                    }
                    break;
                case Date:
                    iv = newInputTextField(account, activity, layout, info, false);
                    break;
                case Boolean:
                    iv = newInputFieldCheckbox(activity, layout, info, false);
                    break;
                case Integer:
                case Long:
                    iv = newInputTextField(account, activity, layout, info, false);
                    break;
                case Number:
                    iv = newInputTextField(account, activity, layout, info, false);
                    break;
                default:
                    // quite unexpected
                    AbaLog.Companion.w(ProcessDataUtil.class.getSimpleName(), "Cannot handle InputVariable type " + type);
                    return null;
            }
        }

        // add the layout to the parent
        layout.addView(iv.layout);

        // set caption
        String dispName = info.DisplayName;
        if (!StringUtil.isBlank(dispName)) {
            dispName = dispName.toUpperCase().replaceAll("_", " ");
        }
        iv.caption.setTextColor(ContextCompat.getColor(activity, captionColor));
        iv.caption.setText(dispName);

        return iv.editor;
    }

    /**
     * Inflates a navigation row for a sub-schema, adds it to the layout, shows the sub-schema's
     * display name and returns the label view rather than the row.
     */
    public View newDrillDown(Activity activity, ViewGroup layout, ProcessDataSchema subSchema) {
        final View nav = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_drilldown_level, layout, false);
        TextView textView = nav.findViewById(ch.abacus.android.abaclik2.R.id.field_item_drilldown_field);
        layout.addView(nav);
        textView.setText(subSchema.DisplayName);
        return textView;
    }

    /**
     * The editable flag chooses between the full checkbox layout and the display row layout; the
     * caption and editor ids are the same in both.
     */
    private InputFieldView newInputFieldCheckbox(Activity activity, ViewGroup layout, ProcessDataFieldInfo info, boolean editable) {

        InputFieldView iv = new InputFieldView();

        if (editable) {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_checkbox, layout, false);
        } else {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_checkbox_row, layout, false);
        }
        iv.caption = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_checkbox_caption);
        iv.editor = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_checkbox_field);
        if (!editable) {
            // The display checkbox stays enabled but is made non-clickable, so touches no longer
            // toggle it while it keeps its normal look.
            iv.editor.setClickable(false);
        }

        return iv;
    }

    /**
     * Builds a choice row: the editable variant is filled from the field's radio values, and the
     * display variant only gets the optional edit button.
     */
    private InputFieldView newInputFieldSpinner(AbaCliKAccount account, Activity activity, ViewGroup layout, ProcessDataFieldInfo info, boolean editable) {

        InputFieldView iv = new InputFieldView();

        if (editable) {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_spinner, layout, false);
        } else {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_spinner_row, layout, false);
        }
        iv.caption = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_spinner_caption);
        iv.editor = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_spinner_field);

        if (editable) {
            //spinner content (on editable only)
            Spinner spinner = (Spinner) iv.editor;
            // The same adapter serves as the spinner's data source and its selection listener;
            // readView and validateView cast getAdapter back to this class and ask it for
            // getSelectedValue, so both roles must stay on it.
            ProcessDataRadioValueAdapter adp = new ProcessDataRadioValueAdapter(activity, info.RadioValues);
            spinner.setAdapter(adp);
            spinner.setOnItemSelectedListener(adp);
        } else {
            // button (on output only)
            final View button = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_edit_button);
            // A blank edit process id hides the button with GONE so it takes no space; any other
            // id makes a tap launch that system process.
            final String processId = info.getSystemProcessEdit();
            if (StringUtil.isBlank(processId)) {
                button.setVisibility(View.GONE);
            } else {
                button.setOnClickListener((view)->startSystemProcess(activity, account, processId));
                button.setVisibility(View.VISIBLE);
            }
        }

        return iv;
    }


    /**
     * Chooses the editable or display multi-line layout and, unlike the single-line row, wires no
     * edit button for display use.
     */
    private InputFieldView newInputFieldMultiLine(Activity activity, ViewGroup layout, ProcessDataFieldInfo dataFieldInfo, boolean editable) {

        InputFieldView iv = new InputFieldView();
        if (editable) {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_multiline_text, layout, false);
        } else {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_multiline_text_row, layout, false);
        }
        iv.caption = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_multiline_caption);
        iv.editor = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_multiline_field);

        return iv;
    }

    /**
     * Inflates a row that names a system process and starts it on tap. The row is inflated with
     * attachToRoot false, so the caller must add the returned view to parentView itself.
     */
    public View newSystemProcessView(AbaCliKAccount account, Activity activity, String processId, ViewGroup parentView) {
        View view = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_system_process, parentView, false);
        TextView textViewProcess = view.findViewById(ch.abacus.android.abaclik2.R.id.field_item_textview_process);
        ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(account, processId);
        // An unknown id leaves the layout's default text; a tap then goes through
        // startSystemProcess, which reports the missing process.
        if (processDefinition != null) {
            textViewProcess.setText(processDefinition.getName());
        }
        view.setOnClickListener(v -> startSystemProcess(activity, account, processId));
        return view;
    }

    /**
     * Shared row for strings, dates and all numeric types; the input type is set afterwards by
     * newProcessInputView, and only the display variant looks up and wires the edit button.
     */
    private InputFieldView newInputTextField(AbaCliKAccount account, Activity activity, ViewGroup layout, ProcessDataFieldInfo info, boolean editable) {

        InputFieldView iv = new InputFieldView();
        if (editable) {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_edittext, layout, false);
        } else {
            iv.layout = activity.getLayoutInflater().inflate(ch.abacus.android.abaclik2.R.layout.field_item_edittext_row, layout, false);
            // button (on output only)
            final Button button = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_edit_button);
            final String processId = info.getSystemProcessEdit();
            if (StringUtil.isBlank(processId)) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener((view) -> startSystemProcess(activity, account, processId));
            }
        }
        iv.caption = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_edittext_caption);
        iv.editor = iv.layout.findViewById(ch.abacus.android.abaclik2.R.id.field_item_edittext_field);

        return iv;
    }

    /**
     * Write the actual value to a view.
     *
     * @param info     The {@link ProcessDataFieldInfo} instance which describes the data element.
     * @param rawValue the actual data value
     * @param view     the view to write to
     */
    public void writeValueToView(ProcessDataFieldInfo info, String rawValue, View view) {
        // check for radio field, handle before field type is evaluated.
        if (info.IsRadio) {
            // For a spinner, the adapter position that matches the raw value is selected;
            // INVALID_POSITION, for an unknown value, leaves the current selection as it is.
            if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                ProcessDataRadioValueAdapter adp = (ProcessDataRadioValueAdapter) spinner.getAdapter();
                final int position = adp.getPosition(rawValue);
                if (position != android.widget.AdapterView.INVALID_POSITION) {
                    spinner.setSelection(position);
                }
            } else if (view instanceof TextView) {
                // For a display row, each radio value whose Value equals the raw value writes its
                // display name. Objects.equal treats two nulls as equal, and no match leaves the
                // text unchanged.
                TextView textView = (TextView) view;
                for (ProcessDataRadioValue radioValue : info.RadioValues) {
                    if (Objects.equal(radioValue.Value, rawValue)) {
                        textView.setText(radioValue.DisplayName);
                    }
                }
            }
        } else {

            // field value data type
            ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(info.Type);

            // Each case writes only to the view kinds it checks for, so any other editor is left
            // untouched.
            switch (type) {
                case Boolean:
                    if (view instanceof CheckBox) {
                        // parseBoolean yields true only for "true" in any case; null, empty or any
                        // other text unchecks the box.
                        boolean b = Boolean.parseBoolean(rawValue);
                        ((CheckBox) view).setChecked(b);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText(rawValue);
                    }
                    break;
                // These types are shown exactly as the raw value, with no local number formatting.
                case String:
                case Integer:
                case Long:
                    if (view instanceof TextView) {
                        ((TextView) view).setText(rawValue);
                    }
                    break;
                // The server date string is parsed and shown in the device's short date format. A
                // null result or a parse error leaves the view unchanged, and the error is only
                // logged.
                case Date:
                    try {
                        Date date = ServerFormatXML.parseDate(rawValue);
                        if (date != null) {
                            String dateString = android.text.format.DateFormat.getDateFormat(view.getContext()).format(date);
                            if (view instanceof TextView) {
                                ((TextView) view).setText(dateString);
                            }
                        }
                    } catch (ParseException ex) {
                        AbaLog.Companion.e(TAG, null, ex);
                    }
                    break;
                // The parsed value is shown in the default locale with at most two fraction
                // digits, so 1234.567 appears as "1,234.57" in an English locale. More than ten
                // integer digits keeps only the lowest ten.
                case Number:
                    // read in and write out using preferred local format
                    try {
                        Number number = ServerFormatXML.parseNumber(rawValue);
                        if (number != null) {
                            NumberFormat nf = DecimalFormat.getInstance();
                            nf.setMaximumIntegerDigits(10);
                            nf.setMaximumFractionDigits(2);
                            if (view instanceof TextView) {
                                ((TextView) view).setText(nf.format(number));
                            }
                        }
                    } catch (ParseException e) {
                        AbaLog.Companion.e(TAG, null, e);
                    }
                    break;
                // An unhandled type is only logged, and the view keeps its current content.
                default:
                    AbaLog.Companion.e(TAG, "Unknown Input Variable type " + type);


            }
        }
    }

    /**
     * Reads the value from a view.
     *
     * @param info The {@link ProcessDataFieldInfo} instance which describes the data element.
     * @param view the view to read from
     * @return The field data
     */
    public ProcessDataElement readView(ProcessDataFieldInfo info, View view) {

        // create the data element
        ProcessDataElement result = new ProcessDataElement();
        // The element always carries the field id and the type string; Value is set by the
        // branches below.
        result.ID = info.ID;
        String type = result.Type = info.Type;

        // check for radio field, handle before field type is evaluated.
        if (info.IsRadio) {
            // The view must be the Spinner built by newProcessInputView, because its adapter holds
            // the selection; no selection gives a null value.
            Spinner field = (Spinner) view;
            ProcessDataRadioValueAdapter adp = (ProcessDataRadioValueAdapter) field.getAdapter();
            if (adp.getSelectedValue() != null) {
                result.Value = adp.getSelectedValue().Value;
            } else {
                result.Value = null;
            }
        } else {
            ProcessInputVariable.Type fieldType = ProcessInputVariable.Type.valueOf(type);
            switch (fieldType) {
                case Boolean:
                    CheckBox checkField = (CheckBox) view;
                    // The checkbox state is turned into the server's boolean string, so an
                    // unchecked box still sends a value.
                    result.Value = ServerFormatXML.booleanToString(checkField.isChecked());
                    break;
                case String:
                    EditText stringField = (EditText) view;
                    // The text is taken as typed, so an empty field gives an empty string, not
                    // null.
                    result.Value = stringField.getText().toString();
                    break;
                case Date:
                    EditText dateField = (EditText) view;
                    Date date = WidgetUtil.readAsDate(dateField);
                    // When no date can be read, Value is not assigned here.
                    if (date != null) {
                        result.Value = ServerFormatXML.dateToString(date);
                    }
                    break;
                case Integer:
                    EditText intField = (EditText) view;
                    // The typed text is read as a number by WidgetUtil and turned back into the
                    // server's string format for that type, and the same is done for Long and
                    // Number below.
                    result.Value = ServerFormatXML.intToString(WidgetUtil.readAsInteger(intField));
                    break;
                case Long:
                    EditText longField = (EditText) view;
                    result.Value = ServerFormatXML.longToString(WidgetUtil.readAsLong(longField));
                    break;
                case Number:
                    EditText numberField = (EditText) view;
                    result.Value = ServerFormatXML.numberToString(WidgetUtil.readAsNumber(numberField));
                    break;
            }

        }

        return result;
    }

    /**
     * Validates the current field value.
     *
     * @param info The {@link ProcessDataFieldInfo} instance which describes the data element.
     * @param view the view to read from
     * @return True if it is valid to continue
     */
    public boolean validateView(ProcessDataFieldInfo info, View view) {
        // Only mandatory fields can fail. A radio field fails when nothing is selected or the
        // selected value is blank, and Boolean fields always pass.
        if (info.IsRadio) {
            Spinner field = (Spinner) view;
            ProcessDataRadioValueAdapter adp = (ProcessDataRadioValueAdapter) field.getAdapter();
            String value = adp.getSelectedValue() != null ? adp.getSelectedValue().Value : null;
            if (info.Mandatory) {
                return !StringUtil.isBlank(value);
            }
        } else {
            ProcessInputVariable.Type fieldType = ProcessInputVariable.Type.valueOf(info.Type);
            switch (fieldType) {
                case Boolean:
                    break;
                case String:
                    EditText stringField = (EditText) view;
                    if (info.Mandatory) {
                        // A mandatory string that is empty or blank fails; any non-mandatory
                        // string passes.
                        return !StringUtil.isBlank(stringField.getText().toString());
                    } else {
                        return true;
                    }
                case Date:
                    EditText dateField = (EditText) view;
                    Date date = WidgetUtil.readAsDate(dateField);
                    if (info.Mandatory) {
                        return date != null;
                    }
                    break;
                case Integer:
                    EditText intField = (EditText) view;
                    int integer = WidgetUtil.readAsInteger(intField);
                    // A value of 0 counts as missing, so a mandatory Integer or Long field rejects
                    // 0 the same way it rejects any input that readAsInteger or readAsLong turns
                    // into 0.
                    if (info.Mandatory) {
                        return integer != 0;
                    }
                    break;
                case Long:
                    EditText longField = (EditText) view;
                    long longInt = WidgetUtil.readAsLong(longField);
                    if (info.Mandatory) {
                        return longInt != 0;
                    }
                    break;
                case Number:
                    EditText numberField = (EditText) view;
                    Number number = WidgetUtil.readAsNumber(numberField);
                    if (info.Mandatory) {
                        return !number.equals(0);
                    }
                    break;
            }

        }
        // Reached by non-mandatory fields, Boolean fields and any case that did not return above.
        return true;
    }

    /**
     * Loads the system process definition for the account. A missing one shows an error with the
     * id, and otherwise the process screen is started with the account name and the definition's
     * server id.
     */
    private void startSystemProcess(Activity activity, AbaCliKAccount account, String processId) {

        // load process and start it
        ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(account, processId);
        if (processDefinition == null) {
            WidgetUtil.showError(activity, "Process not found: " + processId);
            return;
        }

        // start
        Intent processViewer = new Intent(activity, EssProcessActivity.class);
        processViewer.putExtra("AccountName", account.getName());
        processViewer.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID,
                processDefinition.getIdOnServer());
        // Started for a result, so the calling activity gets the outcome in onActivityResult under
        // REQUEST_START_ESS_PROCESS.
        activity.startActivityForResult(processViewer,
                Constants.REQUEST_START_ESS_PROCESS);
    }
}
