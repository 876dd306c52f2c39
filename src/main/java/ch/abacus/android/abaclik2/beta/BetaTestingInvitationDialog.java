package ch.abacus.android.abaclik2.beta;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import android.preference.PreferenceManager;

import ch.abacus.android.abaclik2.databinding.DialogBetaInvitationBinding;
import ch.abacus.android.abaclik2.util.AppConfigUtils;

/**
 * Invites the user once to join the beta test of the app, when the configuration of one of the
 * accounts says a beta version is available.
 */
public class BetaTestingInvitationDialog extends AppCompatDialogFragment {

    private static final String PREF_SHOWN = BetaTestingInvitationDialog.class.getName() + ":shown";
    private static final String JOIN_BETA_URL = "https://play.google.com/apps/testing/";

    /**
     * Whether the invitation is to be shown: a beta version is available and the user has not
     * answered it yet.
     */
    public static boolean needToShow(Context context, AppConfigUtils appConfigUtils) {
        return appConfigUtils.isBetaVersionAvailable()
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SHOWN, false);
    }

    /**
     * The intent that opens the store page to join the beta test.
     */
    public static Intent createJoinBetaIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_BETA_URL + context.getPackageName()));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBetaInvitationBinding binding = DialogBetaInvitationBinding.inflate(requireActivity().getLayoutInflater());
        binding.buttonYes.setOnClickListener(v -> {
            markShown();
            try {
                startActivity(createJoinBetaIntent(requireContext()));
            } catch (ActivityNotFoundException e) {
                // No browser or store app: the invitation is answered anyway.
            }
            dismiss();
        });
        binding.buttonNo.setOnClickListener(v -> {
            markShown();
            dismiss();
        });
        return new AlertDialog.Builder(requireContext()).setView(binding.getRoot()).create();
    }

    private void markShown() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean(PREF_SHOWN, true).apply();
    }
}
