/*
 * Edits a single expense or trip expense as a bound form: FormData values are tied to views
 * through PROPERTY_COMPONENTS, and a server-supplied layout config hides whole sections. Loading
 * runs onLoad, then loadInitialData or loadDefaultData, then onInit. Each user change then flows
 * through onChangesFinished or selectEnumerator into applyConstraints and updateUI, which
 * schedules a background validation. createItem turns the current FormData into a fresh Item each
 * time it is called; onSave and getPersistentItem write that Item and keep its id in itemId so
 * that later calls update the same row. Camera, file picker, barcode scanner, map picker and
 * enumerator dialogs run as sub-activities whose results come back through request codes, and
 * geocoding results arrive as EventBus events.
 */
package ch.abacus.android.abaclik2.activity.expense;

import android.Manifest;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.AndroidLayoutConfig;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.bewirtung.Bewirtung;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungDetailsActivity;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsOverlayRenderer;
import ch.abacus.android.abaclik2.activity.item.ItemListActivity;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripItemListActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.barcode.Barcode;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.android.CameraUtils;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik2.widget.DateTimeView;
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
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.ActivityUtils;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.validation.PropertyConstraint;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * The public no-arg constructor fixes the item type to EXPENSE, while the protected constructor
 * lets a subclass pick TRIP_EXPENSE. expenseTypeVariant, derived from that choice, switches on the
 * trip-only UI: the Bewirtung section, the begin-date checkbox and the header colour.
 */
public class ExpenseDetailsActivity extends ItemDetailsActivity<FormData> {

	/**
	 * TAG is the fully qualified class name, so the extra and state keys built from it below
	 * cannot clash with keys from other activities.
	 */
	private static final String TAG = ExpenseDetailsActivity.class.getName();

	/**
	 * loadInitialData never reads this trip id; createItem resolves it through getTripFromIntent,
	 * and only when no item was loaded.
	 */
	public static final String EXTRA_TRIP_ID = TAG + ":tripId";
	/**
	 * Preselects the expense type of a new item in loadInitialData. An absent extra reads as -1,
	 * which leaves the type empty so that it can be taken from the last item instead.
	 */
	public static final String EXTRA_CATEGORY_ID = TAG + ":categoryId";

	private static final int REQUEST_SELECT_CURRENCY = 2;
	private static final int REQUEST_SELECT_ENUMERATOR = 4;
	private static final int REQUEST_TAKE_ATTACHMENT_PHOTO = 5;
	private static final int REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP = 6;
	private static final int REQUEST_SELECT_ATTACHMENT_FILE = 7;
	private static final int REQUEST_SCAN_PROJECT = 9;
	private static final int REQUEST_SCAN_WORK_PACKAGE = 10;
	private static final int REQUEST_SIGNATURE = 11;
	private static final int REQUEST_SELECT_BEWIRTUNG = 12;
	private static final int REQUEST_PDF_VIEWER = 13;
	private static final int PERMISSION_REQUEST_CAMERA = 20;
	private static final int REQUEST_SELECT_LOCATION = 123;

	/**
	 * Keeps cameraStarted across activity recreation, so that onStart can tell a return from the
	 * camera app apart from a first launch and does not open the camera a second time.
	 */
	private static final String STATE_CAMERA_STARTED = TAG + ":cameraStarted";

	/**
	 * Two-way map between FormData property names and the view ids bound to them. It is handed to
	 * the superclass for binding, and onInit iterates it to fetch translated hints. ImmutableBiMap
	 * rejects duplicate keys and duplicate values at build time, so each property maps to exactly
	 * one view.
	 */
	private static final BiMap<String, Integer> PROPERTY_COMPONENTS;
	private static final Map<String, AndroidLayoutConfig.ViewConfig> CONFIGURABLE_COMPONENTS;

