/*
 * Lets the user edit an expense's attendees and reason and hands them back as a Bewirtung. A
 * caller starts it with the Intent from createIntent. onCreate copies any passed details into the
 * two EditTexts and adds an accept action that builds the result. The caller then reads that
 * result with getResult.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;

/**
 * Edits the hospitality details (attendees and reason) of an expense and returns them.
 */
public class BewirtungDetailsActivity extends AbaCliKActivity {

  private static final String TAG = BewirtungDetailsActivity.class.getName();

  public static final String EXTRA_DATA = TAG + ":data";
  /**
   * Holds the same key string as EXTRA_DATA. The two are used in separate intents: the start
   * Intent and the result Intent.
   */
  public static final String RESULT_DATA = TAG + ":data";

  @BindView(R.id.attendee_bewirtung)
  EditText attendeeText;

  @BindView(R.id.reason_bewirtung)
  EditText reasonText;

  /**
   * Creates an {@link Intent} for starting this activity with the given details (may be null).
   */
  public static Intent createIntent(Context context, Bewirtung bewirtung) {
    Intent intent = new Intent(context, BewirtungDetailsActivity.class);
    // A null Bewirtung is stored as a null extra, and onCreate then leaves both fields empty.
    intent.putExtra(EXTRA_DATA, bewirtung);
    return intent;
  }

  /**
   * Extracts the result of this activity from the specified result intent.
   */
  public static Bewirtung getResult(Intent intent) {
    // Returns null when the extra is absent. The cast fails if the extra holds another
    // Serializable type.
    return (Bewirtung) intent.getSerializableExtra(RESULT_DATA);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bewirtung bewirtung = (Bewirtung) getIntent().getSerializableExtra(EXTRA_DATA);
    // On re-creation the EditTexts already hold the user's restored edits. Copying the original
    // details again would overwrite those edits.
    if (savedInstanceState == null && bewirtung != null) {
      attendeeText.setText(bewirtung.getAttendee());
      reasonText.setText(bewirtung.getReason());
    }

    getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
      @Override
      public void run() {
        Bewirtung result = new Bewirtung();
        // Trimming makes text of only spaces an empty string. The returned Bewirtung therefore
        // always has non-null, possibly empty, fields.
        result.setAttendee(attendeeText.getText().toString().trim());
        result.setReason(reasonText.getText().toString().trim());
        Intent intent = new Intent();
        intent.putExtra(RESULT_DATA, result);
        // RESULT_OK is set only by this action. Leaving any other way keeps Android's default
        // RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.bewirtung_details_activity;
  }
}
