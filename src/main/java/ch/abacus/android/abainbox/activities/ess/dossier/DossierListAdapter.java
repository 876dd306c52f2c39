/*
 * The adapter shows the list last handed to setDataByRef. Each holder is bound through ButterKnife
 * and remembers its document. When the document's file exists in the DossierFileStore taken from
 * Koin, the second line shows the file size, otherwise the modification date. onClick and
 * onClickShare pass the holder's current document and its row view to the listener, and sharing
 * closes the slider first.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import android.app.Activity;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.store.DossierFileStore;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

import butterknife.ButterKnife;

/**
 * The documents of a dossier: name, and the size once downloaded (else the date). A tap opens a
 * document, the share button behind the slider shares it.
 */
public class DossierListAdapter extends RecyclerView.Adapter<DossierListAdapter.DossierViewHolder>
{
    public interface DossierDocumentListener
    {
        void onClick(View view, DossierDocument dossierDocument);

        void onShare(View view, DossierDocument dossierDocument);
    }

    private final Activity                m_Activity;
    private final DossierDocumentListener m_Listener;
    /**
     * Empty until setDataByRef is called, so the list starts with no rows.
     */
    private List<DossierDocument>         m_Documents = new ArrayList<>();

    public DossierListAdapter(Activity activity, DossierDocumentListener listener)
    {
        m_Activity = activity;
        m_Listener = listener;
    }

    /**
     * Shows the given list itself (not a copy).
     */
    public void setDataByRef(List<DossierDocument> documents)
    {
        // Because the list is kept by reference, later changes to it show only after the next
        // notify.
        m_Documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public DossierViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new DossierViewHolder(m_Activity.getLayoutInflater().inflate(R.layout.dossier_document_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DossierViewHolder holder, int position)
    {
        holder.bind(m_Documents.get(position));
    }

    @Override
    public int getItemCount()
    {
        return m_Documents.size();
    }

    public class DossierViewHolder extends RecyclerView.ViewHolder
    {
        LayerSliderLayout slider;
        TextView          nameTextView;
        TextView          sizeTextView;

        /**
         * The click handlers report this document, so they always name the document currently
         * bound.
         */
        private DossierDocument m_Document;

        DossierViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(DossierDocument document)
        {
            m_Document = document;
            // The slider is reset so a recycled row does not come up with its share button still
            // open.
            slider.reset();
            nameTextView.setText(document.getName());
            // A document without a data file name is never looked up. The DossierFileStore is
            // fetched from Koin on every bind.
            File file = document.getDataFileName() == null ? null
                    : KoinJavaComponent.get(DossierFileStore.class).getFile(document.getAccount(), document.getDataFileName());
            if (file != null && file.exists())
            {
                // The size is shown in short human-readable form for the device's locale.
                sizeTextView.setText(Formatter.formatShortFileSize(m_Activity, file.length()));
            }
            else
            {
                // The date uses the device's short date format; a missing date leaves the text
                // empty.
                sizeTextView.setText(document.getModificationDate() == null ? null : DateFormat.getDateFormat(m_Activity).format(document.getModificationDate()));
            }
        }

        void onClick()
        {
            m_Listener.onClick(itemView, m_Document);
        }

        void onClickShare()
        {
            // The slider closes before the listener shares the document.
            slider.reset();
            m_Listener.onShare(itemView, m_Document);
        }
    }
}
