package ch.abacus.android.abaclik2.activity.attachment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik2.databinding.FragmentImageViewBinding;

/**
 * One image of the attachment viewer.
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_INDEX = "index";

    private Bitmap bitmap;

    /**
     * The fragment for the image; the index is its position in the viewer (-1 when alone).
     */
    public static ImageDetailFragment newInstance(Bitmap bitmap, int index) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // The bitmap is too large for the saved state; the retained fragment keeps it through a
        // configuration change.
        fragment.bitmap = bitmap;
        fragment.setRetainInstance(true);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentImageViewBinding binding = FragmentImageViewBinding.inflate(inflater, container, false);
        binding.attachmentView.setImageBitmap(bitmap);
        return binding.getRoot();
    }
}
