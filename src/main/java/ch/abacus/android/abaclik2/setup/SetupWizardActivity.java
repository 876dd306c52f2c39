/*
 * Shows an onboarding pager with three intro pages and a final login page, and finishes the
 * activity when the pager asks to close. Each page is a fragment whose image, heading, text and
 * optional top-margin percentage travel in its argument bundle. Each fragment loads its image once
 * at display size and keeps it in the shared base class, which recycles it when the view or
 * fragment is destroyed. When a margin is given, a layout listener on the image keeps the text
 * block offset by that percentage of the image's height.
 */
package ch.abacus.android.abaclik2.setup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentPagerAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class SetupWizardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_wizard);

        // Uses the framework FragmentManager because the pages extend android.app.Fragment and the
        // adapter is the legacy FragmentPagerAdapter.
        final WizardPagerAdapter adapter = new WizardPagerAdapter(getFragmentManager());

        final ViewPager2 viewPager = (ViewPager2) findViewById(R.id.view_pager);
        viewPager.setOptions(ViewPager2.OPTION_CLOSE_AFTER_LAST_PAGE);
        viewPager.setAdapter(adapter);
        // Only onCloseRequested acts, by finishing the activity; the page and scroll callbacks do
        // nothing.
        viewPager.addViewPagerListener(new ViewPager2.ViewPagerListener() {
            @Override
            public void onCloseRequested() {
                SetupWizardActivity.this.finish();
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Sets the top margin of the content layout to a percentage of the observed view's height.
     */
    private static class ContentMarginLayoutChangeListener implements View.OnLayoutChangeListener {

        private final View contentLayout;
        private final int topMargin;
        /**
         * True from the moment a margin change is made until the posted relayout runs. While it is
         * true, further layout callbacks are ignored.
         */
        private boolean layoutRequested;

        public ContentMarginLayoutChangeListener(View contentLayout, int topMargin) {
            this.contentLayout = contentLayout;
            this.topMargin = topMargin;
            this.layoutRequested = false;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Changing the margin leads to another layout pass. This guard stops that pass from
            // re-entering before the pending relayout has run.
            if (layoutRequested) {
                return;
            }

            final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

                // The height comes from the observed view, the image, not from the content layout.
                // For example, a height of 1000 px with topMargin 70 gives 700 px. With 999 px and
                // 55 the result is 54945 / 100, truncated to 549.
                final int height = bottom - top;
                final int newTopMargin = (height * topMargin) / 100;
                // The margin is written only when it changes, so the relayout it causes finds an
                // equal value and the cycle stops.
                if (newTopMargin != marginLayoutParams.topMargin) {
                    marginLayoutParams.topMargin = newTopMargin;

                    layoutRequested = true;
                    // requestLayout is posted, not called inside the current layout callback. The
                    // flag is cleared in the same runnable, so the next real size change is
                    // handled again.
                    contentLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutRequested = false;
                            contentLayout.requestLayout();
                        }
                    });
                }
            }
        }

    }

    /**
     * Builds all four pages up front and keeps them in a list. getItem therefore returns the same
     * instance for a position every time, and getCount is always 4.
     */
    public class WizardPagerAdapter extends FragmentPagerAdapter {

        private final List<WizardFragment> pages = new ArrayList<>();

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);

            // The last argument is the top margin as a percentage of the image height. The intro
            // pages use 70 and the login page uses 55.
            pages.add(IntroFragment.newInstance(R.drawable.intro_1, R.string.intro_boarding_page_1_title, R.string.intro_boarding_page_1_description, 70));
            pages.add(IntroFragment.newInstance(R.drawable.intro_2, R.string.intro_boarding_page_2_title, R.string.intro_boarding_page_2_description, 70));
            pages.add(IntroFragment.newInstance(R.drawable.intro_3, R.string.intro_boarding_page_3_title, R.string.intro_boarding_page_3_description, 70));
            pages.add(LoginFragment.newInstance(R.drawable.intro_4, R.string.intro_boarding_page_4_title, R.string.intro_boarding_page_4_description, 55));
        }

        @Override
        public WizardFragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The factories shown never store ARG_TITLE, so for these pages titleResId stays 0 and
            // the superclass title is returned.
            final Bundle arguments = getItem(position).getArguments();

            final int titleResId;
            if (arguments != null) {
                titleResId = arguments.getInt(WizardFragment.ARG_TITLE, 0);
            } else {
                titleResId = 0;
            }

            return titleResId != 0 ? getText(titleResId) : super.getPageTitle(position);
        }

    }

    public static class IntroFragment extends WizardFragment {

        /**
         * Keeps the values in the argument bundle so a fragment the framework recreates gets the
         * same arguments back. The margin is stored as a Serializable Integer so that null can
         * mean no margin listener.
         */
        public static IntroFragment newInstance(@DrawableRes int image, @StringRes int contentHeading, @StringRes int contentText, Integer contentTopMargin) {
            final IntroFragment fragment = new IntroFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, image);
            args.putInt(ARG_CONTENT_HEADING, contentHeading);
            args.putInt(ARG_CONTENT_TEXT, contentText);
            args.putSerializable(ARG_CONTENT_TOP_MARGIN, contentTopMargin);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_setup_wizard, container, false);
            final View contentLayout = view.findViewById(R.id.content_layout);
            // Stored in the base-class field so recycleBitmap can detach the bitmap from this view
            // later.
            imageView = (ImageView) view.findViewById(R.id.image_view);
            TextView textView = (TextView) view.findViewById(R.id.text);
            Button cancel = (Button) view.findViewById(R.id.cancel_button);

            int image = getArguments().getInt(ARG_IMAGE);
            int contentHeading = getArguments().getInt(ARG_CONTENT_HEADING);
            int contentText = getArguments().getInt(ARG_CONTENT_TEXT);
            final Integer contentTopMargin = (Integer) getArguments().getSerializable(ARG_CONTENT_TOP_MARGIN);

            // A bitmap is loaded only when none is held. onDestroyView recycles and clears it, so
            // a recreated view loads it again, scaled against the display's pixel size.
            if (bitmap == null) {
                bitmap = BitmapUtils.loadFromResources(getResources(), image,
                        Bitmap.Config.ARGB_8888,
                        DisplayUtils.getDisplayWidthPx(),
                        DisplayUtils.getDisplayHeightPx(),
                        bitmap);
                imageView.setImageBitmap(bitmap);
            }

            // The heading is wrapped in an h4 element and followed by the body text. The combined
            // string is parsed as HTML, so markup in either string resource is rendered.
            textView.setText(Html.fromHtml("<h4>" + getActivity().getString(contentHeading) + "</h4>" + getActivity().getString(contentText)));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel ends the whole wizard, not just this page.
                    getActivity().finish();
                }
            });

            if (contentTopMargin != null) {
                // The listener is attached to the image view, so the content margin follows the
                // image's laid-out height.
                imageView.addOnLayoutChangeListener(new ContentMarginLayoutChangeListener(contentLayout, contentTopMargin));
            }
            return view;
        }

    }

    /**
     * Takes the same arguments as IntroFragment, but inflates the login layout with three action
     * buttons instead of a cancel button.
     */
    public static class LoginFragment extends WizardFragment {

        public static LoginFragment newInstance(@DrawableRes int image, @StringRes int contentHeading, @StringRes int contentText, Integer contentTopMargin) {
            final LoginFragment fragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, image);
            args.putInt(ARG_CONTENT_HEADING, contentHeading);
            args.putInt(ARG_CONTENT_TEXT, contentText);
            args.putSerializable(ARG_CONTENT_TOP_MARGIN, contentTopMargin);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_setup_wizard_login, container, false);
            final View contentLayout = view.findViewById(R.id.content_layout);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            TextView textView = (TextView) view.findViewById(R.id.text);
            Button connectToAbacusButton = (Button) view.findViewById(R.id.connect_to_abacus_button);
            Button continueWithoutAbacusButton = (Button) view.findViewById(R.id.continue_without_abacus_button);
            Button moreInfoButton = (Button) view.findViewById(R.id.more_information_button);

            int image = getArguments().getInt(ARG_IMAGE);
            int contentHeading = getArguments().getInt(ARG_CONTENT_HEADING);
            int contentText = getArguments().getInt(ARG_CONTENT_TEXT);
            final Integer contentTopMargin = (Integer) getArguments().getSerializable(ARG_CONTENT_TOP_MARGIN);

            textView.setText(Html.fromHtml("<h4>" + getActivity().getString(contentHeading) + "</h4>" + getActivity().getString(contentText)));

            if (bitmap == null) {
                bitmap = BitmapUtils.loadFromResources(getResources(), image,
                        Bitmap.Config.ARGB_8888,
                        DisplayUtils.getDisplayWidthPx(),
                        DisplayUtils.getDisplayHeightPx(),
                        bitmap);

                imageView.setImageBitmap(bitmap);
            }

            connectToAbacusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens account creation for the ABACUS type, then finishes the wizard so it
                    // is removed from the back stack.
                    startActivity(AccountDetailsActivity.getCreateIntent(getActivity(), AbaCliKAccount.Type.ABACUS));
                    getActivity().finish();
                }
            });

            continueWithoutAbacusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping the connection just ends the wizard without creating an account.
                    getActivity().finish();
                }
            });

            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the URL from a string resource to whatever app handles ACTION_VIEW.
                    // The wizard stays open behind it.
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(getString(R.string.intro_boarding_page_more_url)));
                    startActivity(browser);
                }
            });

            if (contentTopMargin != null) {
                imageView.addOnLayoutChangeListener(new ContentMarginLayoutChangeListener(contentLayout, contentTopMargin));
            }

            return view;
        }

    }

    /**
     * Holds the argument keys shared by the page factories, plus the bitmap and image view that
     * each page owns and must release.
     */
    public static abstract class WizardFragment extends Fragment {

        public static final String ARG_TITLE = "title";
        public static final String ARG_IMAGE = "image";
        public static final String ARG_CONTENT_HEADING = "content_heading";
        public static final String ARG_CONTENT_TEXT = "content_text";
        public static final String ARG_CONTENT_TOP_MARGIN = "content_top_margin";

        protected Bitmap bitmap;

        protected ImageView imageView;

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Releases the bitmap as soon as the view goes away, then drops the view reference so
            // the fragment does not keep a detached view.
            recycleBitmap();
            this.imageView = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Also runs when the fragment is destroyed. If onDestroyView already ran, both fields
            // are null and this call does nothing.
            recycleBitmap();
        }

        private void recycleBitmap() {
            if (imageView != null) {
                // The bitmap is removed from the view before it is recycled, so the view never
                // tries to draw a recycled bitmap.
                imageView.setImageBitmap(null);
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

}
