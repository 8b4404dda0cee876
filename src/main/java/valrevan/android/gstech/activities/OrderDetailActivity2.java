/*
 * Shows one service request to a technician using data passed in the launching intent, and lets
 * the technician either revise a price suggestion or withdraw from the request. onCreate fills the
 * header, price and question list from intent extras and wires up the buttons. Withdrawing runs
 * getCancelOrderReason, then generateDataList to pick reasons, then rejectOrder. The suggestion
 * dialog runs checkValidation and then acceptOrder. The two calls that change the request both end
 * in generateResultList, which finishes the screen with a result when the server returns 1. The
 * messageDialog field is shared by the two dialogs opened from onCreate, and every window here
 * re-applies immersive mode when the system bars reappear.
 */
package valrevan.android.gstech.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.gstech.R;
import valrevan.android.gstech.adapter.CheckBoxAdapter;
import valrevan.android.gstech.adapter.QuestionAnswerAdapter;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.OrderDetail;
import valrevan.android.gstech.classes.QuestionAnswer;
import valrevan.android.gstech.classes.RejectItem;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.TechnicianCandidateRequest;
import valrevan.android.gstech.interfaces.TechnicianRejectItem;
import valrevan.android.gstech.interfaces.TechnicianRejectRequest;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Reads its inputs from the launching intent's extras, among them RequestNo, PriceType, Price,
 * RequestId, TechnicianId, UserId, TabPosition and the serialized orderDetailList. Many reads go
 * through requireNonNull, so launching without extras throws at the first such read in onCreate.
 */
