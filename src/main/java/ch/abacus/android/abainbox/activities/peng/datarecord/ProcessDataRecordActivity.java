/*
 * Hosts a navigable view of a ProcessDataRecord by swapping one fragment per path level into a
 * single container. displayDataRecord stores the record, caption color, read-only flag and root
 * path, then shows the root level. drillDown and goBack change m_CurrentPath and rebuild the
 * fragment, and buildAndShowNewFragment chooses between the children list and the values view
 * based on the schema's relation and whether the last path element has a selector. The fragments
 * read record, path and caption color back through this activity's getters.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;

import org.koin.java.KoinJavaComponent;

public class ProcessDataRecordActivity extends AbaCliKActivity {

    /**
     * Set by the first displayDataRecord call; any later call must pass the same container.
     */
    private ViewGroup fragmentContainer;

    private int captionColor;
    private String m_RootPath;
    private AbaCliKAccount account;
    private boolean readOnly;

    BaseFragment m_CurrentFragment;
    ProcessDataRecord m_DataRecord;
    String m_CurrentPath;
    AbaCliKAccountManager m_AccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    /**
     * Bundle key under which the current path is saved and restored; displayDataRecord resets the
     * path to the root.
     */
    private static final String KEY_CURRENT_PATH = "CurrentPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            m_CurrentPath = savedInstanceState.getString(KEY_CURRENT_PATH);
        }
        // The account is loaded from the intent's AccountName extra; its name is later passed to
        // each fragment.
        account = m_AccountManager.loadBySystemAccountName(getIntent().getStringExtra("AccountName"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CURRENT_PATH, m_CurrentPath);
        super.onSaveInstanceState(outState);
    }

    public int getCaptionColor() {
        return captionColor;
    }

    public String getCurrentPath() {
        return m_CurrentPath;
    }

    public String getRootPath() {
        return m_RootPath;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public ProcessDataRecord getDataRecord() {
        return m_DataRecord;
    }

    public BaseFragment getCurrentFragment() {
        return m_CurrentFragment;
    }

    public AbaCliKAccount getAccount() {
        return account;
    }

    protected void goBack() {
        // When nothing is shown, the path is blank, or the root level is shown, going back closes
        // the activity.
        if (m_CurrentFragment != null && !StringUtil.isBlank(m_CurrentPath) && !m_CurrentPath.equals(m_RootPath)) {
            String pathToCheck = ProcessDataUtil.getLastPathElement(m_CurrentPath);
            // Leaving a selected row returns to that relation's row list (parent plus the element
            // without its selector); otherwise the last element is dropped.
            if (ProcessDataUtil.hasSelectorInPathElement(pathToCheck)) {
                m_CurrentPath = ProcessDataUtil.getParentPath(m_CurrentPath) + "." + ProcessDataUtil.removeSelectorsFromPath(pathToCheck);
            } else {
                m_CurrentPath = ProcessDataUtil.getParentPath(m_CurrentPath);
            }
            buildAndShowNewFragment(R.anim.slide_fragment_right_in, R.anim.slide_fragment_right_out);
        } else {
            finish();
        }
    }

    protected void displayDataRecord(ViewGroup fragmentContainer, int captionColor, ProcessDataRecord dataRecord, String rootPath, boolean readOnly) {
        this.readOnly = readOnly;
        // A repeated call with the same container clears the current fragment before the root
        // replaces it; a different container throws.
        if (this.fragmentContainer == null) {
            this.fragmentContainer = fragmentContainer;
        } else if (this.fragmentContainer != fragmentContainer) {
            throw new IllegalArgumentException("fragmentContainer changed ? WTF !");
        } else {
            m_CurrentFragment = null;
        }
        this.captionColor = captionColor;
        this.m_DataRecord = dataRecord;
        // Without a root schema, an error is shown and the root and current paths are left
        // unchanged.
        ProcessDataSchema rootSchema = dataRecord.getSchema(rootPath);
        if (rootSchema != null) {
            m_RootPath = rootPath;
            m_CurrentPath = rootPath;
            // No animations are used for the first display of the root.
            buildAndShowNewFragment(0, 0);
            setTitle(rootSchema.DisplayName);
        } else {
            WidgetUtil.showError(this, "Could not find root schema");
        }
    }

    protected void drillDown(String path) {
        m_CurrentPath = path;
        buildAndShowNewFragment(R.anim.slide_fragment_left_in, R.anim.slide_fragment_left_out);
    }

    protected void buildAndShowNewFragment(int animationIn, int animationOut) {
        // Selectors are stripped for the schema lookup only; the full path is kept for value
        // lookups in the fragments.
        final String schemaPath = ProcessDataUtil.removeSelectorsFromPath(m_CurrentPath);
        final ProcessDataSchema schema = m_DataRecord.getSchema(schemaPath);
        if(schema == null) {
            WidgetUtil.showError(this, "Could not find schema for path=" + m_CurrentPath);
            // goBack steps up one level and rebuilds, or closes the activity at the root.
            goBack();
            return;
        }
        String lastPathElement = ProcessDataUtil.getLastPathElement(m_CurrentPath);
        // A to-many relation without a selected row shows the list of children, otherwise the values are shown
        if(schema.Relation != null && !"ToOne".equals(schema.Relation.Type) && !ProcessDataUtil.hasSelectorInPathElement(lastPathElement)) {
            m_CurrentFragment = new ProcessDataChildrenFragment();
        } else {
            m_CurrentFragment = new ProcessDataValuesFragment();
        }
        Bundle args = new Bundle();
        // Requires the account loaded in onCreate to be non-null; each fragment reloads it by
        // name.
        args.putString("AccountName", account.getName());
        m_CurrentFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(animationIn, animationOut);
        // replace is used without adding to the back stack, so back navigation runs through
        // m_CurrentPath and goBack.
        transaction.replace(fragmentContainer.getId(), m_CurrentFragment);
        transaction.commit();
    }
}