	static {
		PROPERTY_COMPONENTS = new ImmutableBiMap.Builder<String, Integer>()
				.put("paymentMedium",
						R.id.payment_medium_spinner)
				.put("taxIdentifier",
						R.id.tax_identifier_text)
				.put("quantity", R.id.quantity_text)
				.put("amount", R.id.amount_text)
				.put("location",
						R.id.geo_object_chooser)
				.put("project", R.id.project_spinner)
				.put("workPackage",
						R.id.work_package_spinner)
				.put("expenseType",
						R.id.expense_type_spinner)
				.put("dateTime",
						R.id.begin_date_time_view)
				.put("comment", R.id.comment_text)
				.put("internalComment",
						R.id.internal_text)
				.put("externalComment",
						R.id.external_text)
				.put("attachments", R.id.attachments)
				.put("userFields", R.id.item_properties)
				.build();

		// Maps layout-config property keys to the container views that
		// AndroidLayoutConfig.configure may hide. Some entries carry a null property name and only
		// name a layout id.
		CONFIGURABLE_COMPONENTS = ImmutableMap.<String, AndroidLayoutConfig.ViewConfig>builder()
				.put(LayoutConfig.Property.PROJECT.getValue(), new AndroidLayoutConfig.ViewConfig("project", R.id.project_layout))
				.put(LayoutConfig.Property.WORK_PACKAGE.getValue(), new AndroidLayoutConfig.ViewConfig("workPackage", R.id.work_package_layout))
				.put(LayoutConfig.Property.EXPENSE_TYPE.getValue(), new AndroidLayoutConfig.ViewConfig("expenseType", R.id.expense_type_layout))
				.put(LayoutConfig.Property.DATE_TIME.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.date_time_layout))
				.put(LayoutConfig.Property.PAYMENT_MEDIUM.getValue(), new AndroidLayoutConfig.ViewConfig("paymentMedium", R.id.payment_medium_layout))
				.put(LayoutConfig.Property.TAX_IDENTIFIER.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.tax_identifier_layout))
				.put(LayoutConfig.Property.LOCATION.getValue(), new AndroidLayoutConfig.ViewConfig("location", R.id.geo_object_layout))
				.put(LayoutConfig.Property.FOLDER.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.folder_layout))
				.put(LayoutConfig.Property.BEWIRTUNG.getValue(), new AndroidLayoutConfig.ViewConfig(null, R.id.bewirtung_layout))
				.put(LayoutConfig.Property.COMMENT.getValue(), new AndroidLayoutConfig.ViewConfig("comment", R.id.comment_layout))
				.put(LayoutConfig.Property.INTERNAL_TEXT.getValue(), new AndroidLayoutConfig.ViewConfig("internalComment", R.id.internal_comment_layout))
				.put(LayoutConfig.Property.EXTERNAL_TEXT.getValue(), new AndroidLayoutConfig.ViewConfig("externalComment", R.id.external_comment_layout))
				.put(LayoutConfig.Property.ATTACHMENTS.getValue(), new AndroidLayoutConfig.ViewConfig("attachments", R.id.attachments_layout))
				.build();
	}

	/**
	 * Every dependency in this block is resolved from the Koin container when the activity object
	 * is constructed, before onCreate runs.
	 */
	AppConfigUtils appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);
	AppLockState appLockState = KoinJavaComponent.get(AppLockState.class);
	protected BarcodeParser barcodeParser = KoinJavaComponent.get(BarcodeParser.class);

	protected EventBus eventBus = KoinJavaComponent.get(EventBus.class);

	protected TripActionUtils tripActionUtils = KoinJavaComponent.get(TripActionUtils.class);
	protected TripManager tripManager = KoinJavaComponent.get(TripManager.class);
	protected UuidGenerator uuidGenerator = KoinJavaComponent.get(UuidGenerator.class);
	protected AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
	protected PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
	protected RefreshDataManager refreshDataManager = KoinJavaComponent.get(RefreshDataManager.class);
	private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);

	/**
	 * Set once in the constructor. It is the enumerator type offered by the expense-type spinner,
	 * and applyConstraints clears any expense type whose type differs from it.
	 */
	protected final Enumerator.Type expenseTypeVariant;

	/**
	 * enableCamera is computed in onInit and read by isOpenCameraAppAutomatically.
	 * takePhotoOnGrant marks a photo request that is waiting on the camera permission. showHelp is
	 * set in onStart and consumed in onResume. cameraStarted records that the camera app was
	 * launched automatically.
	 */
	private boolean enableCamera = false;
	private boolean takePhotoOnGrant = false;
	private boolean showHelp = false;
	private boolean cameraStarted = false;

	@BindView(R.id.attachments)
	protected RelativeLayout attachmentsLayout;
	@BindView(R.id.attachmentsList)
	protected RecyclerView attachmentsList;
	@BindView(R.id.quantity_row)
	ViewFlipper quantityRow;

	protected AttachmentsAdapter attachmentsAdapter;

	private OverlayView helpOverlayView;

	/**
	 * The persisted item being edited. It is null for a new expense until onSave or
	 * getPersistentItem inserts it, and createItem copies its remote id and trip from here.
	 */
	private Item item;

	/**
	 * When null, viewInLayout treats every configurable view as present, and updateUI hides the
	 * folder spinner.
	 */
	private LayoutConfig layoutConfig;

	private ForegroundLocationListener locationListener;

	/**
	 * Any item type other than TRIP_EXPENSE or EXPENSE is rejected with IllegalArgumentException,
	 * so expenseTypeVariant is always assigned.
	 */
	protected ExpenseDetailsActivity(Item.Type itemType) {
		super(FormData.class, itemType, PROPERTY_COMPONENTS, FormActivity.SaveMode.AUTO_SAVE);
		switch (itemType) {
			case TRIP_EXPENSE:
				expenseTypeVariant = Enumerator.Type.TRIP_EXPENSE_TYPE;
				break;
			case EXPENSE:
				expenseTypeVariant = Enumerator.Type.EXPENSE_TYPE;
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	public ExpenseDetailsActivity() {
		this(Item.Type.EXPENSE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.expense_details_activity;
	}

	/**
	 * Static so that subclasses can reuse it. The activity is passed in explicitly because the
	 * inner EnumerationActionListener needs an enclosing instance, which activity.new provides.
	 */
	protected static EnumeratorSpinnerAdapter getEnumeratorSpinnerAdapter(final ExpenseDetailsActivity activity, final int viewId, final Enumerator.Type enumeration) {
		final EnumeratorSpinnerAdapter spinnerAdapter = new EnumeratorSpinnerAdapter(activity,
				activity.preferenceManager,
				activity.itemManager,
				enumeration);
		spinnerAdapter.setActionListener(activity.new EnumerationActionListener(viewId, enumeration));
		return spinnerAdapter;
	}

	/**
	 * Returns null when the barcode cannot be parsed or carries no quantity, and 0 when the
	 * quantity text is not a valid number. Otherwise the decimal text is turned into the
	 * fixed-point long used by the quantity field's current converter.
	 */
	protected Long findScannedQuantity(@NonNull final String barcodeString) {
		Barcode barcode;

		try {
			barcode = barcodeParser.parse(barcodeString);
		} catch (final IOException | URISyntaxException e) {
			e.printStackTrace();
			AbaLog.Companion.wtf(TAG, e);
			return null;
		}
		if (barcode != null && barcode.quantity != null) {
			try {
				final Converter<CharSequence, Long> converter = getFormAdapter().getConverter(R.id.quantity_text);
				return Convert.getUnscaledValue(converter, new BigDecimal(barcode.quantity));
			} catch (final NumberFormatException e) {
				e.printStackTrace();
				AbaLog.Companion.wtf(TAG, e);
				return 0L;
			}
		}
		return null;
	}

	/**
	 * The scanned project id is looked up among PROJECT enumerators of the account currently
	 * chosen in the form. A parse error or a barcode without a project id yields null, which
	 * onScannedProject ignores.
	 */
	protected Enumerator findScannedProject(@NonNull final String barcodeString) {
		Barcode barcode;

		try {
			barcode = barcodeParser.parse(barcodeString);
		} catch (final IOException | URISyntaxException e) {
			e.printStackTrace();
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
	 * Same lookup as findScannedProject, but against WORK_PACKAGE enumerators and the barcode's
	 * work-package id.
	 */
	protected Enumerator findScannedWorkPackage(@NonNull final String barcodeString) {
		Barcode barcode;

		try {
			barcode = barcodeParser.parse(barcodeString);
		} catch (final IOException | URISyntaxException e) {
			e.printStackTrace();
			AbaLog.Companion.wtf(TAG, e);
			return null;
		}
		if (barcode != null && barcode.workPackageId != null) {
			final FormData input = getInput(null);
			return itemManager.getEnumeratorByBarcode(input.account, barcode.workPackageId, Enumerator.Type.WORK_PACKAGE);
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// persist dependent entities
		persistReferencedEntities(getFormAdapter().getData());

		super.onSaveInstanceState(outState);
		// Saved after the superclass state, so the camera flag survives recreation together with
		// the form data.
		outState.putBoolean(STATE_CAMERA_STARTED, cameraStarted);
	}

	/**
	 * A geo object that has no database id yet is inserted first, so that the Item built from the
	 * form can reference it. createItem calls this too, so building an Item for validation or
	 * constraints can write a new geo object.
	 */
	private void persistReferencedEntities(final FormData data) {
		final GeoObject geoObject = data.geoObject;
		if (geoObject != null && geoObject.getId() == null) {
			itemManager.insertOrUpdate(data.geoObject);
		}
	}

	@SuppressWarnings("MagicConstant")
	@Override
	protected void onPreBind(final Bundle savedInstanceState) {
		super.onPreBind(savedInstanceState);

		// The layout config must be loaded before configure runs and before applyConstraints,
		// since viewInLayout reads it to decide visibility.
		layoutConfig = appConfigUtils.getExpenseDetailsLayout();

		AndroidLayoutConfig.configure(this, R.id.configurable_layout, CONFIGURABLE_COMPONENTS, layoutConfig);

		// Extras are required, for example for the trip and category ids. Starting this activity
		// without any extras fails fast here.
		if (getIntent().getExtras() == null) {
			throw new IllegalStateException("missing extras");
		}

		if (savedInstanceState != null) {
			cameraStarted = savedInstanceState.getBoolean(STATE_CAMERA_STARTED, false);
		}

		focusContentView();

		// Paired with the unregister in onDestroy. The registration lets the geocoding result and
		// attachment events reach the @Subscribe handlers.
		eventBus.register(this);

		// Location updates are delivered on the main looper and forwarded to onLocationReceived,
		// which writes into the form and so must run on the UI thread.
		locationListener = new ForegroundLocationListener(new Handler(Looper.getMainLooper()), this) {
			@Override
			protected void onLocationChanged(String provider, Location location) {
				ExpenseDetailsActivity.this.onLocationReceived(provider, location);
			}
		};

		// register the attachments list
		attachmentsAdapter = makeAttachmentsAdapter();
		attachmentsList.setAdapter(attachmentsAdapter);
		attachmentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		attachmentsList.setItemAnimator(new DefaultItemAnimator());

		// The currency field opens the enumerator dialog for CURRENCY directly instead of going
		// through a spinner adapter. The choice comes back through onEnumeratorSelected, which
		// stores the currency code rather than the Enumerator.
		findViewById(R.id.currency_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(Enumerator.Type.CURRENCY, R.id.currency_text, null, null, v, 0);
			}
		});

		// For an existing item, validation errors are shown at once instead of waiting for the
		// first save attempt.
		validationResultListener.setSaveAttempted(itemId != null);
	}

	@Override
	public boolean onChange(final int viewId, final Object value) {
		return super.onChange(viewId, value);
	}

	@Override
	public void onChangesFinished(final int viewId, final Object value, final boolean affectingOtherComponents) {

		// getInput returns the form's current values, which the cases below may change before they
		// are written back.
		final FormData data = getInput(null);

		boolean refreshData = true;

		switch (viewId) {
			case R.id.currency_text: {
				// A currency change only redraws the amount and rate fields with the new currency;
				// the data itself is left as it is, so no write-back is needed.
				getFormAdapter().refresh(R.id.amount_text, R.id.rate_text);
				refreshData = false;
			}
			break;
			case R.id.expense_type_spinner: {
				// Changing the type can drop invalid project or work-package values and change the
				// unit, so constraints run before the unit is recomputed.
				applyConstraints(data);
				// a picked type keeps the amount: setUnit moves it into a non-currency unit's quantity and clears it
				final Long amount = data.amount;
				setUnit(data, getUnit(data));
				data.amount = amount;
			}
			break;
			case R.id.project_spinner: {
				applyConstraints(data);
			}
			break;
			default: {
				refreshData = false;
			}
			break;
		}

		// Only the expense-type and project cases reach this write-back; the values cleared or
		// converted above are pushed back into the views here.
		if (refreshData) {
			getFormAdapter().setCurrentData(data, true);
		}

		updateUI(data);
	}

	private void updateUI(final FormData data) {
		final Enumerator expenseType = data.expenseType;

		// The Bewirtung section appears only for trip expenses whose selected type belongs to a
		// category that TripExpenseCategoryHelper.isEntertainment accepts, and only when the
		// layout config includes that section.
		final boolean entertainment = (expenseType != null
				&& expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE
				&& TripExpenseCategoryHelper.isEntertainment(expenseType.getTripExpenseCategories())
				&& viewInLayout(LayoutConfig.Property.BEWIRTUNG.getValue()));

		setVisibility(R.id.bewirtung_layout, entertainment);

		// Child 0 of the flipper is the amount row for currency units and child 1 is the quantity
		// row. This must match the field that setUnit moved the value into.
		quantityRow.setDisplayedChild(data.unit.getType() == Unit.Type.CURRENCY ? 0 : 1);

		// The Item is built on the UI thread from a snapshot of the data. Only the validation call
		// runs in the background task, and its result goes to validationResultListener.
		final Item item = createItem(data);

		final JobBuilder<ValidationResult> validationJobBuilder = newJob(new Task<ValidationResult>() {
			@Override
			public ValidationResult execute(final TaskCallbacks callbacks) throws Exception {
				return itemManager.validate(ExpenseDetailsActivity.this, item, itemManager.createItemProperties(item, data.customProperties), 0);
			}
		}).inScope(TaskManager.LifecycleScope.CREATED).notify(validationResultListener);

		// Scheduling through the shared validationJob keeps rapid successive edits from each
		// delivering their own result; the job is bound to the CREATED lifecycle scope.
		validationJob.schedule(validationJobBuilder);

		if (expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE) {
			DateTimeView beginView = (DateTimeView)((InputLayout)findViewById(R.id.begin_date_time_view)).getInputView();
			beginView.setCheckboxVisibility(true);
		}

		if (layoutConfig == null) {
			setVisibility(R.id.folder_spinner, false);
		}
	}

	@Override
	protected boolean saveAndFinish() {
		if (saveAndSetResult()) {
			if (!navigateUp())
				super.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onEditableStateChanged(final int[] viewIds, final boolean editable) {
		// An empty id array is the signal for a change to the whole form; per-field changes leave
		// the attachment strip untouched.
		if (viewIds.length == 0) {
			if (attachmentsAdapter != null) {
				attachmentsAdapter.setEditable(editable);
				if (attachmentsList != null && editable) {
					final int count = attachmentsAdapter.getItemCount();
					// On becoming editable the strip scrolls to its last position. With zero
					// attachments this requests position -1.
					attachmentsList.scrollToPosition(count - 1);
				}
			}
			ViewUtils.setEnableStates(attachmentsLayout,
					editable, editable, editable);
		}
	}

	@Override
	public void onMessage(final int viewId, final LogMessage.Level level, final CharSequence title, final CharSequence message) {
		newMessage().withLevel(level).withTitle(title).withMessage(message).show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// If the loaded item cannot be locked, the user is told once on first start and the camera
		// and help branches are skipped.
		if (item != null && !lockItem(item)) {
			if (!isRestarted()) {
				newMessage().withLevel(LogMessage.Level.INFO)
						.withTitle(R.string.error_title_cannot_modify)
						.withMessage(R.string.error_message_item_locked_by_background_operation)
						.show();
			}
		} else {
			if (!isRestarted()) {
				// Example on a first start of a new expense with the camera extra set:
				// cameraStarted is false, so it becomes true and the camera opens. When the user
				// returns, onStart runs as a restart, focuses the amount because cameraStarted is
				// still true, then clears the flag and sets showHelp.
				if (!cameraStarted && isOpenCameraAppAutomatically(item)) {
					cameraStarted = true;
					takePhoto();
				} else {
					cameraStarted = false;
					showHelp = true;
					if (item == null)
						setFocusOnAmount();
				}
			} else {
				if (cameraStarted) {
					setFocusOnAmount();
				}
				cameraStarted = false;
				showHelp = true;
			}
		}

		if (expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE) {
			View headerView = findViewById(R.id.headerBackground);
			// Trip expenses get a fixed header colour so they look different from plain expenses.
			headerView.setBackgroundColor(Color.parseColor("#2e7d32"));
		}
	}

	private void setFocusOnAmount() {

		// The focus request is skipped when the layout or constraints have hidden the amount
		// field.
		if (getFormAdapter().getVisibility(R.id.amount_text) == View.VISIBLE)
			getFormAdapter().getComponent(R.id.amount_text).requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The help overlay is deferred while the camera is expected, and it never appears for a
		// finishing activity.
		if (!isFinishing() && !cameraStarted) {
			if (showHelp && preferenceManager.getBoolean(R.string.pref_key_help_overlays_item_details)) {
				// The preference is switched off before the overlay is attached, so the overlay
				// appears once per installation and not on every resume.
				preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_details, false);
				final ViewGroup contentView = (ViewGroup) ActivityUtils.getContentView(this);
				final ViewGroup rootView = (ViewGroup) contentView.getRootView();
				if (helpOverlayView == null) {
					helpOverlayView = new OverlayView(this);
				}
				// The overlay groups the project and expense-type spinners under one intro text.
				final ItemDetailsOverlayRenderer detailsOverlayRenderer = new ItemDetailsOverlayRenderer(this, contentView);
				detailsOverlayRenderer.setGroup(R.string.intro_overlay_expense_create_project, new int[]{R.id.project_spinner, R.id.expense_type_spinner});
				helpOverlayView.attach(this, rootView, detailsOverlayRenderer);
			} else {
				if (helpOverlayView != null) {
					helpOverlayView.detach();
					helpOverlayView = null;
				}
			}
			showHelp = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up is consumed only when navigateUp rebuilt the stack; otherwise the superclass
				// handles home.
				if (navigateUp()) {
					return true;
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data, final Bundle arbitraryData) {
		// The map picker has no annotated handler, so its result is routed here before the
		// superclass dispatches the annotated ones.
		if (requestCode == REQUEST_SELECT_LOCATION) {
			onGoogleGeoObjectSelected(resultCode, data);
		}
		focusContentView();
		super.onActivityResult(requestCode, resultCode, data, arbitraryData);
	}

	public void onGoogleGeoObjectSelected(final Integer resultStatus, final Intent intent) {
		if (resultStatus == Activity.RESULT_OK) {
			// The picked place is turned into a GeoObject through dbHelper and written to the form
			// with applyChange true. The destination data is then stored on the loaded item field.
			final GoogleMapsUtils.LocationData locationData = new GoogleMapsUtils.LocationData(intent, this);
			final GeoObject geoObject = GoogleMapsUtils.getSelectionResult(dbHelper, locationData);
			getFormAdapter().setCurrentValue("geoObject", geoObject, true);
			GoogleMapsUtils.setDestinationData(item, dbHelper, locationData);
		}
	}

	@OnActivityResult(REQUEST_SELECT_BEWIRTUNG)
	public void onBewirtungSelected(final int resultStatus, final Intent intent) {
		if (resultStatus == Activity.RESULT_OK) {
	  	  final Bewirtung bewirtung = BewirtungDetailsActivity.getResult(intent);
		  getFormAdapter().setCurrentValue(R.id.bewirtung_spinner, bewirtung, true);
		}
	}

	@OnActivityResult(REQUEST_SELECT_ENUMERATOR)
	public void onEnumeratorSelected(final int resultStatus, final Intent intent, final Bundle arbitraryData) {
		if (resultStatus == Activity.RESULT_OK) {
			// The result carries only the enumerator's id, so the entity is reloaded from the DAO.
			// The target view id travels in the launch bundle under itemViewId and reads as 0 when
			// absent.
			final Long enumeratorId = EnumeratorListActivity.getSelectedId(intent);
			final Enumerator enumerator = daoSession.getEnumeratorDao().load(enumeratorId);
			final int viewId = arbitraryData.getInt("itemViewId", 0);
			selectEnumerator(getInput(null), viewId, enumerator, true);

		}
	}

	@OnActivityResult(REQUEST_PDF_VIEWER)
	public void onPdfViewer(int status, Intent intent) {

		// Only the unexpected-error status from the PDF viewer is reported; any other result is
		// ignored.
		if (status == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR) {
			newMessage().withLevel(LogMessage.Level.ERROR)
					.withTitle(R.string.error_title_cannot_open_attachment)
					.withMessage(R.string.error_unexpected)
					.show();
		}
	}

	private void onEnumeratorSelected(final Enumerator enumerator, final int viewId) {
		final boolean applyChange = true;

		// Currency values are stored in the form as the enumerator's remote custom id string,
		// while every other enumerator is stored as the entity itself.
		if (enumerator.getType() == Enumerator.Type.CURRENCY.id) {
			selectCurrencyEnumerator(viewId, enumerator.getRemoteCustomId(), applyChange);
		} else {
			selectEnumerator(viewId, enumerator, applyChange);
		}
	}

	protected void selectCurrencyEnumerator(int viewId, String enumeratorRemoteId, boolean applyChange) {
		getFormAdapter().setCurrentValue(viewId, enumeratorRemoteId, applyChange);
	}

	protected void selectEnumerator(int viewId, Enumerator enumerator, boolean applyChange) {
		getFormAdapter().setCurrentValue(viewId, enumerator, applyChange);
	}

	/**
	 * Order matters: a constraint sync is requested for synced enumerators, an expense-type change
	 * swaps the unit, the value is set, constraints may then clear dependent fields, and only the
	 * final data is pushed to the views. Passing null clears the field, and for the expense type
	 * it falls back to the item type's default unit.
	 */
	protected void selectEnumerator(@NonNull FormData input, int viewId, @Nullable Enumerator enumerator, boolean applyChange) {
		AbaCliKAccount itemAccount = input.account;
		if (itemAccount != null && abaCliKAccountManager.hasSyncableType(itemAccount) && enumerator != null) {
			final Enumerator resolvedEnumerator = itemManager.resolveLinks(enumerator, input.account);
			if (resolvedEnumerator != null && resolvedEnumerator.getRemoteId() != null) {
				// A failed sync request is only logged; the selection itself still goes through
				// with whatever constraints are stored locally.
				try {
					final SyncRequest request = SyncRequest.createEnumeratorConstraintSyncRequest(
							abaCliKAccountManager.getSystemAccount(input.account), resolvedEnumerator, Boolean.FALSE);
					if (request != null) {
						abaCliKAccountManager.requestSync(this, request);
					}
				} catch (final Exception e) {
					notificationManager.log(this, LogMessage.Level.ERROR, "failed to request sync", e);
				}
			}
		}

		if (viewId == R.id.expense_type_spinner) {
			Unit unit = enumerator != null ? itemManager.getUnit(enumerator) : itemManager.getDefaultUnit(itemType);
			setUnit(input, unit);
		}

		getFormAdapter().setDtoValue(input, viewId, enumerator);

		applyConstraints(input);

		getFormAdapter().setCurrentData(input, applyChange);

		updateUI(input);
	}


	/**
	 * The unit code comes from the expense type, or from its linked enumerator when both carry the
	 * same code, so that the link's descriptive name wins. For example, a type with code X whose
	 * link also has code X uses the link; a link with code Y is ignored. With no type, or a type
	 * without a code, the default unit for the item type is used.
	 */
	private Unit getUnit(final FormData data) {

		String code = null;
		String description = null;

		Enumerator expenseType = data.expenseType;
		if (expenseType != null) {

			// optionally resolve links
			Enumerator link = itemManager.getLinkedEnumerator(expenseType, data.account);
			if (link != null && Objects.equals(link.getValueUnitCode(), expenseType.getValueUnitCode())) {
				expenseType = link;
			}

			code = expenseType.getValueUnitCode();
			description = expenseType.getValueUnitDescriptiveName();
		}
		if (code != null) {
			return itemManager.getUnit(code, description);
		} else {
			return itemManager.getDefaultUnit(itemType);
		}
	}

	/**
	 * Moves the entered number between the amount and quantity fields when the unit type changes.
	 * Example: going from a currency unit to a non-currency one, the source is amount and the
	 * target is quantity. The stored amount long is scaled to a decimal with the amount converter,
	 * unscaled with the new unit's converter into quantity, and amount is set to null. Currency to
	 * currency keeps the amount and clears nothing.
	 */
	private void setUnit(final FormData data, final Unit unit) {
		final FormAdapter<FormData> formAdapter = getFormAdapter();

		// A missing unit is replaced with the default one so that the source field can be chosen.
		if (data.unit == null) {
			data.unit = itemManager.getDefaultUnit(itemType);
		}

		final int sourceId = data.unit.getType() == Unit.Type.CURRENCY ? R.id.amount_text : R.id.quantity_text;
		final int targetId = unit.getType() == Unit.Type.CURRENCY ? R.id.amount_text : R.id.quantity_text;

		final Converter<CharSequence, Long> oldConverter = formAdapter.getConverter(sourceId);
		FixedPointConverter<CharSequence, Long> newConverter = null;
		Converter<CharSequence, Long> newBuddyConverter;
		// Only a non-currency target needs a unit-specific converter, and that converter is
		// installed on the quantity field below; amount keeps its own converter.
		if (targetId != R.id.amount_text) {
			newBuddyConverter = newConverter = itemManager.getUnitConverter(unit);
		} else {
			newBuddyConverter = formAdapter.getConverter(R.id.amount_text);
		}

		final Long oldBuddyNumber = formAdapter.getDtoValue(data, sourceId);
		final BigDecimal oldNumber = Convert.getScaledValue(oldConverter, oldBuddyNumber);

		if (newConverter != null) {
			formAdapter.setConverter(targetId, newConverter);
		}

		formAdapter.setDtoValue(data, targetId, Convert.getUnscaledValue(newBuddyConverter, oldNumber));

		// clear the previously used field
		if (sourceId != targetId) {
			formAdapter.setDtoValue(data, sourceId, null);
		}

		// The unit is assigned last because sourceId was derived from the old unit.
		data.unit = unit;
	}

	@OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO)
	public void onPhotoTaken(final int resultStatus, final Intent intent, final Bundle savedState) {
		if (resultStatus != Activity.RESULT_OK) {
			return;
		}

		try {

			final File file = (File) savedState.getSerializable("attachmentFile");
			if (file == null) {
				throw new RuntimeException("attachmentFile is null");
			}

			final int targetPhotoResolution = preferenceManager.getTargetPhotoResolution();
			// A resolution of 0 or less keeps the photo as the camera wrote it. Otherwise the
			// image is decoded within that bound and written back over the same file as JPEG at
			// quality 90.
			if (targetPhotoResolution > 0) {

				Bitmap bitmap = null;
				final OutputStream outStream;
				try {
					bitmap = ImageUtils.createBitmap(file, targetPhotoResolution, targetPhotoResolution, false, null);
					outStream = new FileOutputStream(file);
					try {
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream))
							throw new IOException("Failed to compress resized bitmap");
					} finally {
						outStream.close();
					}
				} finally {
					// The bitmap is recycled in finally, so its native memory is freed even when
					// compressing or writing fails.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}

			attachFile(file, Attachment.Type.GENERIC, null);
		} catch (final Exception e) {
			// A failure at any step is only logged, and no attachment is added.
			notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
		}
	}

	@OnActivityResult(REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP)
	public void onPhotoTakenWithExternalApp(final int resultStatus, final Intent intent, final Bundle savedState) {
		if (resultStatus != Activity.RESULT_OK) {
			return;
		}

		try {
			final File file = (File) savedState.getSerializable("attachmentFile");
			if (file == null) {
				throw new RuntimeException("attachmentFile is null");
			}

			final int targetPhotoResolution = preferenceManager.getTargetPhotoResolution();
			if (targetPhotoResolution > 0) {

				Bitmap bitmap = null;
				final OutputStream outStream;
				try {
					bitmap = ImageUtils.createBitmap(file, targetPhotoResolution, targetPhotoResolution, false, null);
					outStream = new FileOutputStream(file);
					try {
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream))
							throw new IOException("Failed to compress resized bitmap");
					} finally {
						outStream.close();
					}
				} finally {
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}

			attachFile(file, Attachment.Type.GENERIC, null);
		} catch (final Exception e) {
			notificationManager.log(LogMessage.Level.ERROR, TAG, "Failed to retrieve image", e);
		}
	}

	@OnActivityResult(REQUEST_SELECT_ATTACHMENT_FILE)
	public void onFileSelected(final int resultStatus, final Intent intent) {
		if (resultStatus != Activity.RESULT_OK) {
			return;
		}

		try {
			// getPersistentItem inserts a new item first, so picking a file makes an unsaved
			// expense persistent before the attachment is added asynchronously.
			itemManager.attachAsync(this, intent, getPersistentItem());
		} catch (final Exception e) {
			e.printStackTrace();
			newMessage().forThrowable(e).show();
		}
	}

	@OnActivityResult(REQUEST_SCAN_PROJECT)
	public void onScannedProject(final int resultStatus, final Intent intent) {
		if (resultStatus != Activity.RESULT_OK) {
			return;
		}

		final String barcodeValue = intent.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
		if (barcodeValue == null) {
			return;
		}

		// A code that matches no project in the account is ignored silently.
		final Enumerator enumerator = findScannedProject(barcodeValue);
		if (enumerator != null) {
			final FormData data = getFormAdapter().getData();
			selectEnumerator(data, R.id.project_spinner, enumerator, true);
		}
	}

	@OnActivityResult(REQUEST_SCAN_WORK_PACKAGE)
	public void onScannedWorkPackage(final int resultStatus, final Intent intent) {
		if (resultStatus != Activity.RESULT_OK) {
			return;
		}

		final String barcodeValue = intent.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
		if (barcodeValue == null) {
			return;
		}

		final Enumerator enumerator = findScannedWorkPackage(barcodeValue);
		if (enumerator != null) {
			final FormData data = getFormAdapter().getData();
			selectEnumerator(data, R.id.work_package_spinner, enumerator, true);
		}
	}

	@OnActivityResult(REQUEST_SIGNATURE)
	public void onSignatureDrawn(final int resultStatus, final Intent intent, final Bundle savedState) {
		// A null signature still writes to the spinner, which clears it.
		if (resultStatus == Activity.RESULT_OK) {
			final SignatureDetailsActivity.Data signature = SignatureDetailsActivity.getResult(intent);
			Attachment signatureAttachment = null;
			if (signature != null) {
				Item item = getPersistentItem();
				signatureAttachment = itemManager.setSignature(item, signature);
			}
			getFormAdapter().setCurrentValue(R.id.signature_spinner, signatureAttachment, true);
		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		if (itemId != null) {
			// loadDeep fetches the item together with its related entities, which createFormData
			// and createItem read afterwards.
			item = daoSession.getItemDao().loadDeep(itemId);
		} else {
			item = null;
		}
	}

	@Override
	protected FormData loadDefaultData() {
		// Used for a blank form. The currency is the account's default, the amount starts at 0 and
		// the payment medium is the default one.
		final FormData data = new FormData();
		data.unit = itemManager.getDefaultUnit(itemType);
		if (data.currency == null) {
			Currency currency = itemManager.getDefaultCurrency(data.account);
			data.currency = currency.getCurrencyCode();
		}
		data.amount = 0L;

		// default payment medium
		if (data.paymentMedium == null) {
			data.paymentMedium = paymentMediumManager.getDefault(null);
		}
		return data;
	}


	@Override
	protected FormData loadInitialData() {
		final FormData data = createFormData(item);

		// Only new items get defaults from the intent and from the last item; an existing item is
		// shown exactly as stored.
		if (itemId == null) {
			Long accountId;

			Bundle bundle = getIntent().getExtras();
			String key = ItemDetailsActivity.EXTRA_BUSINESS;
			// Null when the business extra is absent, otherwise the stored flag, which defaults to
			// true. The value is handed to getDefaultAccount.
			Boolean isBusiness = bundle.containsKey(key) ? bundle.getBoolean(key, true) : null;

			if (getIntent().hasExtra(ItemDetailsActivity.EXTRA_ACCOUNT)) {
				accountId = getIntent().getLongExtra(ItemDetailsActivity.EXTRA_ACCOUNT, 0L);
			} else {
				accountId = null;
			}

			if (data.account == null) {
				// An explicit account id from the intent takes precedence over the default
				// account.
				data.account = accountId == null ? accountManager.getDefaultAccount(isBusiness) : daoSession.getAbaCliKAccountDao().load(accountId);
			}

			if (getFormAdapter().containsComponents(R.id.expense_type_spinner)) {
				final long expenseTypeId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, -1);

				data.expenseType = expenseTypeId != -1 ? daoSession.getEnumeratorDao().load(expenseTypeId) : null;
			}

			// The last item of the same account and type supplies the currency and payment medium,
			// and also the expense type and project when these are still empty and not deleted.
			final Item item = itemManager.getLastItem(data.account, itemType, null);

			if (item != null) {
				data.currency = item.getCurrency();
				data.paymentMedium = item.getPaymentMedium();

				// assign category only if necessary
				if (data.expenseType == null & item.getExpenseType() != null && !item.getExpenseType().getDeleted()) {
					data.expenseType = item.getExpenseType();
				}
				if (data.project == null & item.getProject() != null && !item.getProject().getDeleted()) {
					data.project = item.getProject();

				}
			}

			// The unit is derived only after the expense type is final, since the type decides it.
			data.unit = getUnit(data);
		}
		return data;
	}

	private Trip getTripFromIntent() {
		// Reads 0 when the extra is missing, which is then loaded as a trip id.
		return daoSession.getTripDao().load(getIntent().getLongExtra(EXTRA_TRIP_ID, 0));
	}

	@Override
	protected void onInit(final FormData data) {
		super.onInit(data);

		// refreshData assigns the account to the spinners and applies constraints before the
		// converters and unit are set up.
		refreshData(data);

		final Unit unit = this.getUnit(data);
		// The quantity converter is installed for the unit currently in data, before setUnit below
		// switches to the unit of the expense type.
		final Converter<CharSequence, Long> fixedPointConverter = data.unit.getType() != Unit.Type.CURRENCY ? itemManager.getUnitConverter(data.unit) : Convert.QUANTITY_CONVERTER;

		getFormAdapter().setConverter(R.id.quantity_text, fixedPointConverter);

		// update hints for user properties
		for (final Map.Entry<String, Integer> entry : PROPERTY_COMPONENTS.entrySet()) {
			// Account-specific translations replace the default hints; properties without a
			// translation keep their hint.
			final CharSequence translation = itemManager.getItemPropertyTranslation(this, data.account, entry.getKey());
			if (translation != null) {
				getFormAdapter().setHint(entry.getValue(), translation);
			}
		}

		if (attachmentsAdapter != null) {
			attachmentsAdapter.attachTo(item);
		}

		final boolean editable = item == null || itemManager.isEditable(item);
		setEditable(editable);

		// This may move the value between the amount and quantity fields when the type's unit
		// differs from the stored one.
		setUnit(data, unit);

		// The automatic camera is allowed only on the first creation of a new item;
		// isOpenCameraAppAutomatically reads this flag.
		enableCamera = !isRestarted() && (item == null || item.getId() == null)
				&& attachmentsList != null && attachmentsAdapter != null;

		//  location & geocoding
		final GeoObject geoObject = data.geoObject;
		// Location tracking starts only for an editable form with no geo object and no stored
		// coordinates.
		if (editable && geoObject == null) {
			LatLng locationSearchRegion = null;

			if (item != null) {
				final Double latitude = item.getPosLat();
				final Double longitude = item.getPosLon();
				if (latitude != null && longitude != null) {
					locationSearchRegion = new LatLng(latitude, longitude);
				}
			}

			if (locationSearchRegion == null) {
				// The preference is in seconds. For example 300 gives 300000 ms, and an existing
				// item dated more than five minutes ago gets no live fix.
				final long maxLocationAge = preferenceManager.getLong(R.string.pref_key_max_location_age) * 1000L;
				final Date lowerLimit = new Date(System.currentTimeMillis() - maxLocationAge);

				if (data.location == null && (item == null || (item.getDate() != null && item.getDate().after(lowerLimit)))) {
					locationListener.start(POSITION_MIN_TIME_INTERVAL, POSITION_MIN_DISTANCE, maxLocationAge);
				}
			}
		}

		// The action menu is rebuilt each time, offering the accept action only when the item is
		// editable.
		getOptionsActionMap().clear();
		if (editable) {
			getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept,
					new Runnable() {
						@Override
						public void run() {
							saveAndFinish();
						}
					});
		}
		notifyOptionsActionMapChanged();
	}

	@Override
	protected void onFormDataSet(final FormData data) {
		// Replays both texts through onChange so that handlers tied to those fields see the data
		// that was just set.
		onChange(R.id.external_text, data.externalText);
		onChange(R.id.internal_text, data.internalText);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();

		FormData data = getInput(null);
		refreshData(data);
	}

	@Override
	protected void onSave(final FormData data) {
		// Keeping itemId and the saved item means later createItem calls reuse the same id and
		// remote id, so a second save updates instead of inserting.
		final Item item = createItem(data);
		itemManager.insertOrUpdate(item, data.customProperties);
		itemId = item.getId();
		this.item = item;
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		// clean-up
		if (isEditable()) {
			final Item item = createItem(getFormAdapter().getData());
			if (item.getId() != null) {
				itemManager.validate(this, item, null, 1);
			}
		}
	}

	protected void attachFile(final File file, final Attachment.Type type, final String title) {
		try {
			// Errors while creating or attaching the file are shown to the user instead of being
			// thrown.
			final Attachment attachment = itemManager.createAttachment(type, title, file);
			updateOrAddAttachment(attachment);
		} catch (final Exception e) {
			newMessage().withLevel(LogMessage.Level.ERROR)
					.withTitle("Failed to attach document")
					.forThrowable(e)
					.show();
		}
	}

	protected void updateOrAddAttachment(final Attachment attachment) {
		updateOrAddAttachments(Collections.singletonList(attachment));
	}

	protected void updateOrAddAttachments(final List<Attachment> attachments) {
		// An empty list returns early, so it does not insert a new item.
		if (attachments.isEmpty())
			return;

		// Attaching needs a stored owner, so a new expense is inserted here before the attachments
		// are linked.
		Item item = getPersistentItem();
		for (final Attachment attachment : attachments) {
			itemManager.attach(attachment, item);
		}
		if (attachmentsAdapter != null)
			attachmentsAdapter.attachTo(item);
		ViewUtils.scrollToEnd(attachmentsList);
		updateUI(getFormAdapter().getData());
	}

	protected void refreshData(final FormData data) {
		AbaCliKAccount account = data.account;
		if (account != null) {
			account.getBusiness();
		}

		if (attachmentsAdapter != null && data.account != null) {
			attachmentsAdapter.updateAccount(data.account);
		}

		// Each spinner is told the current account so that its choices match it; constraints and
		// the UI follow once the account is known.
		updateEnumeratorSpinner(R.id.payment_medium_spinner, data.account);
		updateEnumeratorSpinner(R.id.expense_type_spinner, data.account);
		updateEnumeratorSpinner(R.id.project_spinner, data.account);
		updateEnumeratorSpinner(R.id.work_package_spinner, data.account);
		updateEnumeratorSpinner(R.id.folder_spinner, data.account);
        applyConstraints(data);
		updateUI(data);
	}

	protected boolean isOpenCameraAppAutomatically(final Item item) {

		// True only for a new, editable item when enableCamera is set and the caller asked for the
		// camera through the intent extra.
		return ((item == null || item.getId() == null) && (item == null || itemManager.isEditable(item))
				&& enableCamera &&
                getIntent().getBooleanExtra(ItemDetailsActivity.EXTRA_CAMERA, false));
	}

	protected void onLocationReceived(final String provider, final Location location) {
		final FormData data = getInput(null);
		// Fixes older than the form's creation time minus the max location age are rejected. For
		// example, with a 600 s age a fix 700 s before opening is refused, unless the form has no
		// location yet.
		final long timeLimit = getFormCreationDate().getTime()
				- 1000 * preferenceManager.getLong(R.string.pref_key_max_location_age,
				getResources().getInteger(R.integer.pref_default_max_location_age));
		// The first fix is always taken. A later fix replaces it only when its accuracy radius is
		// smaller and it lies inside the time window.
		final boolean updated = location != null
				&& (data.location == null
				|| (data.location.getAccuracy() > location.getAccuracy() && location.getTime() >= timeLimit));

		if (updated) {
			getFormAdapter().setCurrentValue("location", location, false);

			// stop listening once the accuracy is high enough
			if (location.getAccuracy() <= MAX_ACCURACY) {
				locationListener.stop();
			}
			invokeGeocoder(location);
		}
	}


	@OnPermissionRequestResult(PERMISSION_REQUEST_CAMERA)
	public void onCameraPermissionRequestResult(final String[] permissions, final int[] grantResults) {
		// Reacts only when takePhoto asked for the permission, and takes the photo only if the
		// single requested permission was granted.
		if (takePhotoOnGrant) {
			takePhotoOnGrant = false;

			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				takePhoto();
		}
	}

	@SuppressWarnings("RedundantIfStatement")
	protected boolean navigateUp() {

		final String caller = getIntent().getStringExtra(AbaCliKActivity.EXTRA_CALLER);
		// Opened from the trip item list, the activity just finishes so that the user returns to
		// that list.
		if (TripItemListActivity.TAG.equals(caller)) {
			return false;
		}

		if (getIntent().getBooleanExtra(EXTRA_USE_UP_NAVIGATION, false)) {
			// With up navigation requested, a new stack is built with the inbox below the item
			// list tile for this item, and the caller sees true.
			Intent upIntent = ItemListActivity.createTileIntent(this, getItem());

			TaskStackBuilder.create(this)
					.addNextIntent(new Intent(this, InboxActivity.class))
					.addNextIntent(upIntent)
					.startActivities();

			ch.abacus.android.abaclik2.activity.ActivityUtils.applyTransitionsOnLeave(this);
			return true;
		}

		return false;
	}

	protected void invokeGeocoder(final Location location) {
		invokeGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
	}

	/**
	 * The reverse geocoding runs in a service; its answer arrives later as a GeoObjectDto event on
	 * the EventBus.
	 */
	protected void invokeGeocoder(final LatLng location) {
		final Intent reverseGeocodingIntent = NominatimService.createReverseGeocodingIntent(this,
				location.latitude, location.longitude);
		AbaLog.Companion.d(TAG, "Geocoding: " + location);
		startService(reverseGeocodingIntent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final GeoObjectDto geoObject) {
		FormData data = getInput(null);
		final GeoObject currentGeoObject = data.geoObject;
		// A geocoding result fills the field only while it is empty, so a place the user picked is
		// not overwritten.
		if (currentGeoObject == null) {
			getFormAdapter().setCurrentValue("geoObject", Convert.geoObjectFromDto(geoObject), false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final PdfSigner.UploadFinishedEvent event) {
		if (attachmentsAdapter != null) {
			attachmentsAdapter.refresh(event.attachmentId);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ItemFileService.OnAttachmentDownloadedEvent event) {
		if (attachmentsAdapter != null) {
			attachmentsAdapter.refresh();
		}

		// The attachments id falls into the default case of onChangesFinished, which only reruns
		// updateUI and validation.
		onChangesFinished(R.id.attachments, null, true);
	}

	protected boolean isTemporal(final FormData data) {
		// A missing unit is treated as the item type's default unit.
		final Unit unit = data.unit != null ? data.unit : itemManager.getDefaultUnit(itemType);
		return unit.isTemporal();
	}

	@Override
	protected void onDestroy() {

		eventBus.unregister(this);

		// Stopping here ends location updates that onInit may have started; the listener exists
		// because onPreBind always creates it.
		locationListener.stop();

		super.onDestroy();
	}

	protected Date getEndDate(final FormData data) {
		// Returns null for a non-temporal unit or when the begin date or quantity is missing.
		if (data.beginDate == null || data.quantity == null || !isTemporal(data)) {
			return null;
		}
		// The quantity is added as milliseconds. For example, a 10:00 begin plus 5400000 gives
		// 11:30, rounded to the minute.
		return CalendarUtils.roundToMinutes(new Date(data.beginDate.getTime() + data.quantity));
	}

	protected void applyConstraints(@NonNull FormData data) {
		// An account with no business flag, or no account at all, counts as not business; this
		// later hides work packages.
		final boolean business = data.account != null && data.account.getBusiness();

		{ // validate enumerations in context of new account
			if (data.paymentMedium != null && !itemManager.isAssignableInContextOf(data.paymentMedium, data.account)) {
				data.paymentMedium = null;
			}
			// An expense type of the other variant, such as a trip expense type on a plain
			// expense, is dropped along with any type not assignable in the account.
			if (data.expenseType != null && (data.expenseType.getTypeEnum() != expenseTypeVariant || !itemManager.isAssignableInContextOf(data.expenseType, data.account))) {
				data.expenseType = null;
			}
			if (data.project != null && !itemManager.isAssignableInContextOf(data.project, data.account)) {
				data.project = null;
			}
			if (data.workPackage != null && !itemManager.isAssignableInContextOf(data.workPackage, data.account)) {
				data.workPackage = null;
			}
			if (data.folder != null && !itemManager.isAssignableInContextOf(data.folder, data.account)) {
				data.folder = null;
			}
		}

		// Constraints are computed from an Item built from the cleaned data, and building it may
		// insert a pending geo object.
		final ItemManager.ConstraintMap constraintMap = itemManager.getItemConstraints(createItem(data));

		// A constant constraint locks the field. Its value is then looked up by remote id within
		// the form's account, and a value that cannot be found or assigned leaves the field empty
		// and is logged.
		final boolean projectIsLocked = constraintMap.get("project").constant;
		final boolean workPackageIsLocked = constraintMap.get("workPackage").constant;
		final boolean expenseTypeIsLocked = constraintMap.get("expenseType").constant;
		final boolean projectIsVisible = constraintMap.get("project").condition != PropertyConstraint.LinkConstraint.NONE
				&& viewInLayout(LayoutConfig.Property.PROJECT);
		boolean workPackageIsVisible = constraintMap.get("workPackage").condition != PropertyConstraint.LinkConstraint.NONE
				&& viewInLayout(LayoutConfig.Property.WORK_PACKAGE);
		final boolean expenseTypeIsVisible = constraintMap.get("expenseType").condition != PropertyConstraint.LinkConstraint.NONE
				&& viewInLayout(LayoutConfig.Property.EXPENSE_TYPE);

		{ // project
			if (projectIsLocked) {
				if (constraintMap.get("project").constantValue != null) {
					final QueryBuilder<Enumerator> builder = daoSession.getEnumeratorDao().queryBuilder();
					builder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id));
					builder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
					builder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("project").constantValue));
					data.project = builder.unique();

					if (data.project == null) {
						notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find project " + constraintMap.get("project").constantValue, null);
					}
				} else {
					// A locked project without a constant value is cleared, whereas a locked work
					// package without one keeps its current value.
					data.project = null;
				}

				if (data.project != null && !itemManager.isAssignableInContextOf(data.project, data.account)) {
					data.project = null;
					notificationManager.log(LogMessage.Level.ERROR, TAG, "project is not assignable: " + constraintMap.get("project").constantValue, null);
				}
			}

			if (!projectIsVisible) {
				data.project = null;
			}

			setVisibility(R.id.project_layout, projectIsVisible);
			// The spinner stays editable only if the whole form is editable and the field is not
			// locked.
			getFormAdapter().setEditable(getFormAdapter().isEditable() && !projectIsLocked, R.id.project_spinner);
		}

		// The project resolved through its links decides below whether work packages can be
		// offered at all.
		final Enumerator resolvedProject = itemManager.resolveLinks(data.project, data.account);
		{ // work package
			if (workPackageIsLocked) {
				if (constraintMap.get("workPackage").constantValue != null) {
					final QueryBuilder<Enumerator> builder = daoSession.getEnumeratorDao().queryBuilder();
					builder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.WORK_PACKAGE.id));
					builder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
					builder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("workPackage").constantValue));
					data.workPackage = builder.unique();
					if (data.workPackage == null) {
						notificationManager.log(LogMessage.Level.ERROR, TAG,
								"cannot find workPackage " + constraintMap.get("workPackage").constantValue, null);
					}

				}
				if (data.workPackage != null && !itemManager.isAssignableInContextOf(data.workPackage, data.account)) {
					data.workPackage = null;
					notificationManager.log(LogMessage.Level.ERROR, TAG, "workPackage is not assignable: " + constraintMap.get("workPackage").constantValue, null);
				}
			}
			// Besides its own constraint and layout, the work package needs a visible project, a
			// business account and a resolved project that has a remote id.
			workPackageIsVisible &= projectIsVisible && business
					&& resolvedProject != null
					&& resolvedProject.getRemoteId() != null;
			if (data.workPackage != null) {
				if (workPackageIsVisible && data.account != null) {
					// A work package that is not valid for the chosen project, or one that cannot
					// be shown, is cleared.
					if (data.project == null || !itemManager.isValidWorkPackage(data.account, data.project, data.workPackage)) {
						data.workPackage = null;
					}
				} else {
					data.workPackage = null;
				}
			}

			setVisibility(R.id.work_package_layout, workPackageIsVisible);
			getFormAdapter().setEditable(getFormAdapter().isEditable() && !workPackageIsLocked, R.id.work_package_spinner);
		}

		{ // expense type
			if (expenseTypeIsLocked) {
				if (constraintMap.get("expenseType").constantValue != null) {
					final QueryBuilder<Enumerator> builder = daoSession.getEnumeratorDao().queryBuilder();
					builder.where(EnumeratorDao.Properties.Type.eq(expenseTypeVariant.id));
					builder.where(EnumeratorDao.Properties.AccountId.eq(data.account.getId()));
					builder.where(EnumeratorDao.Properties.RemoteId.eq(constraintMap.get("expenseType").constantValue));
					data.expenseType = builder.unique();
					if (data.expenseType == null) {
						notificationManager.log(LogMessage.Level.ERROR, TAG, "cannot find expenseType " + constraintMap.get("expenseType").constantValue, null);
					}
				}

				if (data.expenseType != null && !itemManager.isAssignableInContextOf(data.expenseType, data.account)) {
					data.expenseType = null;
					notificationManager.log(LogMessage.Level.ERROR, TAG, "expenseType is not assignable: " + constraintMap.get("expenseType").constantValue, null);
				}
			}

			if (!expenseTypeIsVisible) {
				data.expenseType = null;
			}

			setVisibility(R.id.expense_type_layout, expenseTypeIsVisible);
			getFormAdapter().setEditable(getFormAdapter().isEditable() && !expenseTypeIsLocked, R.id.expense_type_spinner);
		}

		final boolean internalTextVisible;
		// Internal and external texts are shown for OPTIONAL or REQUIRED, while the general
		// comment is also shown for RECOMMENDED.
		switch (constraintMap.get("internalComment").condition) {
			case OPTIONAL:
			case REQUIRED:
				internalTextVisible = true;
				break;
			default:
				internalTextVisible = false;
				break;
		}
		final boolean externalTextVisible;
		switch (constraintMap.get("externalComment").condition) {
			case OPTIONAL:
			case REQUIRED:
				externalTextVisible = true;
				break;
			default:
				externalTextVisible = false;
				break;
		}
		final boolean commentVisible;
		switch (constraintMap.get("comment").condition) {
			case OPTIONAL:
			case RECOMMENDED:
			case REQUIRED:
				commentVisible = true;
				break;
			default:
				commentVisible = false;
				break;
		}

		{ // comments
			final boolean showInternal = internalTextVisible & viewInLayout(LayoutConfig.Property.INTERNAL_TEXT);
			final boolean showExternal = externalTextVisible & viewInLayout(LayoutConfig.Property.EXTERNAL_TEXT);
			final boolean showComment = commentVisible & viewInLayout(LayoutConfig.Property.COMMENT);

			setVisibility(R.id.internal_comment_layout, showInternal);
			setVisibility(R.id.external_comment_layout, showExternal);
			setVisibility(R.id.comment_layout, showComment);

			// Hidden texts are cleared so that createItem does not save values the user can no
			// longer see.
			if (!showInternal)
				data.internalText = null;
			if (!showExternal)
				data.externalText = null;
			if (!showComment)
				data.comment = null;
		}

		// Custom properties are updated last, against the cleaned data.
		updateDynamicProperties(data);

	}

	private void setVisibility(Integer viewId, boolean visible) {
		findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private boolean viewInLayout(String viewTag) {
		// A missing config or property list means the view is shown.
		return layoutConfig == null || layoutConfig.properties == null || layoutConfig.properties.contains(viewTag);
	}

	private boolean viewInLayout(LayoutConfig.Property property) {
		return viewInLayout(property.getValue());
	}

	protected final Item getItem() {
		// Builds a transient Item from the current input without saving it, apart from the
		// geo-object insert in createItem.
		return createItem(getInput(null));
	}

	protected final Item getPersistentItem() {
		final Item item = createItem(getInput(null));
		// A new item is inserted with status CREATED, and the id is kept so that later saves
		// update the same row.
		if (item.getId() == null) {
			item.setStatusEnum(Item.Status.CREATED);
			itemManager.insert(item);
			itemId = item.getId();
			this.item = item;
		}
		// The attachment strip is rebound to the returned item each time, including after a new
		// item is first inserted.
		if (attachmentsAdapter != null) {
			attachmentsAdapter.attachTo(item);
		}
		return item;
	}

	protected FormData createFormData(@Nullable final Item item) {
		final FormData data = new FormData();


		if (item != null) {
			data.account = item.getAccount();

			data.quantity = item.getQuantity();

			data.unit = itemManager.getCurrentUnit(item);

			data.beginDate = item.getDate();

			data.amount = item.getAmount();

			data.taxIdentifier = item.getTaxIdentifier();

			data.comment = item.getComment();

			data.internalText = item.getInternalText();

			data.externalText = item.getExternalText();

			data.currency = item.getCurrency();

			data.paymentMedium = item.getPaymentMedium();

			data.expenseType = item.getExpenseType();

			data.project = item.getProject();

			data.workPackage = item.getWorkPackage();

			data.folder = item.getFolder();

			data.geoObject = item.getLocation();

			// A Bewirtung object is created only when the item stores an attendee or a reason.
			if (item.getBewirtungAttendee() != null || item.getBewirtungReason() != null) {
				data.bewirtung = new Bewirtung();
				data.bewirtung.setAttendee(item.getBewirtungAttendee());
				data.bewirtung.setReason(item.getBewirtungReason());
			}

			if (item.getPosLat() != null && item.getPosLon() != null) {
				// The stored coordinates are rebuilt into a Location with an empty provider name;
				// the time is set only if it was stored.
				data.location = new Location("");
				data.location.setLatitude(item.getPosLat());
				data.location.setLongitude(item.getPosLon());
			}
			if (data.location != null && item.getPosTime() != null) {
				data.location.setTime(item.getPosTime());
			}
			data.customProperties = itemManager.loadItemProperties(item);
		} else {
			// A new item starts at the date given in the intent, or else at the form's creation
			// time rounded to minutes.
			final Date today = CalendarUtils.roundToMinutes(getFormCreationDate());

			//
			// extract provided extras from intent
			//
			final Date date = (Date) getIntent().getSerializableExtra(EXTRA_DATE);
			data.beginDate = date != null ? date : today;
		}
		return data;
	}

	protected Item createItem(final FormData data) {

		// persist dependent entities
		persistReferencedEntities(data);

		// Each call returns a new, detached Item; the DAO session is attached so that relations
		// can be resolved from it.
		final Item item = new Item();

		item.__setDaoSession(daoSession);

		item.setId(itemId);

		if (this.item != null) {
			item.setRemoteId(this.item.getRemoteId());
		}
		// An item that has never been saved has no stored remote id, so each call draws a new one
		// until the item is saved.
		if (item.getRemoteId() == null) {
			item.setRemoteId(uuidGenerator.generate());
		}

		item.setStatusEnum(Item.Status.CREATED);

		item.setAccount(data.account);

		item.setTypeEnum(itemType);

		item.setTaxIdentifier(data.taxIdentifier);

		item.setComment(data.comment);

		item.setInternalText(data.internalText);

		item.setExternalText(data.externalText);

		item.setPaymentMedium(data.paymentMedium);

		item.setProject(data.project);

		item.setWorkPackage(data.workPackage);

		item.setExpenseType(data.expenseType);

		item.setFolder(data.folder);

		// The trip comes from the loaded item, or from the intent for a new one.
		final Item currentItem = this.item;
		if (currentItem != null) {
			item.setTrip(currentItem.getTrip());
		} else {
			item.setTrip(getTripFromIntent());
		}

		final Location location = data.location;
		if (item.getPosLat() == null || item.getPosLon() == null) {
			if (location != null) {
				item.setPosTime(location.getTime());
				item.setPosLat(location.getLatitude());
				item.setPosLon(location.getLongitude());
			} else {
				item.setPosTime(null);
				item.setPosLat(null);
				item.setPosLon(null);
			}
		}

		item.setLocation(data.geoObject);

		item.setDate(data.beginDate);

		// The quantity unit code is always taken from data.unit, so the form must hold a unit
		// before an Item is built.
		item.setQuantityUnitCode(data.unit.getType().code);

		// For currency units the quantity and hourly rate are cleared and only the amount is kept.
		if (data.unit.getType() == Unit.Type.CURRENCY) {
			item.setQuantity(null);
			item.setHourlyRate(null);
			item.setAmount(data.amount);
			item.setCurrency(data.currency);
		} else {

			// quantity should only be persisted if it has been changed by the user!
			if (getFormAdapter().wasModifiedByUser(R.id.quantity_text)) {
				item.setQuantity(data.quantity);
			} else {
				item.setQuantity(getFormAdapter().getInitialData().quantity);
			}
			item.setAmount(data.amount);
			item.setCurrency(data.currency);
		}

		// Bewirtung fields are written only for trip expenses; for plain expenses they stay unset
		// on the new Item.
		if (expenseTypeVariant == Enumerator.Type.TRIP_EXPENSE_TYPE && data.bewirtung != null) {
			item.setBewirtungAttendee(data.bewirtung.getAttendee());
			item.setBewirtungReason(data.bewirtung.getReason());
		}

		return item;
	}

	private void updateDynamicProperties(FormData data) {
		// Throws if the layout has no item_properties component.
		ItemPropertyComponentAdapter propertyAdapter = (ItemPropertyComponentAdapter) getFormAdapter().getComponentAdapterOrThrow(R.id.item_properties);
		propertyAdapter.updateProperties(data, false);
	}

	@ProvidesAdapter(forComponent = R.id.geo_object_chooser)
	public GeoObjectSpinnerAdapter makeGeoObjectSpinnerAdapter() {
		final GeoObjectSpinnerAdapter geoObjectSpinnerAdapter = new GeoObjectSpinnerAdapter(this);
		geoObjectSpinnerAdapter.setActionListener(new GeoObjectSpinnerAdapter.ItemActionListener() {
			@Override
			public boolean onLongClick(final View view, final GeoObject geoObject) {
				return false;
			}

			@Override
			public void onClick(final View view, final GeoObject geoObject) {
				// A click opens the map picker, whose result comes back through
				// REQUEST_SELECT_LOCATION; clearing only empties the adapter.
				showGeoObjectSelectionActivity(geoObject);
			}

			@Override
			public void onClear(final View view, final GeoObject geoObject) {
				geoObjectSpinnerAdapter.setItem(null);
			}
		});
		return geoObjectSpinnerAdapter;
	}

	protected void showGeoObjectSelectionActivity(final GeoObject currentGeoObject) {
		LatLng location = null;

		final FormData data = getInput(null);
		if (item != null) {
			final Double latitude = item.getPosLat();
			final Double longitude = item.getPosLon();
			if (latitude != null && longitude != null) {
				location = new LatLng(latitude, longitude);
			}
		}

		// The map centre is the current geo object's coordinates, else the item's stored position,
		// else the form's live location. With none of these the map opens without a centre.
		if (currentGeoObject != null && currentGeoObject.getLatitude() != null && currentGeoObject.getLongitude() != null) {
			location = new LatLng(currentGeoObject.getLatitude(), currentGeoObject.getLongitude());
		} else if (location == null) {
			if (data.location != null) {
				location = new LatLng(data.location.getLatitude(), data.location.getLongitude());
			}
		}

		final TypedValue typedValue = new TypedValue();
		// The theme's primary colour is passed to the map activity.
		getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

		final Intent intent = GoogleMapsActivity.createLbsIntent(this,
			location != null ? new LatLng(location.latitude, location.longitude) : null, null, null,
			null, typedValue.data, false, false);

		intent.putExtra(ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
		intent.putExtra(ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
		startActivityForResult(intent, REQUEST_SELECT_LOCATION);

	}

	@ProvidesAdapter(forComponent = R.id.bewirtung_spinner)
	public BewirtungSpinnerAdapter makeBewirtungSpinnerAdapter() {
		final BewirtungSpinnerAdapter bewirtungSpinnerAdapter = new BewirtungSpinnerAdapter(this);
		bewirtungSpinnerAdapter.setActionListener(new BewirtungSpinnerAdapter.ItemActionListener() {
			@Override
			public boolean onLongClick(final View view, final Bewirtung bewirtung) {
				return false;
			}

			@Override
			public void onClick(final View view, final Bewirtung bewirtung) {
				// The chosen Bewirtung returns through REQUEST_SELECT_BEWIRTUNG and is written
				// into the spinner.
				showBewirtungActivity(bewirtung);
			}

			@Override
			public void onClear(final View view, final Bewirtung bewirtung) {
				bewirtungSpinnerAdapter.setItem(null);
			}
		});
		return bewirtungSpinnerAdapter;
	}

	@ProvidesAdapter(forComponent = R.id.payment_medium_spinner)
	public EnumeratorSpinnerAdapter makePaymentMediumSpinnerAdapter() {

		// Payment media are CREDIT_CARD enumerators.
		return getEnumeratorSpinnerAdapter(this, R.id.payment_medium_spinner, Enumerator.Type.CREDIT_CARD);
	}

	@ProvidesAdapter(forComponent = R.id.expense_type_spinner)
	public EnumeratorSpinnerAdapter makeCategorySpinnerAdapter() {
		return getEnumeratorSpinnerAdapter(this, R.id.expense_type_spinner, expenseTypeVariant);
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

	/**
	 * One listener per spinner, keeping the view id and enumerator type so that dialog results and
	 * scans go back to the right field.
	 */
	public class EnumerationActionListener implements EnumeratorSpinnerAdapter.ItemActionListener {
		private final Enumerator.Type enumeration;
		private final int itemViewId;

		public EnumerationActionListener(final int itemViewId, final Enumerator.Type enumeration) {
			this.enumeration = enumeration;
			this.itemViewId = itemViewId;
		}

		@Override
		public boolean onLongClick(final View view, final Enumerator enumerator) {
			return false;
		}

		@Override
		public void onClick(final View view, final Enumerator enumerator) {
			final Item item = getItem();
			itemManager.getTimeSpans(item);

			final FormData data = getInput(null);
            // No enumerator list is offered until an account is chosen.
            if(data.account == null) {
				newMessage().withLevel(LogMessage.Level.WARN)
						.withMessage(R.string.validation_error_missing_account)
						.show();
				return;
            }
			// selectedId marks the current value in the dialog, and 0 means nothing is selected.
			long selectedId = 0;
			Long parentId = null;

			switch (AbaEnumerators.Companion.mapTypeFromLegacy(enumeration)) {
				case CREDIT_CARD: {
					final Enumerator paymentMethod = data.paymentMedium;
					selectedId = paymentMethod != null ? paymentMethod.getId() : 0;
				}
				break;
				case PROJECT: {
					final Enumerator project = data.project;
					selectedId = project != null ? project.getId() : 0;
				}
				break;
				case WORK_PACKAGE: {
					final Enumerator workPackage = data.workPackage;
					selectedId = workPackage != null ? workPackage.getId() : 0;
				}
				break;
				case TRIP_EXPENSE_TYPE: {
					final Enumerator expenseType = data.expenseType;
					selectedId = expenseType != null ? expenseType.getId() : 0;
				}
				break;
				case FOLDER: {
					final Enumerator folder = data.folder;
					selectedId = folder != null ? folder.getId() : 0;
				}
				break;
			}
			// Work packages are listed under their project. A project that has no remote id is
			// resolved through its link, and without a resolvable project the user is told why and
			// no dialog opens.
			if (enumeration == Enumerator.Type.WORK_PACKAGE) {
				Enumerator project = data.project;

				if (project != null && project.getRemoteId() == null) { //project contains only id, resolve link again
					project = itemManager.getLinkedEnumerator(project, data.account);
				}
				if (project == null) {
					if (data.project == null) {
						newMessage().withLevel(LogMessage.Level.WARN)
								.withMessage(R.string.validation_error_missing_project)
								.show();
					} else {
						newMessage().withLevel(LogMessage.Level.WARN)
								.withMessage(R.string.notification_text_project_has_no_work_packages)
								.show();
					}
					return;
				}
				parentId = project.getId();
			}
			// The other current selections restrict which enumerators the dialog lists.
			final Collection<Enumerator> constraints = itemManager.resolveRestrictingEnumerators(data.account, enumeration,
					data.paymentMedium, data.project, data.workPackage, data.expenseType, data.folder);

			showDialog(enumeration, itemViewId, constraints, parentId, view, selectedId);
		}

		@Override
		public void onClear(final View view, final Enumerator enumerator) {
			final FormData data = getFormAdapter().getData();
			// Clearing goes through the full selection path, so constraints and the unit are
			// updated as well.
			selectEnumerator(data, itemViewId, null, true);
		}

		@Override
		public void onScan(final View view) {

			int requestCode = 0;
			// Only the project and work-package spinners support scanning; any other type throws
			// AssertionError.
			switch (enumeration) {
				case PROJECT:
					requestCode = REQUEST_SCAN_PROJECT;
					break;
				case WORK_PACKAGE:
					requestCode = REQUEST_SCAN_WORK_PACKAGE;
					break;
				default:
					throw new AssertionError(enumeration);
			}
			final Intent intent = new Intent(getBaseContext(), BarcodeActivity.class);
			startActivityForResult(intent, requestCode);
		}
	}

	@OnActivityResult(REQUEST_SELECT_CURRENCY)
	public void onCurrencySelected(final int resultStatus, final Intent intent) {
		if (resultStatus == Activity.RESULT_OK) {
			final Currency currency = CurrencyListActivity.getSelection(daoSession, intent);
			// The result is stored as the currency code, the same form used by
			// selectCurrencyEnumerator.
			getFormAdapter().setCurrentValue(R.id.currency_text, Convert.currencyToCode(currency), true);
		}
	}


	protected void showBewirtungActivity(final Bewirtung bewirtung) {
		final Intent intent = BewirtungDetailsActivity
				.createIntent(this, bewirtung);

		startActivityForResult(intent, REQUEST_SELECT_BEWIRTUNG);
	}

	@ProvidesAdapter(forComponent = R.id.attachments)
	public AttachmentsAdapter makeAttachmentsAdapter() {
		// The theme extra from the caller is passed on to the viewers opened from here.
		final int theme = getIntent().getIntExtra(ch.abacus.android.abaclik2.activity.ActivityUtils.EXTRA_THEME, 0);
		final AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this);
		attachmentsAdapter.setActionListener(new AttachmentsAdapter.ActionListener() {
			@Override
			public void onOpen(final Attachment attachment) {
				final File file = itemManager.getAttachmentFile(attachment);
				// PDFs open in the PDF viewer through a content URI, other non-image files go to
				// an external app, and images open in AttachmentViewActivity.
				if (MimeUtils.is(attachment.getMimeType(), MediaType.PDF)) {
					PdfViewActivity.openPdfViewer(ExpenseDetailsActivity.this, null, ExtensibleFileProvider.getUriForFile(ExpenseDetailsActivity.this, "ch.abacus.android.abaclik3.provider.files", file), theme, REQUEST_PDF_VIEWER, 0);
				} else if (!MimeUtils.is(attachment.getMimeType(), MediaType.ANY_IMAGE_TYPE)) {
					FileUtil.displayNative(ExpenseDetailsActivity.this, file, file.getName(), 0);
				} else {
					final Intent intent = AttachmentViewActivity.createIntent(ExpenseDetailsActivity.this, file, theme);
					startActivity(intent);
				}
			}

			@Override
			public void onAddClicked() {
				showAddAttachmentDialog();
			}

			@Override
			public void onAddLongClicked() {
				showAddAttachmentDialog();
			}

			@Override
			public void onDelete(final Attachment attachment) {
				// A read-only item ignores delete requests.
				if (!isEditable()) {
					return;
				}
				try {
					itemManager.delete(attachment);
					attachmentsAdapter.refresh();
					updateUI(getFormAdapter().getData());
				} catch (final Exception e) {
					e.printStackTrace();
					newMessage().withLevel(LogMessage.Level.ERROR)
							.withTitle("Failed to delete document")
							.forThrowable(e)
							.show();
				}
			}
		});
		return attachmentsAdapter;
	}

	protected void showAddAttachmentDialog() {
		(new AddAttachmentDialog(new AddAttachmentDialog.Listener() {
			@Override
			public void chooseFileClicked() {
				addFile();
			}

			@Override
			public void openCameraClicked() {
				takePhoto();
			}
		})).display(this);
	}

	protected void updateEnumeratorSpinner(final int spinnerViewId, final AbaCliKAccount account) {
		// Some components are wrapped in an InputLayout, so the inner view that holds the adapter
		// is unwrapped first.
		View view = getFormAdapter().getComponent(spinnerViewId);
		if (view instanceof InputLayout) {
			view = ((InputLayout) view).getInputView();
		}
		if (view != null) {
			EnumeratorSpinnerAdapter adapter = (EnumeratorSpinnerAdapter) ((ItemView) view).getAdapter();
			if (adapter != null) {
				adapter.setAccount(account);
			}
		}
	}


	protected void takePhoto() {

		// Without the camera permission, the permission is requested and the attempt is retried
		// from onCameraPermissionRequestResult.
		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
					PERMISSION_REQUEST_CAMERA);

			takePhotoOnGrant = true;
			return;
		}
		final File targetFile = itemManager.newAttachmentFile(".jpg");
		final Uri uri = ExtensibleFileProvider.getUriForFile(ExpenseDetailsActivity.this, "ch.abacus.android.abaclik3.provider.files", targetFile);

		try {
			Intent intent = CameraUtils.createSystemCameraAppIntent(ExpenseDetailsActivity.this, uri);

			final Bundle arbitraryData = new Bundle();
			// The target file travels in the result bundle, because the camera app writes to the
			// URI and the result intent does not say where.
			arbitraryData.putSerializable("attachmentFile", targetFile);
			arbitraryData.putParcelable("attachmentFileUri", uri);
			// App lock is suppressed temporarily before leaving for the camera app.
			appLockState.suppressTemporarily();
			startActivityForResultWithUserData(intent, REQUEST_TAKE_ATTACHMENT_PHOTO_WITH_CAMERA_APP, null, arbitraryData);
		} catch (final Exception e) {
			newMessage().withLevel(LogMessage.Level.ERROR)
					.withTitle("Failed to take photo")
					.forThrowable(e)
					.show();
		}
	}

	protected void addFile() {
		try {
			// Limits the file picker to JPEG, PNG, PDF and the listed spreadsheet and
			// word-processor types.
			final Intent intent = IntentUtils.createSelectDocument(new String[]{
					MediaType.JPEG.toString(),
					MediaType.PNG.toString(),
					MediaType.PDF.toString(),
					MediaType.MICROSOFT_EXCEL.toString(),
					MediaType.OOXML_SHEET.toString(),
					MediaType.MICROSOFT_WORD.toString(),
					MediaType.OOXML_DOCUMENT.toString()
			}, getString(R.string.activity_pick_file));

			startActivityForResult(intent, REQUEST_SELECT_ATTACHMENT_FILE);
		} catch (final Exception e) {
			newMessage().withLevel(LogMessage.Level.ERROR)
					.withTitle("Failed to add file")
					.forThrowable(e)
					.show();
		}
	}


	private void showDialog(Enumerator.Type type, int itemViewId, @Nullable Collection<Enumerator> restrictions, @Nullable Long parentId, View view, long selectedId) {
		AbaEnumerators abaEnumerators = new AbaEnumerators(AbaEnumerators.Companion.mapTypeFromLegacy(type));
		// The dialog is scoped to the account from accountId and to the optional parent, which is
		// the project for work packages.
		abaEnumerators.setAccount(dbHelper.getAccountToId(accountId));
		abaEnumerators.setParentId(parentId);

		if(restrictions != null)
			abaEnumerators.setRestrictingEnumerators(new ArrayList<>(restrictions));

		abaEnumerators.showDialog(this, new AbaEnumeratorDialog.EnumeratorListener() {
			@Override
			public void enumeratorSelected(final Enumerator selected) {

				onEnumeratorSelected(selected, itemViewId);
				AbaUtils.INSTANCE.hideKeyboard(ExpenseDetailsActivity.this);
				AbaUtils.INSTANCE.hideKeyboardFromView(view);

				// After selecting a synced, non-currency enumerator, its constraints are fetched
				// again.
				if (selected.getRemoteId() != null && selected.getTypeEnum() != Enumerator.Type.CURRENCY) {
					refreshDataManager.fetchEnumeratorConstraints(ExpenseDetailsActivity.this, selected, null);
				}
			}

			@Override
			public void createAndSelectEnumerator(final Enumerator selectedNew) {

				selectedNew.setAccountId(accountId);
				// Any enumerator created from the dialog is stored as a PROJECT of the account
				// from accountId, then reloaded by its new id and selected.
				selectedNew.setTypeEnum(Enumerator.Type.PROJECT);
				final Long id = daoSession.getEnumeratorDao().insert(selectedNew);
				final Enumerator selectedNewFinal = dbHelper.getEnumeratorToId(id);
				onEnumeratorSelected(selectedNewFinal, itemViewId);
			}

        }, selectedId, false);
    }
}
