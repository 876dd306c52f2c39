/*
 * Inflates or wraps the dialog_account layout and holds typed references to its root LinearLayout
 * and 31 child views, so callers reach widgets through fields instead of repeated lookups. Both
 * inflate overloads lead into bind. bind is the only place an instance is built, because the
 * constructor is private. bind resolves every required id under the given root in a fixed order
 * and fails at the first one that is absent, so a returned binding always has every field set.
 * Instances hold no other state, and the final fields never change after construction.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Implements ViewBinding so code that handles any binding can call getRoot without knowing this
 * concrete type.
 */
public final class DialogAccountBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and reached only through getRoot. bind gets it by
   * casting the view it is given, so that view must itself be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public final view references are non-null once construction finishes, because bind refuses
   * to build a binding while any lookup returns null.
   */
  @NonNull
  public final RecyclerView accountList;

  @NonNull
  public final ImageView addAccount;

  @NonNull
  public final TextView amountView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final RelativeLayout cardNumberContainer;

  @NonNull
  public final TextView cardNumberView;

  @NonNull
  public final Button createExpense;

  @NonNull
  public final TextView currencyView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final LinearLayout deepLinkSummary;

  /**
   * Typed as plain View, so its lookup in bind accepts whatever widget carries the id. It can fail
   * only on absence, never on a type mismatch.
   */
  @NonNull
  public final View deepLinkSummaryAccountView;

  @NonNull
  public final RelativeLayout exchangeRateContainer;

  @NonNull
  public final TextView exchangeRateView;

  @NonNull
  public final RelativeLayout ibanContainer;

  @NonNull
  public final TextView ibanView;

  /**
   * Held as the AndroidX Toolbar class. The view under layout_header_container must be that class
   * or a subclass, otherwise the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Toolbar layoutHeaderContainer;

  @NonNull
  public final TextView selectAccountTextView;

  @NonNull
  public final LinearLayout summaryAccountView;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtCreditorName;

  @NonNull
  public final TextView txtExpTimestampDate;

  @NonNull
  public final TextView txtExpTransactionsAmount;

  @NonNull
  public final TextView txtExpTransactionsCardnumber;

  @NonNull
  public final TextView txtExpTransactionsCurrency;

  @NonNull
  public final TextView txtExpTransactionsExchangeRate;

  @NonNull
  public final TextView txtExpTransactionsIban;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtTitleDeeplink;

  @NonNull
  public final LinearLayout uploadDocumentLayout;

  @NonNull
  public final Button uploadToDeepBox;

  /**
   * Private and reached only from bind, which passes the root and the 31 lookups in the same order
   * as these parameters. Adding a view means adding it here, to the field list and to the return
   * statement in bind.
   */
  private DialogAccountBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView accountList,
      @NonNull ImageView addAccount, @NonNull TextView amountView, @NonNull AppBarLayout appBar,
      @NonNull ImageView backgroundImage, @NonNull RelativeLayout cardNumberContainer,
      @NonNull TextView cardNumberView, @NonNull Button createExpense,
      @NonNull TextView currencyView, @NonNull TextView dateView,
      @NonNull LinearLayout deepLinkSummary, @NonNull View deepLinkSummaryAccountView,
      @NonNull RelativeLayout exchangeRateContainer, @NonNull TextView exchangeRateView,
      @NonNull RelativeLayout ibanContainer, @NonNull TextView ibanView,
      @NonNull Toolbar layoutHeaderContainer, @NonNull TextView selectAccountTextView,
      @NonNull LinearLayout summaryAccountView, @NonNull TextView txtCategory,
      @NonNull TextView txtCreditorName, @NonNull TextView txtExpTimestampDate,
      @NonNull TextView txtExpTransactionsAmount, @NonNull TextView txtExpTransactionsCardnumber,
      @NonNull TextView txtExpTransactionsCurrency,
      @NonNull TextView txtExpTransactionsExchangeRate, @NonNull TextView txtExpTransactionsIban,
      @NonNull TextView txtTitle, @NonNull TextView txtTitleDeeplink,
      @NonNull LinearLayout uploadDocumentLayout, @NonNull Button uploadToDeepBox) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.addAccount = addAccount;
    this.amountView = amountView;
    this.appBar = appBar;
    this.backgroundImage = backgroundImage;
    this.cardNumberContainer = cardNumberContainer;
    this.cardNumberView = cardNumberView;
    this.createExpense = createExpense;
    this.currencyView = currencyView;
    this.dateView = dateView;
    this.deepLinkSummary = deepLinkSummary;
    this.deepLinkSummaryAccountView = deepLinkSummaryAccountView;
    this.exchangeRateContainer = exchangeRateContainer;
    this.exchangeRateView = exchangeRateView;
    this.ibanContainer = ibanContainer;
    this.ibanView = ibanView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.selectAccountTextView = selectAccountTextView;
    this.summaryAccountView = summaryAccountView;
    this.txtCategory = txtCategory;
    this.txtCreditorName = txtCreditorName;
    this.txtExpTimestampDate = txtExpTimestampDate;
    this.txtExpTransactionsAmount = txtExpTransactionsAmount;
    this.txtExpTransactionsCardnumber = txtExpTransactionsCardnumber;
    this.txtExpTransactionsCurrency = txtExpTransactionsCurrency;
    this.txtExpTransactionsExchangeRate = txtExpTransactionsExchangeRate;
    this.txtExpTransactionsIban = txtExpTransactionsIban;
    this.txtTitle = txtTitle;
    this.txtTitleDeeplink = txtTitleDeeplink;
    this.uploadDocumentLayout = uploadDocumentLayout;
    this.uploadToDeepBox = uploadToDeepBox;
  }

  /**
   * Returns the exact view that was passed to bind, so changes made through it appear in the live
   * hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout root gets no layout parameters from a container and
   * stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates dialog_account against parent when one is given and can attach it. Passing
   * attachToParent as true requires a non-null parent, because the attach step calls
   * parent.addView directly.
   */
  @NonNull
  public static DialogAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater so the returned View is the layout's own root rather
    // than parent, which bind needs for its cast. parent is still used to produce matching layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_account, parent, false);
    // Attaching happens after inflation and before binding, so if bind then throws for a missing
    // id, the incomplete view is already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go through findViewById on rootView, which searches rootView itself and all its
   * descendants.
   */
  @NonNull
  public static DialogAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The return sits inside this block, so the code after the block can only be reached through a
    // break and never runs on success.
    missingId: {
      id = R.id.account_list;
      // findViewById is generic, so each typed local implies a cast. A view that exists under this
      // id but is not a RecyclerView throws ClassCastException here instead of the missing-view
      // error.
      RecyclerView accountList = rootView.findViewById(id);
      if (accountList == null) {
        break missingId;
      }

      // Example: if account_list is found but add_account is not, id equals R.id.add_account when
      // the break runs, and the message names add_account. Views checked later are never looked
      // up, so only the first absent id is reported.
      id = R.id.add_account;
      ImageView addAccount = rootView.findViewById(id);
      if (addAccount == null) {
        break missingId;
      }

      id = R.id.amountView;
      TextView amountView = rootView.findViewById(id);
      if (amountView == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.backgroundImage;
      ImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cardNumberContainer;
      RelativeLayout cardNumberContainer = rootView.findViewById(id);
      if (cardNumberContainer == null) {
        break missingId;
      }

      id = R.id.cardNumberView;
      TextView cardNumberView = rootView.findViewById(id);
      if (cardNumberView == null) {
        break missingId;
      }

      id = R.id.createExpense;
      Button createExpense = rootView.findViewById(id);
      if (createExpense == null) {
        break missingId;
      }

      id = R.id.currencyView;
      TextView currencyView = rootView.findViewById(id);
      if (currencyView == null) {
        break missingId;
      }

      id = R.id.dateView;
      TextView dateView = rootView.findViewById(id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.deepLinkSummary;
      LinearLayout deepLinkSummary = rootView.findViewById(id);
      if (deepLinkSummary == null) {
        break missingId;
      }

      id = R.id.deepLinkSummaryAccountView;
      View deepLinkSummaryAccountView = rootView.findViewById(id);
      if (deepLinkSummaryAccountView == null) {
        break missingId;
      }

      id = R.id.exchangeRateContainer;
      RelativeLayout exchangeRateContainer = rootView.findViewById(id);
      if (exchangeRateContainer == null) {
        break missingId;
      }

      id = R.id.exchangeRateView;
      TextView exchangeRateView = rootView.findViewById(id);
      if (exchangeRateView == null) {
        break missingId;
      }

      id = R.id.ibanContainer;
      RelativeLayout ibanContainer = rootView.findViewById(id);
      if (ibanContainer == null) {
        break missingId;
      }

      id = R.id.ibanView;
      TextView ibanView = rootView.findViewById(id);
      if (ibanView == null) {
        break missingId;
      }

      id = R.id.layout_header_container;
      Toolbar layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.selectAccountTextView;
      TextView selectAccountTextView = rootView.findViewById(id);
      if (selectAccountTextView == null) {
        break missingId;
      }

      id = R.id.summaryAccountView;
      LinearLayout summaryAccountView = rootView.findViewById(id);
      if (summaryAccountView == null) {
        break missingId;
      }

      id = R.id.txtCategory;
      TextView txtCategory = rootView.findViewById(id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txt_creditor_name;
      TextView txtCreditorName = rootView.findViewById(id);
      if (txtCreditorName == null) {
        break missingId;
      }

      id = R.id.txt_exp_timestamp_date;
      TextView txtExpTimestampDate = rootView.findViewById(id);
      if (txtExpTimestampDate == null) {
        break missingId;
      }

      id = R.id.txt_exp_transactions_amount;
      TextView txtExpTransactionsAmount = rootView.findViewById(id);
      if (txtExpTransactionsAmount == null) {
        break missingId;
      }

      id = R.id.txt_exp_transactions_cardnumber;
      TextView txtExpTransactionsCardnumber = rootView.findViewById(id);
      if (txtExpTransactionsCardnumber == null) {
        break missingId;
      }

      id = R.id.txt_exp_transactions_currency;
      TextView txtExpTransactionsCurrency = rootView.findViewById(id);
      if (txtExpTransactionsCurrency == null) {
        break missingId;
      }

      id = R.id.txt_exp_transactions_exchange_rate;
      TextView txtExpTransactionsExchangeRate = rootView.findViewById(id);
      if (txtExpTransactionsExchangeRate == null) {
        break missingId;
      }

      id = R.id.txt_exp_transactions_iban;
      TextView txtExpTransactionsIban = rootView.findViewById(id);
      if (txtExpTransactionsIban == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_title_deeplink;
      TextView txtTitleDeeplink = rootView.findViewById(id);
      if (txtTitleDeeplink == null) {
        break missingId;
      }

      id = R.id.uploadDocumentLayout;
      LinearLayout uploadDocumentLayout = rootView.findViewById(id);
      if (uploadDocumentLayout == null) {
        break missingId;
      }

      id = R.id.uploadToDeepBox;
      Button uploadToDeepBox = rootView.findViewById(id);
      if (uploadToDeepBox == null) {
        break missingId;
      }

      // Reached only after all 31 lookups returned non-null. Even then, the cast of rootView
      // throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogAccountBinding((LinearLayout) rootView, accountList, addAccount, amountView,
          appBar, backgroundImage, cardNumberContainer, cardNumberView, createExpense, currencyView,
          dateView, deepLinkSummary, deepLinkSummaryAccountView, exchangeRateContainer,
          exchangeRateView, ibanContainer, ibanView, layoutHeaderContainer, selectAccountTextView,
          summaryAccountView, txtCategory, txtCreditorName, txtExpTimestampDate,
          txtExpTransactionsAmount, txtExpTransactionsCardnumber, txtExpTransactionsCurrency,
          txtExpTransactionsExchangeRate, txtExpTransactionsIban, txtTitle, txtTitleDeeplink,
          uploadDocumentLayout, uploadToDeepBox);
    }
    // Turns the numeric id into its resource name, in the package:type/entry form that
    // Resources.getResourceName returns, so the message names the view instead of giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers of bind and both inflate overloads need no
    // throws clause or catch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
