package ch.abacus.android.abaclik2.export;

import androidx.core.content.FileProvider;

/**
 * The app's file provider (authority "ch.abacus.android.abaclik3.provider.files", paths in
 * res/xml/file_paths.xml): it hands out content URIs of the app's own files to viewers and share
 * targets through {@link #getUriForFile}. Open for subclasses that share further files.
 */
public class ExtensibleFileProvider extends FileProvider
{
}
