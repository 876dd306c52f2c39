/*
 * Holds typed references to the root and twenty-three child views of the dialog_deep_box_content
 * layout, so callers reach each view through a field instead of repeated lookups. Control enters
 * through either inflate overload, which inflates the layout and hands its root to bind. bind
 * looks up each view by id in a fixed order and either builds the binding or throws, naming the
 * first id it could not find. All fields are final and set once, so a binding never changes after
 * construction.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Instances come only from bind, so every non-root field refers to a view found under the root
 * passed to bind.
 */
public final class DialogDeepBoxContentBinding implements ViewBinding {
    /**
     * Root of the bound tree; bind casts the view it receives to this type, so the layout's root
     * must be a CoordinatorLayout.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * The child view fields below are public for direct access, and are non-null because bind
     * refuses to construct the binding if any lookup returns null.
     */
    @NonNull
    public final ImageView actionCreateShareLink;

    @NonNull
    public final ImageView actionDownload;

    @NonNull
    public final LinearLayout cannotDisplayContainer;

    @NonNull
    public final TextView cannotDisplayFileName;

    @NonNull
    public final TextView cannotDisplayTextView;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final LinearLayout downloadedFileContainer;

    @NonNull
    public final TextView downloadedFileName;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final TextView errorView;

    @NonNull
    public final FloatingActionButton fabRotateImg;

    @NonNull
    public final TextView goToDownloadedFile;

    @NonNull
    public final Button goToDownloadedFileButton;

    @NonNull
    public final PhotoView imageView;

    @NonNull
    public final RelativeLayout layoutHeaderContainer;

    @NonNull
    public final RelativeLayout pdfControlLayout;

    @NonNull
    public final ImageView pdfNext;

    @NonNull
    public final ImageView pdfPrevious;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout shareButtonContainer;

