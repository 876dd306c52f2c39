/*
 * Shows and edits one document item: account, project, work package, folder, comment, date, place,
 * position and attachments, held in a FormData form that createFormData builds from a stored Item
 * and createItem turns back into one. onLoad loads the field item, loadInitialData and
 * onFormDataSet fill the form, and applyConstraints then drops project, work package and folder
 * choices that do not fit and hides spinners ruled out by the account, the item constraints or the
 * configured layout. For an editable form with no place yet, a foreground location listener feeds
 * onLocationReceived, whose accepted fix starts a reverse-geocoding service whose answer comes
 * back as an EventBus event. Attachments come from the camera, a file picker or download events,
 * and adding one first stores the item through getPersistentItem so it has an id. itemId and the
 * field item are the state that createItem, onSave and getPersistentItem keep in step.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.Manifest;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.android.CameraUtils;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog;
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators;
import ch.abacus.android.abaclik3.modules.attachments.AddAttachmentDialog;
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity;
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils;
import ch.abacus.android.abaclik3.utils.AbaUtils;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.LayoutConfig;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.validation.PropertyConstraint;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public class DocumentsDetailsActivity extends ItemDetailsActivity<FormData>
{
	private static final String TAG = DocumentsDetailsActivity.class.getName();

	/**
	 * Bundle key for cameraStarted, so the automatic camera launch in onStart is not repeated
	 * after the activity is recreated.
	 */
	private static final String STATE_CAMERA_STARTED = TAG + ":cameraStarted";

	private static final int REQUEST_TAKE_ATTACHMENT_PHOTO = 6;
	private static final int REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP = 7;
	private static final int REQUEST_SELECT_ATTACHMENT_FILE = 8;
	private static final int REQUEST_SCAN_ACTIVITY_TYPE = 10;
	private static final int REQUEST_SCAN_PROJECT = 11;
	private static final int REQUEST_PDF_VIEWER = 15;

	AppConfigUtils appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);

	@BindView(R.id.attachments)
	protected ViewGroup attachmentsLayout;

	@BindView(R.id.attachmentsList)
	protected RecyclerView attachmentsList;

	/**
	 * Created in onPreBind and may be null before that, which is why every user checks it first.
	 */
	protected AttachmentsAdapter attachmentsAdapter;

	AppLockState appLockState = KoinJavaComponent.get(AppLockState.class);

	protected ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

	protected BarcodeParser barcodeParser = KoinJavaComponent.get(BarcodeParser.class);

	protected EventBus eventBus = KoinJavaComponent.get(EventBus.class);

	protected TripManager tripManager = KoinJavaComponent.get(TripManager.class);

	protected UuidGenerator uuidGenerator = KoinJavaComponent.get(UuidGenerator.class);

	protected AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);


	protected RefreshDataManager refreshDataManager = KoinJavaComponent.get(RefreshDataManager.class);

	private final DBHelper dbHelper= KoinJavaComponent.get(DBHelper.class);



	/**
	 * Set in onFormDataSet and read by isOpenCameraAppAutomatically; true only for a first,
	 * non-restarted show of an item that has no id yet while the attachment views exist.
	 */
	private boolean enableCamera = false;

	/**
	 * Set when takePhoto has to ask for the camera permission; onCameraPermissionRequestResult
	 * clears it and takes the photo only if it was set.
	 */
	private boolean takePhotoOnGrant = false;

	/**
	 * Guards onStart so the camera opens automatically at most once; saved and restored through
	 * STATE_CAMERA_STARTED.
	 */
	private boolean cameraStarted = false;

	/**
	 * Layout configuration read in onPreBind; null means every configurable property counts as
	 * shown in viewInLayout, and updateUI then hides the folder spinner.
	 */
	private LayoutConfig layoutConfig;

	/**
	 * The stored item loaded in onLoad, or the item last written by onSave or getPersistentItem;
	 * null for a form that has never been saved.
	 */
	private Item item;

	/**
	 * Created in onPreBind, started from onFormDataSet, stopped once a fix is accurate enough and
	 * again in onDestroy.
	 */
	private ForegroundLocationListener locationListener;

	public DocumentsDetailsActivity()
	{
		// Document item form that saves automatically; the null argument is passed on to the
		// superclass as it stands.
		super(FormData.class, Item.Type.DEEPBOX, null, FormActivity.SaveMode.AUTO_SAVE);
	}

	/**
	 * Builds a spinner adapter for one enumerator type and gives it an inner
	 * EnumerationActionListener bound to the view id, so clicks, clears and scans on that spinner
	 * reach this activity.
	 */
	protected static EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(final DocumentsDetailsActivity activity, final int itemViewId, final Enumerator.Type enumeration)
	{
		final EnumeratorSpinnerAdapter adapter = new EnumeratorSpinnerAdapter(activity, activity.preferenceManager, activity.itemManager, enumeration);
		adapter.setActionListener(activity.new EnumerationActionListener(itemViewId, enumeration));
		return adapter;
	}


	/**
	 * Parses a scanned barcode and looks up the activity type it names for the form's current
	 * account; a parse error is logged and, like a barcode without an activity type id, yields
	 * null.
	 */
	protected Enumerator findScannedActivityType(final String barcodeStr)
	{
		Barcode barcode;
		try {
			barcode = barcodeParser.parse(barcodeStr);
		} catch (IOException | URISyntaxException e) {
			AbaLog.Companion.wtf(TAG, e);
			return null;
		}

		if (barcode != null && barcode.activityTypeId != null) {
			final FormData input = getInput(null);
			return itemManager.getEnumeratorByBarcode(input.account, barcode.activityTypeId, Enumerator.Type.ACTIVITY_TYPE);
		}
		return null;
	}

	/**
	 * Same lookup as findScannedActivityType but for the project id carried in the barcode;
	 * returns null on a parse error or when no project id is present.
	 */
	protected Enumerator findScannedProject(final String barcodeStr) {

		Barcode barcode;
		try {
			barcode = barcodeParser.parse(barcodeStr);
		} catch (IOException | URISyntaxException e) {
			AbaLog.Companion.wtf(TAG, e);
			return null;
		}

		if (barcode != null && barcode.projectId != null) {
			final FormData input = getInput(null);
			return itemManager.getEnumeratorByBarcode(input.account, barcode.projectId, Enumerator.Type.PROJECT);
		}
		return null;
	}

	/**
	 * Returns true when there is no layout config or it lists no properties, so the default is to
	 * show everything; otherwise true only for listed property names.
	 */
	private boolean viewInLayout(final String property) {
		if (layoutConfig != null) {
			final List<String> properties = layoutConfig.properties;
			if (properties != null) {
				return properties.contains(property);
			}
		}
		return true;
	}

	private boolean viewInLayout(final LayoutConfig.Property property) {
		return viewInLayout(property.getValue());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)  {
		// Stores a geo object that was picked but not yet saved, so the form data written by the
		// superclass refers to an entity with an id.
		persistReferencedEntities(getFormAdapter().getData());

		// After any changes to the *referenced entities* all other data must be updated accordingly
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_CAMERA_STARTED, cameraStarted);
	}

	/**
	 * Only a geo object without an id is written; one that already has an id is left untouched, so
	 * calling this repeatedly does not insert duplicates.
	 */
	private void persistReferencedEntities(final FormData input) {
		if (input.geoObject != null) {
			if (input.geoObject.getId() == null) {
				itemManager.insertOrUpdate(input.geoObject);
			}
		}
	}

	/**
	 * Maps each configurable layout property key to the form property it binds (null for date/time
	 * and folder) and the view id that AndroidLayoutConfig.configure shows, hides or arranges.
	 */
	private static final Map<String, AndroidLayoutConfig.ViewConfig> CONFIGURABLE_COMPONENTS = ImmutableMap.<String, AndroidLayoutConfig.ViewConfig>builder()
			.put(LayoutConfig.Property.PROJECT.getValue(), new AndroidLayoutConfig.ViewConfig("project", R.id.project_spinner))
			.put(LayoutConfig.Property.WORK_PACKAGE.getValue(), new AndroidLayoutConfig.ViewConfig("workPackage", R.id.work_package_spinner))
			.put(LayoutConfig.Property.DATE_TIME.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.date_time_row))
			.put(LayoutConfig.Property.LOCATION.getValue(), new AndroidLayoutConfig.ViewConfig("location", R.id.geo_object_chooser))
			.put(LayoutConfig.Property.FOLDER.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.folder_spinner))
			.put(LayoutConfig.Property.COMMENT.getValue(), new AndroidLayoutConfig.ViewConfig("comment", R.id.comment_text))
			.put(LayoutConfig.Property.ATTACHMENTS.getValue(), new AndroidLayoutConfig.ViewConfig("attachments", R.id.attachments))
			.build();

	@Override
	protected void onPreBind(final Bundle savedInstanceState) {
		super.onPreBind(savedInstanceState);

		// The layout is configured first, before the extras check and the adapter setup, so the
		// views bound below are already in their configured place.
		layoutConfig = appConfigUtils.getDocumentDetailsLayout();
		AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig);

		// loadInitialData reads getIntent().getExtras() without a null check, so a start without
		// extras is refused here.
		if (getIntent().getExtras() == null) {
			throw new IllegalStateException("missing extras");
		}
		if (savedInstanceState != null) {
			cameraStarted = savedInstanceState.getBoolean(STATE_CAMERA_STARTED, false);
		}

		focusContentView();

		// Needed for the geocoding, PDF upload and attachment download events handled below;
		// balanced by unregister in onDestroy.
		eventBus.register(this);

		// Location updates are delivered on the main looper, so onLocationReceived may touch the
		// form directly.
		locationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this) {
			@Override
			protected void onLocationChanged(final String provider, final Location location) {
				DocumentsDetailsActivity.this.onLocationReceived(provider, location);
			}
		};

		attachmentsAdapter = makeAttachmentsAdapter();
		attachmentsList.setAdapter(attachmentsAdapter);
		// Attachments are shown as one horizontal row.
		attachmentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		attachmentsList.setItemAnimator(new DefaultItemAnimator());

		// An already stored item is treated as if a save had been attempted, while a new form
		// starts without that mark.
		validationResultListener.setSaveAttempted(itemId != null);
	}

	/**
	 * A project change is the only change that reruns applyConstraints, because work package
	 * visibility and validity depend on the chosen project; every change then pushes the form data
	 * back with validity true.
	 */
	@Override
	public void onChangesFinished(final int viewId, Object value, final boolean valid) {
		final FormData input = getInput(null);
		if (viewId == R.id.project_spinner) {
			applyConstraints(input);
		}
		getFormAdapter().setCurrentData(input, true);
	}

	@Override
	protected boolean saveAndFinish() {
		final boolean saved = saveAndSetResult();
		if (saved) {
			if (!navigateUp()) {
				super.finish();
			}
		}
		return saved;
	}

	@Override
	public void onEditableStateChanged(final int viewIds[], final boolean editable)
	{
		// An empty id array is taken to mean the whole form, so only then are the attachment list
		// and its add and delete actions switched.
		if (viewIds.length == 0) {
			if (attachmentsAdapter != null) {
				attachmentsAdapter.setEditable(editable);
				if (attachmentsList != null) {
					if (editable) {
						// When the form becomes editable the list scrolls to its last adapter
						// position.
						final int count = attachmentsAdapter.getItemCount();
						attachmentsList.scrollToPosition(count - 1);
					}
				}
			}

			ViewUtils.setEnableStates(attachmentsList, editable, editable, editable);
		}
	}

	@Override
	public void onMessage(final int requestId, final LogMessage.Level level, final CharSequence title, final CharSequence message)
	{
		newMessage().withLevel(level).withTitle(title).withMessage(message).show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// An existing item that cannot be locked only gets a message, and only on the first start;
		// the camera is never opened in that case.
		if (item != null && !lockItem(item)) {
			if (!isRestarted()) {
				newMessage().withLevel(LogMessage.Level.INFO)
				.withTitle(R.string.error_title_cannot_modify).withMessage(R.string.error_message_item_locked_by_background_operation).show();
			}
		}
		else {
			// Opens the camera once for a new item when the intent asked for it; cameraStarted is
			// set before takePhoto so a permission dialog or restart does not trigger it again.
			if (!isRestarted() && !cameraStarted && isOpenCameraAppAutomatically(item)) {
				cameraStarted = true;
				takePhoto();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:

				if(navigateUp())
				{
					return true;
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data, final Bundle userData)
	{
		switch (requestCode)
		{
			// result of the map location selection
			case 123:
				// The code 123 is the one passed to startActivityForResult in
				// showGeoObjectSelectionActivity.
				onGoogleGeoObjectSelected(resultCode, data);
				break;
		}

		// Focus is reset before the superclass dispatches the result to the annotated handlers.
		focusContentView();
		super.onActivityResult(requestCode, resultCode, data, userData);
	}

	/**
	 * On RESULT_OK the chosen map location becomes the form's geo object and is also written as
	 * destination data onto the field item; any other result changes nothing.
	 */
	public void onGoogleGeoObjectSelected(final Integer resultCode, final Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			GoogleMapsUtils.LocationData mapLocation = new GoogleMapsUtils.LocationData(data, this);

			final GeoObject geoObject = GoogleMapsUtils.getSelectionResult(dbHelper, mapLocation);
			getFormAdapter().setCurrentValue("geoObject", geoObject, true);

			GoogleMapsUtils.setDestinationData(item, dbHelper, mapLocation);
		}
	}

	public void onEnumeratorSelected(final Enumerator enumerator, final int itemViewId)
	{
		selectEnumerator(itemViewId, enumerator, true);
	}

	/**
	 * valid is passed through to the form adapter as the validity flag for that view.
	 */
	protected void selectEnumerator(final int itemViewId, final Enumerator enumerator, final boolean valid)
	{
		getFormAdapter().setCurrentValue(itemViewId, enumerator, valid);
	}


	/**
	 * The photo file comes from the user-data bundle given when the camera was started; a missing
	 * file or any failure while resizing or attaching is logged and no attachment is made.
	 */
	@OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO)
	public void onPhotoTaken(final int resultCode, final Intent data, final Bundle userData)
	{
		if (resultCode == RESULT_OK)
		{
			try
			{
				final File file = (File) userData.getSerializable("attachmentFile");
				if (file == null) {
					throw new RuntimeException("attachmentFile is null");
				}
				// A target resolution of zero or less keeps the photo as taken; otherwise it is
				// scaled to fit that size and written back over the same file as JPEG at quality
				// 90.
				final int maxImageHighres = preferenceManager.getTargetPhotoResolution();
				if (maxImageHighres > 0)
				{
					Bitmap hiresImg = ImageUtils.createBitmap(file, maxImageHighres, maxImageHighres, false, null);
					try (final OutputStream stream = new FileOutputStream(file))
					{
						if (!hiresImg.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
							throw new IOException("Failed to compress resized bitmap");
						}
					}
					finally
					{
						// The bitmap is recycled even when compressing or writing fails.
						hiresImg.recycle();
					}
				}

				attachFile(file, Attachment.Type.GENERIC, null);
			}
			catch (final Exception e) {
				notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
			}
		}
	}

	/**
	 * Handler for the request code that takePhoto uses; the file is resized and attached the same
	 * way as in onPhotoTaken.
	 */
	@OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP)
	public void onPhotoTakenWithExternalApp(final int resultCode, final Intent data, final Bundle userData)
	{
		if (resultCode == RESULT_OK) {
			try {
				final File file = (File) userData.getSerializable("attachmentFile");
				if (file == null) {
					throw new RuntimeException("attachmentFile is null");
				}
				final int maxImageHighres = preferenceManager.getTargetPhotoResolution();
				if (maxImageHighres > 0) {
					final Bitmap hiresImg = ImageUtils.createBitmap(file, maxImageHighres, maxImageHighres, false, null);
					try (final OutputStream stream = new FileOutputStream(file)) {
						if (!hiresImg.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
							throw new IOException("Failed to compress resized bitmap");
						}
					}
					finally {
						hiresImg.recycle();
					}
				}

				attachFile(file, Attachment.Type.GENERIC, null);
			}
			catch (final Exception e) {
				notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
			}
		}
	}

	@OnActivityResult(REQUEST_SELECT_ATTACHMENT_FILE)
	public void onFileSelected(final int resultCode, final Intent data)
	{
		if (resultCode == RESULT_OK) {
			try {
				// getPersistentItem stores a new item first, so the picked file is attached to an
				// item that has an id.
				itemManager.attachAsync(this, data, getPersistentItem());
			}
			catch (final Exception e) {
				e.printStackTrace();
				newMessage().forThrowable(e).show();
			}
		}
	}

	@OnActivityResult(REQUEST_SCAN_ACTIVITY_TYPE)
	public void onScannedActivityType(final int resultCode, final Intent data)
	{
		// Cancelled scans and results without barcode text are ignored, as is a barcode that maps
		// to no activity type.
		if (resultCode != RESULT_OK) {
			return;
		}
		final String barcodeData = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
		if (barcodeData == null) {
			return;
		}
		final Enumerator foundActivityType = findScannedActivityType(barcodeData);
		if (foundActivityType != null) {
			selectEnumerator(R.id.activity_type_spinner, foundActivityType, true);
		}
	}

	@OnActivityResult(REQUEST_SCAN_PROJECT)
	public void onScannedProject(final int resultCode, final Intent data) {
		// Same flow as onScannedActivityType, but the found enumerator goes into the project
		// spinner.
		if (resultCode != RESULT_OK) {
			return;
		}
		final String barcodeData = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
		if (barcodeData == null) {
			return;
		}
		final Enumerator foundProject = findScannedProject(barcodeData);
		if (foundProject != null) {
			selectEnumerator(R.id.project_spinner, foundProject, true);
		}
	}

	/**
	 * Only the viewer's error code produces a message; every other result is ignored.
	 */
	@OnActivityResult(REQUEST_PDF_VIEWER)
	public void onPdfViewer(final int resultCode, final Intent data)
	{
		// the viewer reports a failure with result code 1
		if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR)
		{
			newMessage()
					.withLevel(LogMessage.Level.ERROR)
					.withTitle(R.string.error_title_cannot_open_attachment)
					.withMessage(R.string.error_unexpected)
					.show();
		}
	}


	@Override
	protected void onLoad() {
		super.onLoad();
		if (itemId != null) {
			// The item is loaded deep so that related entities are read along with it; without an
			// id the form is new and item is cleared.
			item = daoSession.getItemDao().loadDeep(itemId);
		}
		else {
			item = null;
		}
	}

	@Override
	protected FormData loadDefaultData() {
		return new FormData();
	}

	@Override
	protected FormData loadInitialData() {
		// For a new item createFormData fills only the date, so the account is chosen here from
		// the intent.
		final FormData formData = createFormData(item);

		if (itemId == null) {
			// Business is three-way: absent extra gives null, otherwise the passed flag, and
			// getDefaultAccount receives it as is.
			final Boolean business = getIntent().getExtras().containsKey(EXTRA_BUSINESS) ? getIntent().getExtras().getBoolean(EXTRA_BUSINESS, true) : null;

			Long accountId = null;
			// hasExtra is checked first, so the default 0 of getLongExtra is never used as an
			// account id.
			if (getIntent().hasExtra(EXTRA_ACCOUNT)) {
				accountId = getIntent().getLongExtra(EXTRA_ACCOUNT, 0);
			}

			if (formData.account == null) {
				formData.account = accountId == null ? accountManager.getDefaultAccount(business) : daoSession.getAbaCliKAccountDao().load(accountId);
			}
		}

		return formData;
	}

	@Override
	protected void onFormDataSet(final FormData formData) {

		if (attachmentsAdapter != null) {
			// Called before setEditable so the attachment list shows the current item's files when
			// editability is applied.
			attachmentsAdapter.attachTo(item);
		}

		boolean editable = true;

		if (item != null) {
			// A stored item that the item manager reports as not editable makes the whole form
			// read-only.
			if (!itemManager.isEditable(item)) {
				editable = false;
			}
		}

		setEditable(editable);

		refreshData(formData);

		// The view checks ensure the automatic camera only runs while the attachment list is
		// alive; isRestarted keeps it off after a restart.
		enableCamera = !isRestarted()
				&& (item == null || item.getId() == null)
				&& attachmentsList != null
				&& attachmentsAdapter != null; // view not destroyed

		final GeoObject geoObject = formData.geoObject;
		// Position lookup only runs for an editable form without a chosen geo object, and not at
		// all when the item already stores coordinates.
		if (editable && geoObject == null) {
			LatLng geoObjectLatLng = null;

			if (item != null) {
				final Double itemLat = item.getPosLat();
				final Double itemLng = item.getPosLon();

				if (itemLat != null && itemLng != null) {
					geoObjectLatLng = new LatLng(itemLat, itemLng);
				}
			}

			if (geoObjectLatLng == null) {
				// The preference is in seconds; for example 600 gives 600000 ms, so an item dated
				// five minutes ago still gets a fresh fix while one dated twenty minutes ago does
				// not.
				final long maxLocationAge = preferenceManager.getLong(R.string.pref_key_max_location_age) * 1000;
				final Date thresholdDate = new Date(System.currentTimeMillis() - maxLocationAge);

				// get fresh location if form is not an existing item or if it is and time of creation is recent enough (not older than max allowed age)
				if (formData.location == null && (item == null || (item.getDate() != null && item.getDate().after(thresholdDate)))) {
					locationListener.start(POSITION_MIN_TIME_INTERVAL, POSITION_MIN_DISTANCE, maxLocationAge);
				}
			}
		}

		// The action bar is rebuilt on every data set; the accept action is only offered while the
		// form is editable.
		getOptionsActionMap().clear();
		if (editable) {
			getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
				@Override
				public void run() {
					saveAndFinish();
				}
			});
		}
		notifyOptionsActionMapChanged();
	}

	@Override
	protected void onRefresh()
	{
		super.onRefresh();
		refreshData(getInput(null));
	}

	@Override
	protected void onSave(final FormData formData) {
		// The id and the item are kept so later createItem calls reuse this id and remote id
		// instead of creating a new record.
		final Item item = createItem(formData);
		itemManager.insertOrUpdate(item, null);
		itemId = item.getId();
		this.item = item;
	}

	/**
	 * A null MIME type is handed to createAttachment as is; any failure is reported in a message
	 * and nothing is attached.
	 */
	protected void attachFile(final File file, final Attachment.Type type, final String mimeType)
	{
		try
		{
			final Attachment attachment = itemManager.createAttachment(type, mimeType, file);
			updateOrAddAttachment(attachment);
		}
		catch (final Exception e) {
			e.printStackTrace();
			newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to attach document").forThrowable(e).show();
		}
	}

	protected void updateOrAddAttachment(final Attachment attachment) {
		updateOrAddAttachments(Collections.singletonList(attachment));
	}

	/**
	 * An empty list returns before getPersistentItem, so it never creates an item; otherwise the
	 * item is stored if needed, each attachment linked to it, the adapter rebound and the list
	 * scrolled to the end.
	 */
	protected void updateOrAddAttachments(final List<Attachment> attachments)
	{
		if (attachments.isEmpty()) {
			return;
		}

		final Item item = getPersistentItem();

		for (final Attachment attachment : attachments)
		{
			itemManager.attach(attachment, item);
		}

		if (attachmentsAdapter != null) {
			attachmentsAdapter.attachTo(item);
		}

		ViewUtils.scrollToEnd(attachmentsList);
	}

	/**
	 * Sets the account on the attachment adapter and on each enumerator spinner that exists in the
	 * layout, reapplies constraints, then runs updateUI.
	 */
	protected void refreshData(final FormData data)
	{
		if (attachmentsAdapter != null && data.account != null) {
			attachmentsAdapter.updateAccount(data.account);
		}

		updateEnumeratorSpinner(R.id.activity_type_spinner, data.account);
		updateEnumeratorSpinner(R.id.expense_type_spinner, data.account);
		updateEnumeratorSpinner(R.id.project_spinner, data.account);
		updateEnumeratorSpinner(R.id.work_package_spinner, data.account);
		updateEnumeratorSpinner(R.id.folder_spinner, data.account);

		// Constraints run after the spinners get the new account, since assignability is checked
		// against that account.
		applyConstraints(data);

		updateUI();
	}

	/**
	 * True only for a new item (no id), editable if given, with enableCamera set and the intent's
	 * camera extra true.
	 */
	protected boolean isOpenCameraAppAutomatically(final Item item)
	{
		return (item == null || item.getId() == null) && (item == null || itemManager.isEditable(item)) && enableCamera && getIntent().getBooleanExtra(ItemDetailsActivity.EXTRA_CAMERA, false);
	}

	/**
	 * Called by location provider when a new location is received.
	 * @param provider The location provider.
	 * @param location The new location or null.
	 */
	protected void onLocationReceived(final String provider, final Location location)
	{
		final FormData formData = getInput(null);
		final boolean useNewLocation;

		// This value is a time stamp, not an age: form creation time minus the allowed age; with
		// creation at T and a preference of 300 seconds, fixes taken before T minus 300000 ms are
		// refused.
		final long maxLocationAge = getFormCreationDate().getTime() - preferenceManager.getLong(R.string.pref_key_max_location_age, getResources().getInteger(R.integer.pref_default_max_location_age)) * 1000;

		if (location != null) {
			// discard outdated locations
			final boolean accuracyMatch = formData.location == null || (formData.location.getAccuracy() > location.getAccuracy() && location.getTime() >= maxLocationAge);
			useNewLocation = accuracyMatch;
		}
		else {
			useNewLocation = false;
		}

		if (useNewLocation) {
			// Stored with validity false, and geocoded for every accepted fix.
			getFormAdapter().setCurrentValue("location", location, false);

			// The listener stops once a fix is within MAX_ACCURACY; less accurate fixes keep it
			// running.
			if (location.getAccuracy() <= MAX_ACCURACY) {
				locationListener.stop();
			}

			invokeGeocoder(location);
		}
	}

	@OnPermissionRequestResult(PERMISSION_REQUEST_CAMERA)
	public void onCameraPermissionRequestResult(final String[] permissions, final int[] grantResults)
	{
		// Only a request made by takePhoto triggers the photo; the flag is cleared before checking
		// so a later permission result does not repeat it.
		if (takePhotoOnGrant)
		{
			takePhotoOnGrant = false;
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			}
		}
	}

	/**
	 * Returns true only when it started a new back stack; calls from the trip item list or without
	 * the up-navigation extra return false and the caller handles leaving.
	 */
	protected boolean navigateUp() {
		final String caller = getIntent().getStringExtra(AbaCliKActivity.EXTRA_CALLER);
		if (TripItemListActivity.TAG.equals(caller)) {
			return false;
		}

		final boolean freshNavigation = getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false);
		if (freshNavigation) {
			// Builds the stack inbox, then the item list tile for the current form item, so back
			// from there leads to the inbox.
			final Intent upIntent = ItemListActivity.createTileIntent(this, getItem());
			TaskStackBuilder.create(this)
					.addNextIntent(new Intent(this, InboxActivity.class))
					.addNextIntent(upIntent)
					.startActivities();
			ActivityUtils.applyTransitionsOnLeave(this);
		}
		else {
			return false;
		}

		return true;
	}

	protected void invokeGeocoder(final Location location) {
		invokeGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
	}

	/**
	 * The service's answer arrives as a GeoObjectDto event handled by onEventMainThread below.
	 */
	protected void invokeGeocoder(final LatLng latLng) {
		final Intent serviceIntent = NominatimService.createReverseGeocodingIntent(this, latLng.latitude, latLng.longitude);
		AbaLog.Companion.d(TAG, "Geocoding: " + latLng);
		startService(serviceIntent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final GeoObjectDto dto) {
		final FormData formData = getInput(null);
		// A geocoded place only fills an empty place field, so a place the user picked is never
		// overwritten.
		if (formData.geoObject == null)
		{
			getFormAdapter().setCurrentValue("geoObject", Convert.geoObjectFromDto(dto), false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final PdfSigner.UploadFinishedEvent event) {
		// Only the attachment named in the event is refreshed.
		if (attachmentsAdapter != null)
		{
			attachmentsAdapter.refresh(event.attachmentId);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ItemFileService.OnAttachmentDownloadedEvent event) {
		if (attachmentsAdapter != null)
		{
			attachmentsAdapter.refresh();
		}
		// Pushes the current form data back into the form after the list refresh; the attachments
		// id does not rerun applyConstraints.
		onChangesFinished(R.id.attachments, null, true);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration and listener started in onPreBind.
		eventBus.unregister(this);
		locationListener.stop();

		super.onDestroy();
	}

	/**
	 * Swaps the two dates in place when begin is after end; begin 10:00 and end 09:00 become 09:00
	 * and 10:00 and true is returned, while equal dates are left unchanged and give false.
	 */
	protected boolean swapBeginEndDate(final Date begin, final Date end)
	{
		if (begin.after(end)) {
			final long endMillis = end.getTime();
			end.setTime(begin.getTime());
			begin.setTime(endMillis);
			return true;
		}

		return false;
	}

	protected void applyConstraints(final FormData formData) {

		// A null account counts as not business, which hides the work package spinner.
		final boolean business = formData.account != null && formData.account.getBusiness();

		if (formData.project != null) {
			// Project, work package and folder are first dropped when they cannot be assigned for
			// the current account.
			if (!itemManager.isAssignableInContextOf(formData.project, formData.account)) {
				formData.project = null;
			}
		}

		if (formData.workPackage != null) {
			if (!itemManager.isAssignableInContextOf(formData.workPackage, formData.account)) {
				formData.workPackage = null;
			}
		}

		if (formData.folder != null) {
			if (!itemManager.isAssignableInContextOf(formData.folder, formData.account)) {
				formData.folder = null;
			}
		}

		// Constraints are read from an item built from the pruned data, so a cleared project no
		// longer affects them.
		final ItemManager.ConstraintMap constraints = itemManager.getItemConstraints(createItem(formData));

		final boolean projectVisible = constraints.get("project").condition != PropertyConstraint.LinkConstraint.NONE
				&& viewInLayout(LayoutConfig.Property.PROJECT);

		if (!projectVisible) {
			formData.project = null;
		}

		getFormAdapter().setVisibility(projectVisible ? View.VISIBLE : View.GONE, R.id.project_spinner);

		// Resolves the project through its links for the account; work packages are only offered
		// when this gives an enumerator with a remote id.
		final Enumerator projectItem = itemManager.resolveLinks(formData.project, formData.account);

		// Visible only if all hold: a constraint other than NONE, listed in the layout, a visible
		// project, a business account, an item type of ACTIVITY or EXPENSE and a resolved remote
		// project.
		final boolean workPackageVisible = constraints.get("workPackage").condition != PropertyConstraint.LinkConstraint.NONE
				&& viewInLayout(LayoutConfig.Property.WORK_PACKAGE)
				&& projectVisible
				&& business
				&& Arrays.asList(Item.Type.ACTIVITY, Item.Type.EXPENSE).contains(itemType)
				&& projectItem != null
				&& projectItem.getRemoteId() != null;

		getFormAdapter().setVisibility(workPackageVisible ? View.VISIBLE : View.GONE, R.id.work_package_spinner);

		if (formData.workPackage != null) {
			// A work package is kept only while visible and valid for the current account and
			// project.
			if (!workPackageVisible || formData.account == null || formData.project == null
					|| !itemManager.isValidWorkPackage(formData.account, formData.project, formData.workPackage)) {
				formData.workPackage = null;
			}
		}

		// Writes the pruned data back without marking it valid.
		getFormAdapter().setCurrentData(formData, false);
	}


	protected void updateUI() {
		final LayoutConfig layoutConfig = this.layoutConfig;

		if (layoutConfig == null) {
			getFormAdapter().setVisibility(View.GONE, R.id.folder_spinner);
		}
	}


	/**
	 * Builds an item from the current form without storing it.
	 */
	protected final Item getItem()
	{
		return createItem(getInput(null));
	}

	/**
	 * Stores the form as a new item with status CREATED the first time it is needed, then keeps
	 * its id in itemId and field item so repeated calls reuse the same record.
	 */
	protected final Item getPersistentItem()
	{
		Item item = createItem(getInput(null));

		if (item.getId() == null)
		{
			item.setStatusEnum(Item.Status.CREATED);
			itemManager.insert(item);
			itemId = item.getId();
			this.item = item;
		}

		if (attachmentsAdapter != null)
		{
			attachmentsAdapter.attachTo(item);
		}
		return item;
	}

	/**
	 * For a stored item the form is copied from it, with position time set only when coordinates
	 * are present; for a new form only the begin date is set, from the EXTRA_DATE extra or else
	 * the form creation time rounded to minutes.
	 */
	protected FormData createFormData(final Item item) {
		final FormData formData = new FormData();
		if (item != null) {
			formData.account = item.getAccount();
			formData.beginDate = item.getDate();
			formData.comment = item.getComment();
			formData.project = item.getProject();
			formData.workPackage = item.getWorkPackage();
			formData.folder = item.getFolder();
			formData.geoObject = item.getLocation();
			if (item.getPosLat() != null && item.getPosLon() != null) {
				formData.location = new Location("");
				formData.location.setLatitude(item.getPosLat());
				formData.location.setLongitude(item.getPosLon());
			}
			if (formData.location != null && item.getPosTime() != null)
				formData.location.setTime(item.getPosTime());
		}
		else {
			final Date beginDate = CalendarUtils.roundToMinutes(getFormCreationDate());

			// if a specific initial date was passed set it as the date
			final Date initialDate = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
			formData.beginDate = initialDate != null ? initialDate : beginDate;
		}

		return formData;
	}

	protected Item createItem(final FormData formData)
	{
		// Referenced entities are stored first so the geo object linked below has an id.
		persistReferencedEntities(formData);

		final Item item = new Item();

		// The DAO session is attached so that related entities can be resolved from this new
		// instance.
		item.__setDaoSession(daoSession);

		item.setId(itemId);
		// The remote id comes from the loaded item; until item is set, every call generates a new
		// one.
		if (this.item != null)
			item.setRemoteId(this.item.getRemoteId());
		if (item.getRemoteId() == null) {
			item.setRemoteId(uuidGenerator.generate());
		}

		item.setStatusEnum(Item.Status.CREATED);
		item.setAccount(formData.account);
		item.setTypeEnum(itemType);
		item.setComment(formData.comment);
		item.setProject(formData.project);
		item.setWorkPackage(formData.workPackage);
		item.setFolder(formData.folder);

		// Position is copied from the form only when the new item has none; a form without a
		// location clears the position and its time.
		if (item.getPosLat() == null || item.getPosLon() == null) {
			if (formData.location != null) {
				item.setPosTime(formData.location.getTime());
				item.setPosLat(formData.location.getLatitude());
				item.setPosLon(formData.location.getLongitude());
			}
			else {
				item.setPosTime(null);
				item.setPosLat(null);
				item.setPosLon(null);
			}
		}

		item.setLocation(formData.geoObject);
		item.setDate(formData.beginDate);

		return item;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.documents_details_activity;
	}


	/**
	 * Adapter for the place chooser: a click opens the map selection, a clear empties the chooser,
	 * and long clicks are not handled.
	 */
	@ProvidesAdapter(forComponent = R.id.geo_object_chooser)
	public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter()
	{
		final GeoObjectSpinnerAdapter geoObjectSpinnerAdapter = new GeoObjectSpinnerAdapter(this);
		geoObjectSpinnerAdapter.setActionListener(new GeoObjectSpinnerAdapter.ItemActionListener() {
			@Override
			public boolean onLongClick(final View view, final GeoObject geoObject) {
				return false;
			}

			@Override
			public void onClick(final View view, final GeoObject geoObject)
			{
				showGeoObjectSelectionActivity(geoObject);
			}

			@Override
			public void onClear(final View view, final GeoObject geoObject)
			{
				geoObjectSpinnerAdapter.setItem(null);
			}
		});

		return geoObjectSpinnerAdapter;
	}

	/**
	 * Centers the map on the current geo object's coordinates if it has both, else on the item's
	 * stored position, else on the form location, and opens it with no center when none exists.
	 */
	protected void showGeoObjectSelectionActivity(final GeoObject currentGeoObject)
	{
		final FormData formData = getInput(null);
		LatLng pos = null;

		if(item != null)
		{
			final Double posLat = item.getPosLat();
			final Double posLon = item.getPosLon();
			if (posLat != null && posLon != null)
			{
				pos = new LatLng(posLat, posLon);
			}
		}

		if (currentGeoObject != null && currentGeoObject.getLatitude() != null && currentGeoObject.getLongitude() != null)
		{
			pos = new LatLng(currentGeoObject.getLatitude(), currentGeoObject.getLongitude());
		}
		else if (pos == null)
		{
			if (formData.location != null)
			{
				pos = new LatLng(formData.location.getLatitude(), formData.location.getLongitude());
			}
		}

		final TypedValue typedValue = new TypedValue();
		final Resources.Theme theme = getTheme();
		// The theme's primary color is resolved and passed to the map screen.
		theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
		final int color = typedValue.data;

		startActivityForResult(
				GoogleMapsActivity.createLbsIntent(this, (pos != null) ? new LatLng(pos.latitude, pos.longitude) : null,
						null, null, null, color, false, false),
				123);
	}


	@ProvidesAdapter(forComponent = R.id.project_spinner)
	public EnumeratorSpinnerAdapter makeProjectSpinnerAdapter() {
		return getEnumeratorSpinnerAdapter(this, R.id.project_spinner, Enumerator.Type.PROJECT);
	}


	@ProvidesAdapter(forComponent = R.id.work_package_spinner)
	public EnumeratorSpinnerAdapter makePackageSpinnerAdapter() {
		return getEnumeratorSpinnerAdapter(this, R.id.work_package_spinner, Enumerator.Type.WORK_PACKAGE);
	}


	@ProvidesAdapter(forComponent = R.id.folder_spinner)
	public EnumeratorSpinnerAdapter makeFolderSpinnerAdapter() {
		return getEnumeratorSpinnerAdapter(this, R.id.folder_spinner, Enumerator.Type.FOLDER);
	}


	@ProvidesAdapter(forComponent = R.id.attachments)
	public AttachmentsAdapter makeAttachmentsAdapter()
	{
		// The theme extra, 0 when absent, is passed on to the PDF and image viewers.
		final int theme = getIntent().getIntExtra(ActivityUtils.EXTRA_THEME, 0);
		final AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this);
		attachmentsAdapter.setActionListener(new AttachmentsAdapter.ActionListener()
		{
			@Override
			public void onOpen(final Attachment attachment)
			{
				final File file = itemManager.getAttachmentFile(attachment);


				// PDFs open in the PDF viewer through a file provider URI with REQUEST_PDF_VIEWER,
				// images in the attachment view, and every other type is handed to the system
				// viewer.
				if (MimeUtils.is(attachment.getMimeType(), MediaType.PDF))
				{
					PdfViewActivity.openPdfViewer(DocumentsDetailsActivity.this,
							null,
							ExtensibleFileProvider.getUriForFile(DocumentsDetailsActivity.this, "ch.abacus.android.abaclik3.provider.files", file),
							theme, REQUEST_PDF_VIEWER, 0);
				}
				else if (MimeUtils.is(attachment.getMimeType(), MediaType.ANY_IMAGE_TYPE))
				{
					final Intent intent = AttachmentViewActivity.createIntent(DocumentsDetailsActivity.this, file, theme);
					startActivity(intent);
				}
				else
				{
					FileUtil.displayNative(DocumentsDetailsActivity.this, file, file.getName(), 0);

				}
			}

			@Override
			public void onDelete(final Attachment attachment)
			{
				// Deletion is ignored while the form is read-only; a failure is reported in a
				// message.
				if (isEditable())
				{
					try
					{
						itemManager.delete(attachment);
						attachmentsAdapter.refresh();
					}
					catch (final Exception e) {
						e.printStackTrace();
						newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to delete document").forThrowable(e).show();
					}
				}
			}

			@Override
			public void onAddClicked()
			{
				showAddAttachmentDialog();
			}

			@Override
			public void onAddLongClicked()
			{
				showAddAttachmentDialog();
			}
		});

		return attachmentsAdapter;
	}

	protected void showAddAttachmentDialog()
	{
		new AddAttachmentDialog(new AddAttachmentDialog.Listener() {
			@Override
			public void chooseFileClicked()
			{
				addFile();
			}

			@Override
			public void openCameraClicked()
			{
				takePhoto();
			}
		}).display(this);
	}

	/**
	 * Does nothing when the layout has no view with this id or its view has no adapter; the
	 * component is assumed to be an ItemView with an EnumeratorSpinnerAdapter.
	 */
	protected void updateEnumeratorSpinner(final int itemViewId, final AbaCliKAccount account)
	{
		final View component = getFormAdapter().getComponent(itemViewId);
		if (component != null)
		{
			@SuppressWarnings("unchecked")
			final ItemView<Enumerator> itemView = (ItemView<Enumerator>) component;

			final EnumeratorSpinnerAdapter adapter = (EnumeratorSpinnerAdapter) itemView.getAdapter();
			if (adapter != null)
			{
				adapter.setAccount(account);
			}
		}
	}

	/**
	 * Triggers taking a picture.
	 *
	 * Launches photo taking immediately if access to camera is already granted. Otherwise permission is requested.
	 */
	protected void takePhoto()
	{
		boolean allowed = true;
		// Without the camera permission it is requested and takePhotoOnGrant is set, and no camera
		// is started now.
		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			allowed = false;
			ActivityCompat.requestPermissions(DocumentsDetailsActivity.this, new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
			takePhotoOnGrant = true;
		}

		if (allowed) {
			// A new .jpg file is created and shared through the file provider URI; both are kept
			// in the user data so the result handler can find the file.
			final File file = itemManager.newAttachmentFile(".jpg");
			final Uri uri = ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik3.provider.files", file);

			try {
				final Intent cameraIntent = CameraUtils.createSystemCameraAppIntent(this, uri);

				final Bundle userData = new Bundle();
				userData.putSerializable("attachmentFile", file);
				userData.putParcelable("attachmentFileUri", uri);

				// Called right before leaving for the camera app.
				appLockState.suppressTemporarily();
				startActivityForResultWithUserData(cameraIntent, REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP, null, userData);
			}
			catch (final Exception e) {
				e.printStackTrace();
				newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to take photo").forThrowable(e).show();
			}
		}
	}

	protected void addFile()
	{
		try
		{
			// The picker is limited to JPEG, PNG, PDF and the older and OOXML spreadsheet and
			// word-processing types.
			final Intent intent = IntentUtils.createSelectDocument(
					new String[] { MediaType.JPEG.toString(), MediaType.PNG.toString(), MediaType.PDF.toString(), MediaType.MICROSOFT_EXCEL.toString(), MediaType.OOXML_SHEET.toString(), MediaType.MICROSOFT_WORD.toString(), MediaType.OOXML_DOCUMENT.toString() },
					getString(R.string.activity_pick_file));
			startActivityForResult(intent, REQUEST_SELECT_ATTACHMENT_FILE);
		}
		catch (final Exception e) {
			e.printStackTrace();
			newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to add file").forThrowable(e).show();
		}
	}

	/**
	 * Handles clicks, clears and scans for one enumerator spinner, identified by its view id and
	 * enumerator type.
	 */
	public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener
	{
		private final int itemViewId;
		private final Enumerator.Type enumeration;

		public EnumerationActionListener(final int itemViewId, final Enumerator.Type enumeration)
		{
			this.enumeration = enumeration;
			this.itemViewId = itemViewId;
		}

		@Override
		public boolean onLongClick(final View view, final Enumerator enumerator)
		{
			return false;
		}

		@Override
		public void onClick(final View view, final Enumerator enumerator)
		{
			Item newItem = getItem();

			itemManager.getTimeSpans(newItem);

			FormData input = getInput(null);

			// An account is required before any enumerator list can be shown.
			if (input.account == null) {
				newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_account).show();
				return;
			}

			// The current choice is preselected in the dialog; 0 stands for no choice, and types
			// other than the three listed keep 0.
			Long preselectedEnumeratorId = 0L;
			switch (AbaEnumerators.Companion.mapTypeFromLegacy(enumeration)) {
				case PROJECT: preselectedEnumeratorId = input.project == null ? 0L : input.project.getId(); break;
				case WORK_PACKAGE: preselectedEnumeratorId = input.workPackage == null ? 0L : input.workPackage.getId(); break;
				case FOLDER: preselectedEnumeratorId = input.folder == null ? 0L : input.folder.getId(); break;
			}
			Long parentId = null;
			if (enumeration == Enumerator.Type.WORK_PACKAGE) {
				// A project without remote id is resolved to its linked enumerator
				Enumerator parentProject = input.project != null && input.project.getRemoteId() == null ? itemManager.getLinkedEnumerator(input.project, input.account) : input.project;
				if (parentProject == null) {
					if(input.project == null) {
						newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.validation_error_missing_project).show();
					}else{
						newMessage().withLevel(LogMessage.Level.WARN).withMessage(R.string.notification_text_project_has_no_work_packages).show();
					}
					return;
				}
				parentId = parentProject.getId();
			}

			// The dialog shows only enumerators allowed by the restrictions resolved from the
			// current project, work package and folder.
			final Collection<Enumerator> linkedEnumerators = itemManager.resolveRestrictingEnumerators(input.account, enumeration, input.project, input.workPackage, input.folder);
			AbaEnumerators enums = new AbaEnumerators(AbaEnumerators.Companion.mapTypeFromLegacy(enumeration));
			enums.setAccount(dbHelper.getAccountToId(accountId));
			enums.setRestrictingEnumerators(new ArrayList<>(linkedEnumerators));
			enums.setParentId(parentId);
			enums.showDialog(DocumentsDetailsActivity.this, new AbaEnumeratorDialog.EnumeratorListener() {
				@Override
				public void enumeratorSelected(Enumerator enumerator) {
					onEnumeratorSelected(enumerator, itemViewId);

					AbaUtils utils = AbaUtils.INSTANCE;
					utils.hideKeyboard(DocumentsDetailsActivity.this);
					utils.hideKeyboardFromView(view);
					// Constraints are fetched only for enumerators that have a remote id.
					if (enumerator.getRemoteId() != null) {
						refreshDataManager.fetchEnumeratorConstraints(DocumentsDetailsActivity.this, enumerator, null);
					}
				}

				@Override
				public void createAndSelectEnumerator(Enumerator enumerator) {
					// A new enumerator is stored with the account id and PROJECT type, read back
					// by its new id and selected in this spinner.
					enumerator.setAccountId(accountId);
					enumerator.setTypeEnum(Enumerator.Type.PROJECT);
					long id = daoSession.getEnumeratorDao().insert(enumerator);
					Enumerator project = dbHelper.getEnumeratorToId(id);
					onEnumeratorSelected(project, itemViewId);
				}
			}, preselectedEnumeratorId, false);
		}

		@Override
		public void onClear(final View view, final Enumerator enumerator)
		{
			// Clearing sets the view's value to null and keeps it valid.
			getFormAdapter().setCurrentValue(itemViewId, null, true);
		}

		@Override
		public void onScan(final View view)
		{
			int requestCode;

			// Only activity types and projects can be scanned; any other type throws an
			// AssertionError.
			switch (this.enumeration) {
				case ACTIVITY_TYPE:
					requestCode = REQUEST_SCAN_ACTIVITY_TYPE;
					break;
				case PROJECT:
					requestCode = REQUEST_SCAN_PROJECT;
					break;
				default:
					throw new AssertionError(this.enumeration);
			}

			startActivityForResult(new Intent(getBaseContext(), BarcodeActivity.class), requestCode);
		}
	}
}