public class OrderDetailActivity2 extends AppCompatActivity {
    /**
     * Question and answer pairs shown in the list. The order detail loop in onCreate fills it
     * once, before the list is handed to QuestionAnswerAdapter.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Each focus and touch listener assigns this from the system service right before using it, so
     * no listener reads it unset.
     */
    InputMethodManager imm;
    /**
     * Holds whichever dialog was opened last from onCreate: the suggestion editor or the call
     * confirmation. Every close, previous, cancel and confirm handler dismisses this field rather
     * than a local dialog, and only while it is still showing.
     */
    private MaterialDialog messageDialog;
    /**
     * Set from the order detail entries in onCreate, with the last entry's value winning. Read
     * when the call dialog is built and again when its confirm button dials.
     */
    private String consumerMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide navigationBar
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_order_detail_2);
        // The system clears immersive flags when the user reveals the bars, so this listener sets
        // them again on every visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (visibility -> OrderDetailActivity2.this.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        SharedPreferences sharedPreferences = getSharedPreferences("DimensionPrefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, which gives a bottom margin of 0 below.
        float heightPixel = sharedPreferences.getFloat("heightPixel", 0);

        LinearLayout ll_btns = findViewById(R.id.ll_btns);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_btns.getLayoutParams();
        // The bottom margin is the stored factor times 320, truncated to an int. For example, a
        // stored 1.5 gives 480 pixels and 0.75 gives 240.
        lp.setMargins(0, 0, 0, (int) (heightPixel * 320f));

        RippleView btnBack = findViewById(R.id.btn_back);
        // The button stays disabled for 3000 ms after a tap, so repeated taps in that window
        // cannot call onBackPressed again.
        btnBack.setOnClickListener(view -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });

        TextView tvRequestNo = findViewById(R.id.tv_request_no);
        // requireNonNull makes a missing RequestNo extra throw during creation instead of showing
        // "null". The same holds for ParishName and DateAndTime below.
        tvRequestNo.setText(String.format("%s : %s",
                getResources().getString(R.string.requestno),
                FormatHelper.toPersianNumber
                        (Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getStringExtra("RequestNo")))));

        ImageView imgAvatarLogo = findViewById(R.id.img_avatar_logo);
        // Loads the avatar URI into the image, passing the same user mipmap for both placeholder
        // arguments.
        GlideToVectorYou
                .init()
                .with(this)
                .setPlaceHolder(R.mipmap.user, R.mipmap.user)
                .load(Uri.parse(OrderDetailActivity2.this.getIntent().getStringExtra("AvatarLogo")), imgAvatarLogo);

        TextView tvParishName = findViewById(R.id.tv_parish_name);
        tvParishName.setText(FormatHelper.toPersianNumber
                (Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getStringExtra("ParishName"))));

        TextView tvDateTime = findViewById(R.id.tv_date_time);
        tvDateTime.setText(FormatHelper.toPersianNumber
                (Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getStringExtra("DateAndTime"))));

        final TextView tvShowDetail = findViewById(R.id.tv_show_detail);
        final ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);
        // Starts collapsed. The click handler toggles the layout and then chooses the label from
        // isExpanded as read after the toggle.
        expandableLayout.collapse();
        tvShowDetail.setOnClickListener(view -> {
            expandableLayout.toggle();
            if (expandableLayout.isExpanded())
                tvShowDetail.setText("+ جزئیات سفارش");
            else
                tvShowDetail.setText("- جزئیات سفارش");
        });

        // These consumer fields and the service type are filled by the order detail loop further
        // down onCreate, not here.
        TextView tvConName = findViewById(R.id.tv_consumer_name);
        TextView tvConFamily = findViewById(R.id.tv_consumer_family);
        TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
        RippleView btnEditSuggestion = findViewById(R.id.btn_edit_suggestion);

        TextView tvPrice = findViewById(R.id.tv_price);
        // getInt returns 0 when PriceType is absent. Zero matches no case below and leaves tvPrice
        // with its layout text.
        int priceType = Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getInt("PriceType");

        // Types 1 and 2 show the same fixed price line. Type 3 shows a suggested price and enables
        // editing it. Type 4 shows a label instead of an amount.
        switch (priceType) {
            case 1:
                // Price is a long extra, passed through FormatHelper.formatAmount and then
                // FormatHelper.toPersianNumber; an absent Price reads as 0.
                tvPrice.setText("هزینه :  " + FormatHelper.toPersianNumber
                        (FormatHelper.formatAmount
                                (Objects.requireNonNull
                                        (OrderDetailActivity2.this.getIntent().getExtras()).getLong("Price"))) + "  تومان");
                break;
            case 2:
                tvPrice.setText("هزینه :  " + FormatHelper.toPersianNumber
                        (FormatHelper.formatAmount
                                (Objects.requireNonNull
                                        (OrderDetailActivity2.this.getIntent().getExtras()).getLong("Price"))) + "  تومان");
                break;
            case 3: {
                tvPrice.setText(String.format
                        ("هزینه پیشنهادی: %s تومان", FormatHelper.toPersianNumber
                                (FormatHelper.formatAmount(Objects.requireNonNull
                                        (OrderDetailActivity2.this.getIntent().getExtras()).getLong("Price")))));
                // Only this price type exposes the edit button. Each tap rebuilds the whole dialog
                // and its listeners from scratch.
                btnEditSuggestion.setVisibility(View.VISIBLE);
                btnEditSuggestion.setOnClickListener(view -> {
                    btnEditSuggestion.setEnabled(false);
                    new Handler().postDelayed(() -> btnEditSuggestion.setEnabled(true), 3000);

                    View dialogView = OrderDetailActivity2.this.getLayoutInflater().inflate(R.layout.accept_suggestion_order_dialog, null);
                    TextView tvTitle = dialogView.findViewById(R.id.tv_title);
                    TextInputLayout lSuggestedCost = dialogView.findViewById(R.id.l_suggested_cost);
                    final TextView tvSuggestedCost = dialogView.findViewById(R.id.tv_suggested_cost);
                    tvTitle.setText("جهت ترغیب مشتری برای سپردن این سفارش به شما، میتوانید پیام کوتاهی برای ایشان بنویسید");
                    final TextInputEditText inputComment = dialogView.findViewById(R.id.input_comment);
                    // Prefills the field with the technician's earlier comment. The two-argument
                    // getString returns "" when the key is absent, so requireNonNull only fails if
                    // the key holds an explicit null.
                    inputComment.setText(FormatHelper.toPersianNumber
                            (Objects.requireNonNull
                                    (OrderDetailActivity2.this.getIntent().getExtras().getString("TechnicianComment", ""))));

                    // Returning false lets the field still handle the touch once it has been made
                    // focusable, so the same tap focuses it and places the cursor.
                    inputComment.setOnTouchListener((v, event) -> {
                        v.setFocusable(true);
                        v.setFocusableInTouchMode(true);
                        return false;
                    });
                    inputComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, final int before, int count) {
                            // Each of the ten ASCII digits found in the text triggers a rewrite of
                            // the whole field through FormatHelper.toPersianNumber. The cursor is
                            // then moved to the end, because setText on an EditText otherwise
                            // leaves it at the start.
                            String[] numbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                            for (String item : numbers) {
                                if (s.toString().contains(item + "")) {
                                    inputComment.setText(FormatHelper.toPersianNumber
                                            (Objects.requireNonNull(inputComment.getText()).toString()));
                                    inputComment.setSelection(Objects.requireNonNull(inputComment.getText()).length());
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // Gaining focus shows the keyboard and resets the cost box to its normal
                    // shape. Losing focus hides the keyboard.
                    inputComment.setOnFocusChangeListener((v, hasFocus) -> {
                        imm = (InputMethodManager) OrderDetailActivity2.this.getSystemService(INPUT_METHOD_SERVICE);
                        if (hasFocus) {
                            inputComment.requestFocus();
                            imm.showSoftInput(inputComment, 0);
                            lSuggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
                        }
                        if (!hasFocus) {
                            inputComment.clearFocus();
                            imm.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                        }
                    });

                    tvSuggestedCost.setText("هزینه پیشنهادی :");
                    final TextInputEditText inputAmount = dialogView.findViewById(R.id.input_amount);
                    // This prefill runs before the amount watcher below is attached, so it is not
                    // reformatted by that watcher.
                    inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(OrderDetailActivity2.this.getIntent().getExtras().getLong("Price"))));
                    // Touching the amount field makes it focusable, opens the keyboard and draws
                    // the cost box with the blue shape. Returning false lets the field process the
                    // touch itself.
                    inputAmount.setOnTouchListener((v, event) -> {
                        v.setFocusable(true);
                        v.setFocusableInTouchMode(true);
                        imm = (InputMethodManager) OrderDetailActivity2.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(inputAmount, 0);
                        lSuggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));

                        return false;
                    });
                    // A touch anywhere in the cost box moves focus to the amount field. Returning
                    // true consumes the touch so the layout does not handle it further.
                    lSuggestedCost.setOnTouchListener((v, event) -> {
                        inputAmount.setFocusable(true);
                        inputAmount.setFocusableInTouchMode(true);
                        inputAmount.requestFocus();
                        imm = (InputMethodManager) OrderDetailActivity2.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(inputAmount, 0);
                        lSuggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));

                        return true;
                    });
                    // A one-element array because the anonymous watcher can only capture
                    // effectively final locals. The array reference stays final while its element
                    // flips.
                    final boolean[] amountChanged = {false};
                    inputAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Skip the change made by setText below
                            if (amountChanged[0]) {
                                amountChanged[0] = false;
                                return;
                            }
                            // Set before setText because setText calls onTextChanged again
                            // synchronously. That nested call sees true, resets the flag and
                            // returns, so each user edit is reformatted once.
                            amountChanged[0] = true;

                            inputAmount.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                            String s = charSequence.toString();
                            // Clearing the field makes it show zero instead of blank. That setText
                            // also passes through the flag above.
                            if (s.length() > 0) {
                                String temp = s.replace(",", "");
                                temp = temp.replace("\u066c", "");
                                // Long.parseLong accepts any Unicode decimal digit, so Persian
                                // digits already shown in the field parse directly. For example,
                                // "۱۲,۵۰۰" becomes "۱۲۵۰۰" after stripping, which parses to 12500.
                                // Digits past the eighteenth are dropped, so the value stays below
                                // Long.MAX_VALUE. The field's number input type lets no other
                                // character in.
                                long amount = Long.parseLong(temp.length() > 18 ? temp.substring(0, 18) : temp);
                                String formatedAmount = FormatHelper.formatAmount(amount);
                                inputAmount.setText(FormatHelper.toPersianNumber(formatedAmount));
                            } else {
                                inputAmount.setText(FormatHelper.toPersianNumber("0"));
                            }
                            // The cursor goes to the end after every reformat, since inserted
                            // grouping separators shift positions and setText would otherwise move
                            // it.
                            inputAmount.setSelection(Objects.requireNonNull(inputAmount.getText()).toString().length());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    // A touch outside the fields strips focus and focusability from both, hides
                    // the keyboard, restores immersive flags on the dialog view and resets the
                    // cost box shape. The field touch listeners above make a field focusable again
                    // on its next tap.
                    dialogView.findViewById(R.id.view_container).setOnTouchListener((v, event) -> {
                        inputComment.clearFocus();
                        inputComment.setFocusable(false);
                        inputComment.setFocusableInTouchMode(false);
                        inputAmount.clearFocus();
                        inputAmount.setFocusable(false);
                        inputAmount.setFocusableInTouchMode(false);
                        dialogView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        imm = (InputMethodManager) OrderDetailActivity2.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        lSuggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));

                        return true;
                    });

                    // PriceType is read again here; inside this case it is 3, so the cost row is
                    // shown.
                    if (Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getInt("PriceType") == 3) {
                        lSuggestedCost.setVisibility(View.VISIBLE);
                        tvSuggestedCost.setVisibility(View.VISIBLE);
                    } else {
                        lSuggestedCost.setVisibility(View.GONE);
                        tvSuggestedCost.setVisibility(View.GONE);
                    }

                    RippleView btnClose = dialogView.findViewById(R.id.btn_close);
                    // Close and previous both only dismiss the current messageDialog and send
                    // nothing.
                    btnClose.setOnClickListener(view1 -> {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    });

                    RippleView btnPrevious = dialogView.findViewById(R.id.btn_previous);
                    btnPrevious.setOnClickListener(view2 -> {
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                    });

                    RippleView btnConfirm = dialogView.findViewById(R.id.btn_confirm);
                    // Confirm is disabled for 3000 ms after a tap. Validation runs on the
                    // displayed amount text. Only a valid amount with a network connection reaches
                    // acceptOrder, which receives the trimmed comment and the amount after
                    // FormatHelper.toEnglishNumber.
                    btnConfirm.setOnClickListener(view3 -> {
                        btnConfirm.setEnabled(false);
                        new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                        if (checkValidation(Objects.requireNonNull
                                        (OrderDetailActivity2.this.getIntent().getExtras()).getInt("PriceType"),
                                Objects.requireNonNull(inputAmount.getText()).toString().trim())) {
                            if (isInternetOn(OrderDetailActivity2.this.getApplicationContext())) {

                                acceptOrder(Objects.requireNonNull(inputComment.getText()).toString().trim(),
                                        FormatHelper.toEnglishNumber
                                                (Objects.requireNonNull(inputAmount.getText()).toString().trim()));
                            } else {
                                ChocoBar.builder().setActivity(OrderDetailActivity2.this)
                                        .setActionText(getResources().getString(R.string.no_internet))
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        }
                    });

                    // customView with false keeps MaterialDialog from wrapping the view in its own
                    // scroll view. The new dialog replaces messageDialog, so the handlers above
                    // dismiss this one.
                    messageDialog = new MaterialDialog.Builder(OrderDetailActivity2.this).customView(dialogView, false).build();

                    // A transparent window background lets the inflated layout's own shape act as
                    // the visible frame.
                    Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The dialog window has its own decor view, so its visibility changes are
                    // caught here, but the flags are applied to the activity's decor view.
                    messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                            (visibility -> OrderDetailActivity2.this.getWindow().getDecorView()
                                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                    messageDialog.getWindow().setSoftInputMode(128);

                    new ShowImmersiveDialog(messageDialog, OrderDetailActivity2.this);
                    messageDialog.show();
                });
                break;
            }
            case 4:
                tvPrice.setText("هزینه : توافقی");
                break;
        }

        TextView tvCallWithConsumer = findViewById(R.id.tv_call_with_consumer);
        // getBoolean returns false when ShowPhoneNo is absent, which hides the call button.
        boolean showPhoneNo = Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getBoolean("ShowPhoneNo");

        if (showPhoneNo) {
            tvCallWithConsumer.setVisibility(View.VISIBLE);
            // Opens a confirmation dialog showing the consumer's number. consumerMobile is read at
            // tap time, after the order detail loop later in onCreate has already set it.
            tvCallWithConsumer.setOnClickListener(view -> {
                tvCallWithConsumer.setEnabled(false);
                new Handler().postDelayed(() -> tvCallWithConsumer.setEnabled(true), 3000);

                View dialogView = OrderDetailActivity2.this.getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                TextView tvHeaderText = dialogView.findViewById(R.id.tv_header_text);
                tvHeaderText.setText(getResources().getString(R.string.call));
                RippleView btnClose = dialogView.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(view2 -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                TextView tvTitleDesc = dialogView.findViewById(R.id.tv_title);
                tvTitleDesc.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));
                tvTitleDesc.setText(FormatHelper.toPersianNumber
                        (String.format("تماس با شماره %s مورد تأیید می باشد؟", consumerMobile)));

                RippleView btnConfirm = dialogView.findViewById(R.id.btn_confirm);
                btnConfirm.setOnClickListener(view1 -> {
                    btnConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user, so no call permission is involved.
                    Uri uri = Uri.parse("tel:" + consumerMobile);
                    Intent goToDial = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(goToDial);
                });

                RippleView btnCancel = dialogView.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(view3 -> {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                });

                messageDialog = new MaterialDialog.Builder(OrderDetailActivity2.this).customView(dialogView, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                        (visibility -> OrderDetailActivity2.this.getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

                new ShowImmersiveDialog(messageDialog, OrderDetailActivity2.this);
                messageDialog.show();
            });
        } else {
            tvCallWithConsumer.setVisibility(View.GONE);
        }

        LinearLayout llTechnicianComment = findViewById(R.id.ll_technician_comment);
        TextView tvTechnicianComment = findViewById(R.id.tv_technician_comment);

        // The cast is unchecked, and a missing orderDetailList throws through requireNonNull. Each
        // entry overwrites the service type, mobile and name fields, so the last entry decides
        // them. Each entry also adds a question and answer pair unless its title is one of the two
        // excluded below.
        for (OrderDetail item : Objects.requireNonNull((ArrayList<OrderDetail>) Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getSerializable("orderDetailList"))) {
            tvRootServiceType.setText(String.format("%s", item.getRootServiceType()));
            consumerMobile = item.getConsumerMobile();
            tvConName.setText(item.getConsumerName());
            tvConFamily.setText(item.getConsumerFamily());
            // These two titles are kept out of the list. The comparison is exact, so a title with
            // any extra spacing is still added.
            if (!item.getQuestionTitle().equals("آدرس") && !item.getQuestionTitle().equals("زمان مراجعه")) {
                questionAnswerList.add(new QuestionAnswer(item.getQuestionTitle(), item.getAnswer()));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        // The adapter receives the list filled above. The list is not changed afterwards, so no
        // notify call follows.
        QuestionAnswerAdapter mAdapter = new QuestionAnswerAdapter(questionAnswerList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        RippleView btnRejectOrder = findViewById(R.id.btn_reject_order);
        // Withdrawing starts by fetching the possible reasons from the server. Without a network
        // it shows a red bar and stops there.
        btnRejectOrder.setOnClickListener(view -> {
            if (isInternetOn(OrderDetailActivity2.this.getApplicationContext())) {
                getCancelOrderReason();
            } else {
                ChocoBar.builder().setActivity(OrderDetailActivity2.this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
            }
        });

        // A comment of "-" hides the section. A missing extra returns null, which is not "-", so
        // the section shows but keeps its layout text.
        if (!Objects.equals(OrderDetailActivity2.this.getIntent().getStringExtra("TechnicianComment"), "-")) {
            llTechnicianComment.setVisibility(View.VISIBLE);
            if (OrderDetailActivity2.this.getIntent().getStringExtra("TechnicianComment") != null)
                tvTechnicianComment.setText(FormatHelper.toPersianNumber
                        (Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getStringExtra("TechnicianComment"))));
        } else {
            llTechnicianComment.setVisibility(View.GONE);
        }

        // Making the scroll view focusable in touch mode with FOCUS_BEFORE_DESCENDANTS lets it
        // take focus before any of its children.
        ScrollView sv = findViewById(R.id.sv);
        sv.setFocusableInTouchMode(true);
        sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Returns whether the active network is connected. A null active network gives false. Any
     * exception is printed, shown as a red bar, and also gives false.
     */
    private boolean isInternetOn(Context ctx) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isConnected;
    }

    private void getCancelOrderReason() {
        // A new progress dialog is built for each request and dismissed in whichever callback
        // runs.
        Dialog progressDialog = new Dialog(OrderDetailActivity2.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> OrderDetailActivity2.this.getWindow()
                        .getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        new ShowImmersiveDialog(progressDialog, OrderDetailActivity2.this);
        progressDialog.show();

        TechnicianRejectItem technicianRejectItem =
                RetrofitClientInstance.getRetrofitInstance().create(TechnicianRejectItem.class);
        // The same three fixed strings close the argument list of every request in this class.
        Call<List<RejectItem>> call = technicianRejectItem.sendParameters("YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");
        // On Android, Retrofit's enqueue runs the request off the main thread and delivers both
        // callbacks on the main thread, so they can touch dialogs directly.
        call.enqueue(new Callback<List<RejectItem>>() {
            @Override
            public void onResponse(@NonNull Call<List<RejectItem>> call, @NonNull Response<List<RejectItem>> response) {
                // Dismissed before the body is inspected, so the spinner closes on every response,
                // including error codes where body() is null.
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateDataList(response.body());
                } else {
                    ChocoBar.builder().setActivity(OrderDetailActivity2.this)
                            .setActionText(getResources()
                                    .getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<RejectItem>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetailActivity2.this, getResources().
                        getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a checklist dialog from the returned reasons. An empty list opens nothing, so the
     * withdraw tap ends silently.
     */
    private void generateDataList(List<RejectItem> rejectItemList) {
        if (rejectItemList.size() > 0) {
            // Titles and ids go into parallel lists, so index i of each describes the same reason.
            // CheckBoxAdapter receives both lists.
            List<String> items = new ArrayList<>();
            List<Integer> itemsID = new ArrayList<>();

            for (RejectItem item : rejectItemList) {
                items.add(item.getTitle());
                itemsID.add(item.getId());
            }

            View dialogView = OrderDetailActivity2.this.getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            MaterialDialog dialog = new MaterialDialog.Builder(OrderDetailActivity2.this).customView(dialogView, false).build();
            TextView tvTitleDesc = dialogView.findViewById(R.id.tv_title);
            tvTitleDesc.setText(getResources().getString(R.string.reject_item_desc));
            RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(OrderDetailActivity2.this);
            CheckBoxAdapter mAdapter = new CheckBoxAdapter(items, itemsID, OrderDetailActivity2.this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(OrderDetailActivity2.this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            RippleView btnConfirm = dialogView.findViewById(R.id.btn_confirm);
            TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
            tvConfirm.setText("پس گرفتن درخواست");
            // A null selection from the adapter is treated as nothing chosen. Otherwise the
            // selection is copied into selectedRejectItemId and joined with commas; for example,
            // ids 3 and 7 give "3,7", which becomes the reasons argument of rejectOrder.
            btnConfirm.setOnClickListener(view -> {
                if (mAdapter.getSelectedArray() == null) {
                    Toast.makeText(OrderDetailActivity2.this, "حداقل یک گزینه می بایست انتخاب شده باشد", Toast.LENGTH_SHORT).show();
                } else {
                    selectedRejectItemId = new ArrayList<>(mAdapter.getSelectedArray());
                    // Dismissed before the network check, so without a connection the checklist is
                    // already gone and the reasons must be picked again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (isInternetOn(OrderDetailActivity2.this.getApplicationContext())) {
                        dialog.dismiss();
                        rejectOrder(TextUtils.join(",", selectedRejectItemId));
                    } else {
                        ChocoBar.builder().setActivity(OrderDetailActivity2.this)
                                .setActionText(getResources().getString(R.string.no_internet))
                                .setDuration(3000)
                                .red()
                                .show();
                    }
                }
            });
            RippleView btnPrevious = dialogView.findViewById(R.id.btn_previous);
            btnPrevious.setOnClickListener(view2 -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            RippleView btnClose = dialogView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(view2 -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            // Gets the same transparent background and immersive handling as the other dialogs in
            // this class.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                    (visibility -> OrderDetailActivity2.this.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            new ShowImmersiveDialog(dialog, OrderDetailActivity2.this);
            dialog.show();
        }
    }

    /**
     * The last confirmed selection of reason ids. Only the checklist confirm handler writes it,
     * and it is read right away to build the joined string.
     */
    private List<Integer> selectedRejectItemId;

    /**
     * Sends the withdrawal for RequestId, by TechnicianId and UserId, with the joined reason ids
     * while a progress dialog shows. A body goes to generateResultList with status 2, which
     * finishes with RESULT_CANCELED when the server returns 1.
     */
    private void rejectOrder(String rejectOrderReasons) {
        Dialog progressDialog = new Dialog(OrderDetailActivity2.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> OrderDetailActivity2.this.getWindow()
                        .getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        new ShowImmersiveDialog(progressDialog, OrderDetailActivity2.this);
        progressDialog.show();

        TechnicianRejectRequest technicianRejectRequest =
                RetrofitClientInstance.getRetrofitInstance().create(TechnicianRejectRequest.class);
        // getLong and getInt return 0 for absent keys, so a missing RequestId, TechnicianId or
        // UserId is sent as 0 instead of failing here.
        Call<List<Result>> call = technicianRejectRequest.sendParameters(
                Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getLong("RequestId"),
                Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getInt("TechnicianId"),
                rejectOrderReasons,
                Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getInt("UserId"),
                "YOUR_API_USERNAME",
                "YOUR_API_PASSWORD",
                "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateResultList(response.body(),
                            "پس گرفتن درخواست با موفقیت انجام شد",
                            2, "لغو شده - توسط سرویسکار");
                } else {
                    ChocoBar.builder().setActivity(OrderDetailActivity2.this)
                            .setActionText(getResources()
                                    .getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetailActivity2.this, getResources().
                        getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only price type 3 is checked; any other type returns true. The amount must be at least four
     * characters long, separators included, and must not parse to 0. For example, "۹۰۰" fails on
     * length and "۱,۰۰۰" passes.
     */
    private boolean checkValidation(int priceType, String suggestedCost) {
        if (priceType == 3) {
            if (suggestedCost.length() < 4 ||
                    Long.parseLong(suggestedCost.replace(",", "").replace("\u066c", "")) == 0) {
                Toast.makeText(this, "مبلغ را بدرستی وارد نمایید", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the technician's comment and cost for the request, with an empty cost replaced by "0"
     * first. A body goes to generateResultList with status 3, which finishes with RESULT_OK when
     * the server returns 1.
     */
    private void acceptOrder(String comment, String cost) {
        if (cost.length() == 0) {
            cost = "0";
        }
        Dialog progressDialog = new Dialog(OrderDetailActivity2.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> OrderDetailActivity2.this.getWindow()
                        .getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        new ShowImmersiveDialog(progressDialog, OrderDetailActivity2.this);
        progressDialog.show();

        TechnicianCandidateRequest technicianCandidateRequest =
                RetrofitClientInstance.getRetrofitInstance().create(TechnicianCandidateRequest.class);
        // Both comma and U+066C separators are stripped before Long.parseLong. For example,
        // "12,500" becomes 12500.
        Call<List<Result>> call = technicianCandidateRequest.sendParameters
                (Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getLong("RequestId"),
                        Objects.requireNonNull(OrderDetailActivity2.this.getIntent().getExtras()).getInt("TechnicianId"),
                        comment,
                        Long.parseLong(cost.replace(",", "").replace("\u066c", "")),
                        "YOUR_API_USERNAME",
                        "YOUR_API_PASSWORD",
                        "MainConStr");

        call.enqueue(new Callback<List<Result>>() {
            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    generateResultList(response.body(),
                            "پیشنهاد شما با موفقیت ویرایش شد",
                            3, "پیشنهاد رسیده");
                } else {
                    ChocoBar.builder().setActivity(OrderDetailActivity2.this)
                            .setActionText(getResources()
                                    .getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetailActivity2.this, getResources().
                        getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the last Result's return value counts, since the loop overwrites resultNo on each pass.
     * An empty list does nothing at all.
     */
    private void generateResultList(List<Result> resultList, String message, final int statusId, final String statusTitle) {
        if (resultList.size() > 0) {
            long resultNo = 0;
            for (Result res : resultList) {
                resultNo = res.getReturnValue();
            }
            // A value of 1 shows the message and schedules finishing. Any other value keeps the
            // screen open and shows a red bar with the number appended; for example, a return of 5
            // shows the error_number text followed by 5.
            if (resultNo == 1) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                // Finishing is delayed 1000 ms, so the toast is visible before the screen closes.
                // A status other than 2 or 3 only shows the toast.
                if (statusId == 3) {
                    new Handler().postDelayed(() -> {
                        // getIntent() is reused as the result, so the caller gets every original
                        // extra plus StatusId, StatusTitle and TabPosition; TabPosition is copied
                        // back from that same intent.
                        Intent intentBack = OrderDetailActivity2.this.getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("StatusId", statusId);
                        bundle.putString("StatusTitle", statusTitle);
                        bundle.putInt("TabPosition",
                                Objects.requireNonNull(intentBack.getExtras()).getInt("TabPosition"));
                        intentBack.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intentBack);
                        finish();
                    }, 1000);
                } else if (statusId == 2) {
                    new Handler().postDelayed(() -> {
                        // The withdrawal reports RESULT_CANCELED with the unchanged launching
                        // intent, so the caller sees no added status extras.
                        setResult(Activity.RESULT_CANCELED, OrderDetailActivity2.this.getIntent());
                        finish();
                    }, 1000);
                }
            } else {
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.error_number) + resultNo)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }
}
