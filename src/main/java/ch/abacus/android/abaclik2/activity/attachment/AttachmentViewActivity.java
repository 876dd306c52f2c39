/*
 * Shows one image file full screen. createIntent packs the file and a theme into the intent.
 * onCreate reads the file back and, if it is present, gives the pager a one-page adapter. That
 * page decodes the file into a bitmap and wraps it in an ImageDetailFragment. Decoding failures,
 * running out of memory included, are shown as error messages, and the page is still created, with
 * a null bitmap.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.message.LogMessage;

import java.io.File;

public class AttachmentViewActivity extends AbaCliKActivity {

    private static final String TAG = AttachmentViewActivity.class.getName();
    /**
     * Carries a File, which is Serializable, so it travels as a serializable extra.
     */
    private static final String EXTRA_FILE = TAG + ":file";

    @BindView(R.id.attachmentPager) ViewPager viewPager;

    public static Intent createIntent(Context context, File file, int theme) {
        Intent intent = new Intent(context, AttachmentViewActivity.class);
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(ActivityUtils.EXTRA_THEME, theme);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the pager gets no adapter and the screen stays empty.
        if (!getIntent().hasExtra(EXTRA_FILE)) {
            return;
        }

        File file = (File) getIntent().getSerializableExtra(EXTRA_FILE);
        if (file != null) {
            SinglePagerAdapter adapter = new SinglePagerAdapter(getSupportFragmentManager(), file);
            viewPager.setAdapter(adapter);
            // Over-scroll effects are turned off because the single page has nowhere to scroll to.
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attachment_view_activity;
    }

    private class SinglePagerAdapter extends FragmentPagerAdapter {
        private final File file;

        public SinglePagerAdapter(FragmentManager fm, File file) {
            super(fm);
            this.file = file;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 exists; any other position yields no fragment.
            if (position >= getCount() || position < 0) {
                return null;
            }

            Bitmap bitmap = null;
            try {
                if (file != null) {
                    // Both size bounds are Integer.MAX_VALUE, so a large image can exhaust memory;
                    // that case is handled in its own catch below.
                    bitmap = ImageUtils.createBitmap(file, Integer.MAX_VALUE, Integer.MAX_VALUE, false, null);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_open_attachment)
                        .withMessage(R.string.error_out_of_memory)
                        .show();

            } catch (Exception e) {
                e.printStackTrace();
                newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_open_attachment)
                        .withMessage(R.string.error_unexpected)
                        .show();
            }

            // Reached on success and on failure alike; after a failure the fragment receives a
            // null bitmap, with -1 passed unchanged as the second argument.
            return ImageDetailFragment.newInstance(bitmap, -1);
        }
    }
}