    @NonNull
    public final Button shareFileButton;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private so that the null checks in bind cannot be bypassed; it only stores its arguments, in
     * parameter order matching the field order.
     */
    private DialogDeepBoxContentBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ImageView actionCreateShareLink, @NonNull ImageView actionDownload,
            @NonNull LinearLayout cannotDisplayContainer, @NonNull TextView cannotDisplayFileName,
            @NonNull TextView cannotDisplayTextView, @NonNull Button downloadButton,
            @NonNull LinearLayout downloadedFileContainer, @NonNull TextView downloadedFileName,
            @NonNull TextView errorTextView, @NonNull TextView errorView,
            @NonNull FloatingActionButton fabRotateImg, @NonNull TextView goToDownloadedFile,
            @NonNull Button goToDownloadedFileButton, @NonNull PhotoView imageView,
            @NonNull RelativeLayout layoutHeaderContainer, @NonNull RelativeLayout pdfControlLayout,
            @NonNull ImageView pdfNext, @NonNull ImageView pdfPrevious,
            @NonNull ProgressBar progressBar, @NonNull RelativeLayout shareButtonContainer,
            @NonNull Button shareFileButton, @NonNull TextView titleTextView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.actionCreateShareLink = actionCreateShareLink;
        this.actionDownload = actionDownload;
        this.cannotDisplayContainer = cannotDisplayContainer;
        this.cannotDisplayFileName = cannotDisplayFileName;
        this.cannotDisplayTextView = cannotDisplayTextView;
        this.downloadButton = downloadButton;
        this.downloadedFileContainer = downloadedFileContainer;
        this.downloadedFileName = downloadedFileName;
        this.errorTextView = errorTextView;
        this.errorView = errorView;
        this.fabRotateImg = fabRotateImg;
        this.goToDownloadedFile = goToDownloadedFile;
        this.goToDownloadedFileButton = goToDownloadedFileButton;
        this.imageView = imageView;
        this.layoutHeaderContainer = layoutHeaderContainer;
        this.pdfControlLayout = pdfControlLayout;
        this.pdfNext = pdfNext;
        this.pdfPrevious = pdfPrevious;
        this.progressBar = progressBar;
        this.shareButtonContainer = shareButtonContainer;
        this.shareFileButton = shareFileButton;
        this.titleTextView = titleTextView;
        this.toolbar = toolbar;
    }

    /**
     * Satisfies ViewBinding by returning the same CoordinatorLayout that bind received, typed more
     * narrowly than View.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no container from which to build layout params, so the
     * root's own layout_ attributes are not turned into params until the caller adds the view
     * somewhere.
     */
    @NonNull
    public static DialogDeepBoxContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must be non-null when attachToParent is true, otherwise the addView
     * call throws a NullPointerException.
     */
    @NonNull
    public static DialogDeepBoxContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false for attachment, even when the caller asked to attach, because
        // inflating with attach set to true returns the parent rather than the layout root, and
        // bind needs the root; parent is still passed so it can supply layout params.
        View root = inflater.inflate(R.layout.dialog_deep_box_content, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation gives the same tree as attaching during inflation,
            // while root stays the layout's own root view.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any already-inflated tree that contains all the required ids, not only on one
     * produced by inflate; it does no inflation of its own.
     */
    @NonNull
    public static DialogDeepBoxContentBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be named in the exception.
        int id;
        // Labelled block: each failed lookup breaks out of it, skipping the return and landing on
        // the throw with id still holding the id that failed.
        missingId: {
            // Lookups run in a fixed order and the first miss wins; for example, if both pdfNext
            // and toolbar were absent, the exception would name pdfNext only.
            id = R.id.actionCreateShareLink;
            // findViewById searches rootView itself and all of its descendants, returning null
            // when no view carries the id.
            ImageView actionCreateShareLink = rootView.findViewById(id);
            if (actionCreateShareLink == null) {
                break missingId;
            }

            id = R.id.actionDownload;
            ImageView actionDownload = rootView.findViewById(id);
            if (actionDownload == null) {
                break missingId;
            }

            id = R.id.cannotDisplayContainer;
            LinearLayout cannotDisplayContainer = rootView.findViewById(id);
            if (cannotDisplayContainer == null) {
                break missingId;
            }

            id = R.id.cannotDisplayFileName;
            TextView cannotDisplayFileName = rootView.findViewById(id);
            if (cannotDisplayFileName == null) {
                break missingId;
            }

            id = R.id.cannotDisplayTextView;
            TextView cannotDisplayTextView = rootView.findViewById(id);
            if (cannotDisplayTextView == null) {
                break missingId;
            }

            id = R.id.downloadButton;
            Button downloadButton = rootView.findViewById(id);
            if (downloadButton == null) {
                break missingId;
            }

            id = R.id.downloadedFileContainer;
            LinearLayout downloadedFileContainer = rootView.findViewById(id);
            if (downloadedFileContainer == null) {
                break missingId;
            }

            id = R.id.downloadedFileName;
            TextView downloadedFileName = rootView.findViewById(id);
            if (downloadedFileName == null) {
                break missingId;
            }

            id = R.id.errorTextView;
            TextView errorTextView = rootView.findViewById(id);
            if (errorTextView == null) {
                break missingId;
            }

            id = R.id.errorView;
            TextView errorView = rootView.findViewById(id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.fabRotateImg;
            // The generic findViewById result is cast on assignment, so a view of the wrong class
            // under this id raises ClassCastException here rather than taking the missing-id path.
            FloatingActionButton fabRotateImg = rootView.findViewById(id);
            if (fabRotateImg == null) {
                break missingId;
            }

            id = R.id.goToDownloadedFile;
            TextView goToDownloadedFile = rootView.findViewById(id);
            if (goToDownloadedFile == null) {
                break missingId;
            }

            id = R.id.goToDownloadedFileButton;
            Button goToDownloadedFileButton = rootView.findViewById(id);
            if (goToDownloadedFileButton == null) {
                break missingId;
            }

            id = R.id.imageView;
            PhotoView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            // The resource id uses underscores while the field uses camel case, so a search for
            // the field name alone will not find it in the layout.
            id = R.id.layout_header_container;
            RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
            if (layoutHeaderContainer == null) {
                break missingId;
            }

            id = R.id.pdfControlLayout;
            RelativeLayout pdfControlLayout = rootView.findViewById(id);
            if (pdfControlLayout == null) {
                break missingId;
            }

            id = R.id.pdfNext;
            ImageView pdfNext = rootView.findViewById(id);
            if (pdfNext == null) {
                break missingId;
            }

            id = R.id.pdfPrevious;
            ImageView pdfPrevious = rootView.findViewById(id);
            if (pdfPrevious == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.shareButtonContainer;
            RelativeLayout shareButtonContainer = rootView.findViewById(id);
            if (shareButtonContainer == null) {
                break missingId;
            }

            id = R.id.shareFileButton;
            Button shareFileButton = rootView.findViewById(id);
            if (shareFileButton == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = rootView.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only after all twenty-three lookups succeed; the cast of rootView comes
            // last, so a root of the wrong type is detected only once every child has been found.
            return new DialogDeepBoxContentBinding((CoordinatorLayout) rootView,
                    actionCreateShareLink, actionDownload, cannotDisplayContainer,
                    cannotDisplayFileName, cannotDisplayTextView, downloadButton,
                    downloadedFileContainer, downloadedFileName, errorTextView, errorView,
                    fabRotateImg, goToDownloadedFile, goToDownloadedFileButton, imageView,
                    layoutHeaderContainer, pdfControlLayout, pdfNext, pdfPrevious, progressBar,
                    shareButtonContainer, shareFileButton, titleTextView, toolbar);
        }
        // id always holds the lookup that failed; getResourceName turns it into a readable name of
        // the form package:type/entry, which is more useful in a crash report than the bare
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the missing view as a NullPointerException whose message names the absent id; no
        // partially built binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
