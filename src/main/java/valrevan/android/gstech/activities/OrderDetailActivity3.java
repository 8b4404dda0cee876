/*
 * Shows one service order to a technician and runs the status-specific action for it: start work
 * (status 4), rate the customer and view the invoice (5 and 6), read-only views (7 and 8), or
 * invoicing (9). onCreate reads every order field from the launching intent's extras and builds
 * the question list from the serialized orderDetailList. Each action posts one Retrofit call
 * behind a progress dialog, and its response handler checks the last row's return value. On
 * success the activity puts a new StatusId, StatusTitle and the original TabPosition into its own
 * intent, returns it with setResult and finishes one second later. The invoice bottom sheet, its
 * dimming background view and the rating bar exist only for statuses 5 and 6.
 */
package valrevan.android.gstech.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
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
import valrevan.android.gstech.classes.CancelItem;
import valrevan.android.gstech.classes.ConsumerFactor;
import valrevan.android.gstech.classes.FormatHelper;
import valrevan.android.gstech.classes.OrderDetail;
import valrevan.android.gstech.classes.QuestionAnswer;
import valrevan.android.gstech.classes.Result;
import valrevan.android.gstech.classes.ShowImmersiveDialog;
import valrevan.android.gstech.interfaces.ConsumerFactorView;
import valrevan.android.gstech.interfaces.RequestHCInsert;
import valrevan.android.gstech.interfaces.TechnicianCancelItem;
import valrevan.android.gstech.interfaces.TechnicianCancelRequest;
import valrevan.android.gstech.interfaces.UpGetStartedRequest;
import valrevan.android.gstech.webservice.RetrofitClientInstance;

/**
 * Needs intent extras for RequestNo, ParishName, DateAndTime, StatusId and orderDetailList,
 * because onCreate passes them through Objects.requireNonNull and throws NullPointerException when
 * they are absent. RequestId, TechnicianId, UserId and TabPosition are also read, by the network
 * calls and the result paths.
 */
public class OrderDetailActivity3 extends AppCompatActivity {

    /**
     * The single slot shared by the call dialog and the start-work dialog. Every open replaces it,
     * so the close and cancel handlers and generateHappyCallDataList always dismiss whichever of
     * the two was built last.
     */
    private MaterialDialog messageDialog;
    /**
     * Set only in the status 5 and 6 branches of onCreate. The bottom sheet can only be opened
     * from those branches, so onBackPressed and the sheet callbacks never see it unset.
     */
    private View mViewBg;
    /**
     * Filled in onCreate before QuestionAnswerAdapter is created. The adapter receives this same
     * list, and nothing adds to it later.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    InputMethodManager imm;
    /**
     * Holds a copy of the cancel reasons chosen in the reason dialog. The copy is joined into a
     * comma-separated string for rejectOrder.
     */
    private List<Integer> selectedRejectItemId;
    /**
     * Request code for InvoicingActivity.
     */
    private static final int EXPORTATION_FACTOR = 6;
    private TextView tvAboutCustomer;
    /**
     * Looked up only when the status is 5 or 6. generateHappyCallDataList reads the rating again
     * after the server accepts it, so the score returned to the caller matches the score that was
     * sent.
     */
    private RatingBar rbScore;
    /**
     * Starts hidden. generateConsumerFactorList expands it, and the back key, the background tap
     * or a swipe hides it again.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Overwritten by each row of orderDetailList, so the last row's mobile number is the one
     * dialled.
     */
    private String consumerMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode. The listener below sets the same
        // flags again whenever the system changes UI visibility, for example after the keyboard or
        // a dialog shows the bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_order_detail_3);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        final LinearLayout llBtns = findViewById(R.id.ll_btns);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llBtns.getLayoutParams();

        // Turns a float stored in DimensionPrefs into a bottom margin for the button row by
        // multiplying it by 300 and truncating to int. When the preference is missing the default
        // 0 gives no margin.
        int height = (int) (getSharedPreferences("DimensionPrefs", MODE_PRIVATE).getFloat("heightPixel", 0) * 300);
        lp.setMargins(0, 0, 0, height);

        RippleView btnBack = findViewById(R.id.btn_back);
        // Debounce pattern used across this class: the control is disabled and re-enabled 3000 ms
        // later by a Handler, so a double tap cannot fire the action twice.
        btnBack.setOnClickListener(v -> {
            btnBack.setEnabled(false);
            new Handler().postDelayed(() -> btnBack.setEnabled(true), 3000);
            onBackPressed();
        });


        TextView tvRequestNo = findViewById(R.id.tv_request_no);
        // FormatHelper.toPersianNumber converts the digits for display. requireNonNull makes a
        // missing RequestNo extra fail at creation instead of later.
        tvRequestNo.setText(getResources().getString(R.string.requestno) + "  " + FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("RequestNo"))));


        ImageView imgAvatarLogo = findViewById(R.id.img_avatar_logo);
        // A null AvatarLogo extra would make Uri.parse throw, so callers must always supply it.
        // The user mipmap is both the placeholder and the error image.
        GlideToVectorYou.init().with(this).setPlaceHolder(R.mipmap.user, R.mipmap.user).load(Uri.parse(getIntent().getStringExtra("AvatarLogo")), imgAvatarLogo);


        ImageView imgLocation = findViewById(R.id.img_location);
        imgLocation.setOnClickListener(v -> {
            Intent intent = new Intent(OrderDetailActivity3.this, MapsActivity.class);
            // Passes through the customer's UserId and coordinates. getDouble returns 0.0 when a
            // coordinate extra is missing.
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getInt("UserId"));
            intent.putExtra("Latitude", getIntent().getExtras().getDouble("Latitude"));
            intent.putExtra("Longitude", getIntent().getExtras().getDouble("Longitude"));
            startActivity(intent);
        });


        TextView tvParishName = findViewById(R.id.tv_parish_name);
        tvParishName.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ParishName"))));


        TextView tvDateTime = findViewById(R.id.tv_date_time);
        tvDateTime.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("DateAndTime"))));


        TextView tvAddress = findViewById(R.id.tv_address);
        // A missing personalAddress still shows the address label, followed by the literal text
        // NULL.
        if (getIntent().getStringExtra("personalAddress") != null)
            tvAddress.setText(getResources().getString(R.string.address) + " : " + FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("personalAddress"))));
        else
            tvAddress.setText(getResources().getString(R.string.address) + " : " + "NULL");


        TextView tvConsumerName = findViewById(R.id.tv_consumer_name);
        TextView tvConsumerFamily = findViewById(R.id.tv_consumer_family);


        TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);


        final TextView tvPrice = findViewById(R.id.tv_price);
        // Chooses the price text by status. For 4 and 9 the PriceType decides the text: 1 or 2
        // shows a cost, 3 shows the technician's proposed price, 4 shows a fixed negotiable label,
        // and any other value leaves the layout text unchanged. Statuses 5 and 6 always show the
        // cost, and other statuses leave tvPrice as it is.
        switch (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId")) {
            case 4:
            case 9:
                if (Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType") == 1 || Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType") == 2)
                    tvPrice.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("Price")))));
                else if (Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType") == 3)
                    tvPrice.setText(String.format("قیمت پیشنهادی شما : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("Price")))));
                else if (Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType") == 4)
                    tvPrice.setText("هزینه : توافقی");
                break;

            // Falls through into default, which only breaks, so 5 and 6 share the cost label.
            case 5:
            case 6:
                tvPrice.setText(String.format("هزینه : %s تومان", FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("Price")))));
            default:
                break;
        }


        final LinearLayout llTechnicianComment = findViewById(R.id.ll_technician_comment);
        final TextView tvTechnicianComment = findViewById(R.id.tv_technician_comment);
        // A dash hides the comment block. A null comment still shows the block, because
        // Objects.equals(null, "-") is false, but its text is left unset.
        if (!Objects.equals(getIntent().getStringExtra("TechnicianComment"), "-")) {
            llTechnicianComment.setVisibility(View.VISIBLE);
            if (getIntent().getStringExtra("TechnicianComment") != null) {
                tvTechnicianComment.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("TechnicianComment"))));
            }
        } else {
            llTechnicianComment.setVisibility(View.GONE);
        }

        // Each row is one question and answer of the order. The header fields are written on every
        // pass, so the last row's service type and consumer name end up shown.
        ArrayList<OrderDetail> orderDetailList = (ArrayList<OrderDetail>) Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderDetailList");
        for (final OrderDetail orderDetail : Objects.requireNonNull(orderDetailList)) {
            tvRootServiceType.setText(String.format("%s", orderDetail.getRootServiceType()));
            consumerMobile = orderDetail.getConsumerMobile();
            tvConsumerName.setText(orderDetail.getConsumerName());
            tvConsumerFamily.setText(orderDetail.getConsumerFamily());
            // Rows with either of the two excluded titles are left out of the question list.
            // Comparing through getQuestionTitle() throws if a row's title is null.
            if (!orderDetail.getQuestionTitle().equals("آدرس") && !orderDetail.getQuestionTitle().equals("زمان مراجعه")) {
                QuestionAnswer questionAnswer = new QuestionAnswer(orderDetail.getQuestionTitle(), orderDetail.getAnswer());
                questionAnswerList.add(questionAnswer);
            }
        }


        final LinearLayout llScore = findViewById(R.id.ll_score);
        final RippleView rvFactorView = findViewById(R.id.rv_factor_view);


        tvAboutCustomer = findViewById(R.id.tv_about_customer);
        final RelativeLayout rlBody = findViewById(R.id.rl_body);
        final RelativeLayout rlBody2 = findViewById(R.id.rl_body2);
        final LinearLayout llAddress = findViewById(R.id.ll_address);
        final RippleView btnRejectOrder = findViewById(R.id.btn_reject_order);
        // Checks connectivity first, then loads the cancel reasons. On success the chain continues
        // into generateDataList and then rejectOrder.
        btnRejectOrder.setOnClickListener(v -> {
            if (isInternetOn(getApplicationContext()))
                getCancelOrderReason();
            else
                ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
        });


        final TextView tvBtnConfirm = findViewById(R.id.tv_btn_confirm);

        RippleView btnConfirmMain = findViewById(R.id.btn_confirm_main);


        final RelativeLayout rlBottomSheet = findViewById(R.id.bottom_sheet);
        // Hidden until an invoice is loaded. With skipCollapsed the sheet goes straight from
        // expanded to hidden.
        bottomSheetBehavior = BottomSheetBehavior.from(rlBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // اجازه بسته شدن تا حالت بسته و مخفی شدن فراهم مگردد
        // در صورتی که مقدار غلط باشد فقط حالت بسته و جمع شدگی را خواهیم داشت
        bottomSheetBehavior.setSkipCollapsed(true);

        TextView tvCallWithConsumer = findViewById(R.id.tv_call_with_consumer);
        tvCallWithConsumer.setVisibility(View.VISIBLE);

        // Builds a fresh confirmation dialog on each tap. Confirming opens the dialer with
        // consumerMobile, which is read at tap time, after onCreate has filled it.
        tvCallWithConsumer.setOnClickListener(view -> {
            tvCallWithConsumer.setEnabled(false);
            new Handler().postDelayed(() -> tvCallWithConsumer.setEnabled(true), 3000);

            View callDialog = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

            TextView tvHeaderTextCall = callDialog.findViewById(R.id.tv_header_text);
            tvHeaderTextCall.setText(getResources().getString(R.string.call));


            RippleView btnCloseCall = callDialog.findViewById(R.id.btn_close);
            btnCloseCall.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            TextView tvTitleCall = callDialog.findViewById(R.id.tv_title);
            tvTitleCall.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));
            tvTitleCall.setText(FormatHelper.toPersianNumber(String.format("تماس با شماره %s مورد تأیید می باشد؟", consumerMobile)));


            RippleView btnConfirmCall = callDialog.findViewById(R.id.btn_confirm);
            btnConfirmCall.setOnClickListener(v -> {
                btnConfirmCall.setEnabled(false);
                new Handler().postDelayed(() -> btnConfirmCall.setEnabled(true), 3000);

                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();

                // ACTION_DIAL only fills in the number in the dialer and does not place the call,
                // so no call permission is needed.
                Uri number = Uri.parse("tel:" + consumerMobile);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);

            });

            RippleView btnCancelCall = callDialog.findViewById(R.id.btn_cancel);
            btnCancelCall.setOnClickListener(v -> {
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            // The dialog is built with a transparent window so the custom layout's own shape
            // shows. Storing it in messageDialog lets the button handlers above dismiss it.
            messageDialog = new MaterialDialog.Builder(this).customView(callDialog, false).build();
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            new ShowImmersiveDialog(messageDialog, this);
            messageDialog.show();
        });


        LinearLayout llScoreTitle = findViewById(R.id.ll_score_title);


        ScrollView sv = findViewById(R.id.sv);
        // Lets the ScrollView take focus before its children. Without this, the comment field
        // could take focus, and bring up the keyboard, as soon as the screen opens.
        sv.setFocusableInTouchMode(true);
        sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        /*
        Show Status 4  -->  Start work on the order
         */
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 4) {
            tvBtnConfirm.setText(getResources().getString(R.string.start_work));

            // Asks for confirmation in a dialog. Only the confirm button triggers startOrder, and
            // only when a network is available.
            btnConfirmMain.setOnClickListener(v -> {
                btnConfirmMain.setEnabled(false);
                new Handler().postDelayed(() -> btnConfirmMain.setEnabled(true), 3000);

                View startWork = getLayoutInflater().inflate(R.layout.confirm_dialog, null);
                TextView tvTitle = startWork.findViewById(R.id.tv_title);
                tvTitle.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.yregular));
                // Puts the technician's first name in front of the start-work message. A missing
                // TechnicianFName extra prints the text null.
                tvTitle.setText(String.format("%s%s", getIntent().getExtras().getString("TechnicianFName"), getResources().getString(R.string.start_work_message)));

                TextView tvCancel = startWork.findViewById(R.id.tv_cancel);
                tvCancel.setText(getResources().getString(R.string.comeback));

                TextView tvConfirm = startWork.findViewById(R.id.tv_confirm);
                tvConfirm.setText(getResources().getString(R.string.start_work));


                RippleView btnClose = startWork.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });

                RippleView btnCancel = startWork.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(view -> {
                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                });


                RippleView btnConfirm = startWork.findViewById(R.id.btn_confirm);
                // Dismisses the dialog before the request starts, so the progress dialog from
                // startOrder is the only one on screen.
                btnConfirm.setOnClickListener(view -> {
                    btnConfirm.setEnabled(false);
                    new Handler().postDelayed(() -> btnConfirm.setEnabled(true), 3000);

                    if (messageDialog != null && messageDialog.isShowing())
                        messageDialog.dismiss();
                    if (isInternetOn(getApplicationContext()))
                        startOrder();
                    else
                        ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
                });

                messageDialog = new MaterialDialog.Builder(this).customView(startWork, false).build();
                Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                });
                new ShowImmersiveDialog(messageDialog, this);
                messageDialog.show();
            });
        }


        /*
         Show Status 5 --> Awaiting payment
                       6 --> Happy Call Completed
         */
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 5 || Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 6) {

            // Status 5 and status 6 differ only in the background shape and in whether the call
            // link is shown. Everything else depends on IsHc.
            if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 5)
                rlBody.setBackground(getResources().getDrawable(R.drawable.order_detail_shape2));

            if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 6) {
                rlBody.setBackground(getResources().getDrawable(R.drawable.order_detail_shape3));
                tvCallWithConsumer.setVisibility(View.GONE);
            }


            rbScore = findViewById(R.id.rb_score);

            // IsHc means a rating is already recorded. The rating bar then only displays the
            // stored Score, and the confirm button is hidden.
            if (getIntent().getExtras().getBoolean("IsHc")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBody.getLayoutParams();
                // An anchor of 0 clears the ABOVE rule, so the body no longer sits above the
                // button row and can extend over it.
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                rlBody.setLayoutParams(layoutParams);

                btnRejectOrder.setVisibility(View.INVISIBLE);
                llAddress.setVisibility(View.GONE);
                llTechnicianComment.setVisibility(View.GONE);
                llBtns.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                llScore.setVisibility(View.VISIBLE);
                rvFactorView.setVisibility(View.VISIBLE);
                btnConfirmMain.setVisibility(View.INVISIBLE);
                llScoreTitle.setVisibility(View.GONE);

                // Score is stored on a 0–100 scale, and dividing by 20 gives stars; for example, a
                // Score of 70 shows 3.5 stars.
                rbScore.setRating(Objects.requireNonNull(getIntent().getExtras()).getInt("Score") / 20F);

                rlBottomSheet.setVisibility(View.VISIBLE);
                mViewBg = findViewById(R.id.bg);
                // Loads the invoice for this request and shows it in the bottom sheet. Consumer
                // name and family are taken from the labels that the order rows filled.
                rvFactorView.setOnClickListener(v -> {
                    rvFactorView.setEnabled(false);
                    new Handler().postDelayed(() -> rvFactorView.setEnabled(true), 3000);

                    if (isInternetOn(OrderDetailActivity3.this))
                        getFactorDetail(getIntent().getExtras().getInt("StatusId"), getIntent().getExtras().getLong("RequestId"), tvConsumerName.getText().toString().trim(), tvConsumerFamily.getText().toString().trim());
                    else
                        ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();

                });

                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Hides the dimming view when the sheet is hidden by a swipe, keeping it
                        // in step with the two other hide paths.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN)
                            mViewBg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        // Sets the touch listener during the first slide. It consumes every event
                        // except ACTION_UP, which blocks drag gestures on the sheet's contents
                        // while still passing the final up event.
                        bottomSheet.setOnTouchListener((view, event) -> {
                            int action = MotionEventCompat.getActionMasked(event);
                            return action != MotionEvent.ACTION_UP;
                        });
                    }
                });


                // mview hin shodan hengami ke view digari click shode bashad
                mViewBg.setOnClickListener(view -> {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    mViewBg.setVisibility(View.GONE);
                });


            } else {

                // Not yet rated: the technician picks stars and may write a comment, and the
                // confirm button submits both.
                tvBtnConfirm.setText(getResources().getString(R.string.register_comment));

                btnRejectOrder.setVisibility(View.INVISIBLE);
                llAddress.setVisibility(View.GONE);
                llTechnicianComment.setVisibility(View.GONE);
                llBtns.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                llScore.setVisibility(View.VISIBLE);
                rvFactorView.setVisibility(View.VISIBLE);
                tvAboutCustomer.setVisibility(View.VISIBLE);
                rlBody2.setVisibility(View.VISIBLE);

                // Switching off indicator mode is what makes the layout's rating bar accept
                // touches. The empty listener does nothing.
                rbScore.setFocusable(true);
                rbScore.setIsIndicator(false);
                rbScore.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {

                });

                final TextInputEditText inputAboutCustomer = findViewById(R.id.input_about_customer);

                // Restores the focusability that dispatchTouchEvent removes when the user taps
                // elsewhere. Returning false lets the normal touch handling place the cursor.
                inputAboutCustomer.setOnTouchListener((v, event) -> {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                });

                inputAboutCustomer.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // When any ASCII digit is present, the text is rewritten with Persian
                        // digits and the cursor moved to the end. setText fires this watcher
                        // again, but by then the text contains no ASCII digits, so the loop finds
                        // nothing to replace.
                        String[] numberAr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                        for (String number : numberAr) {
                            if (s.toString().contains("" + number)) {
                                inputAboutCustomer.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(inputAboutCustomer.getText()).toString()));
                                inputAboutCustomer.setSelection(inputAboutCustomer.getText().length());
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                btnConfirmMain.setOnClickListener(v -> {
                    btnConfirmMain.setEnabled(false);
                    new Handler().postDelayed(() -> btnConfirmMain.setEnabled(true), 3000);

                    // A rating of zero is refused with a message. The stars are scaled back to
                    // 0–100 before sending, so 4 stars becomes 80.
                    if (rbScore.getRating() != 0.0F) {
                        registerHappyCall(Objects.requireNonNull(inputAboutCustomer.getText()).toString().trim(), rbScore.getRating() * 20F);
                    } else {
                        ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.enter_consumer_score)).setDuration(3000).red().show();
                    }
                });


                // Same invoice-sheet wiring as the rated branch. It is repeated because each
                // branch sets up its own views.
                rlBottomSheet.setVisibility(View.VISIBLE);
                mViewBg = findViewById(R.id.bg);
                rvFactorView.setOnClickListener(v -> {
                    rvFactorView.setEnabled(false);
                    new Handler().postDelayed(() -> rvFactorView.setEnabled(true), 3000);

                    if (isInternetOn(OrderDetailActivity3.this))
                        getFactorDetail(getIntent().getExtras().getInt("StatusId"), getIntent().getExtras().getLong("RequestId"), tvConsumerName.getText().toString().trim(), tvConsumerFamily.getText().toString().trim());
                    else
                        ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();

                });


                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN)
                            mViewBg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {


                        //Disable scrolling bottom sheet
                        bottomSheet.setOnTouchListener((view, event) -> {
                            int action = MotionEventCompat.getActionMasked(event);
                            return action != MotionEvent.ACTION_UP;
                        });
                    }
                });


                // mview hin shodan hengami ke view digari click shode bashad
                mViewBg.setOnClickListener(view -> {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    mViewBg.setVisibility(View.GONE);
                });


            }
        }


        /*
       Show Status 7 --> Details only, no actions
         */
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 7) {

            // Status 7 hides every action and the price, leaving the order details on a neutral
            // background.
            rlBody.setBackground(getResources().getDrawable(R.drawable.order_detail_shape4));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBody.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
            rlBody.setLayoutParams(layoutParams);


            btnRejectOrder.setVisibility(View.INVISIBLE);
            llAddress.setVisibility(View.GONE);
            llTechnicianComment.setVisibility(View.GONE);
            llBtns.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            llScore.setVisibility(View.GONE);
            rvFactorView.setVisibility(View.INVISIBLE);
            btnConfirmMain.setVisibility(View.GONE);
            llScoreTitle.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            tvCallWithConsumer.setVisibility(View.GONE);

        }


        /*
       Show Status 8 --> Order Rejected
         */
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 8) {

            // Status 8 uses the same layout as status 7 with the same hidden controls.
            rlBody.setBackground(getResources().getDrawable(R.drawable.order_detail_shape4));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBody.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
            rlBody.setLayoutParams(layoutParams);


            btnRejectOrder.setVisibility(View.INVISIBLE);
            llAddress.setVisibility(View.GONE);
            llTechnicianComment.setVisibility(View.GONE);
            llBtns.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            llScore.setVisibility(View.GONE);
            rvFactorView.setVisibility(View.INVISIBLE);
            btnConfirmMain.setVisibility(View.GONE);
            llScoreTitle.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            tvCallWithConsumer.setVisibility(View.GONE);

        }


        /*
        Show Status 9 --> Invoicing
         */
        if (Objects.requireNonNull(getIntent().getExtras()).getInt("StatusId") == 9) {

            // The confirm button opens InvoicingActivity and passes the order, price and discount
            // extras through. Only a RESULT_OK reply with that request code changes the status,
            // which onActivityResult sets to 5.
            tvBtnConfirm.setText(getResources().getString(R.string.extract_factor));

            btnConfirmMain.setOnClickListener(v -> {
                Log.e("asdf", getIntent().getExtras().getLong("Price") + "\n" + getIntent().getExtras().getInt("DiscountType") + "\n" + getIntent().getExtras().getLong("DiscountPrice") + "\n" + getIntent().getExtras().getLong("DiscountLimit") + "\n" + getIntent().getExtras().getInt("PriceType"));
                Intent intent = new Intent(this, InvoicingActivity.class);
                intent.putExtra("TechnicianId", getIntent().getExtras().getInt("TechnicianId"));
                intent.putExtra("TechnicianFName", getIntent().getExtras().getString("TechnicianFName"));
                intent.putExtra("ConsumerName", tvConsumerName.getText().toString().trim());
                intent.putExtra("ConsumerFamily", tvConsumerFamily.getText().toString().trim());
                intent.putExtra("RequestId", getIntent().getExtras().getLong("RequestId"));
                intent.putExtra("RequestNo", getIntent().getStringExtra("RequestNo"));
                intent.putExtra("DateAndTime", getIntent().getStringExtra("DateAndTime"));
                intent.putExtra("Title", getIntent().getStringExtra("Title"));
                intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                // PreFactorPrice is read as a float and truncated to long. Reading it with getLong
                // would give 0, because Bundle getters return the default when the stored type
                // differs.
                intent.putExtra("PreFactorPrice", (long) getIntent().getExtras().getFloat("PreFactorPrice"));
                intent.putExtra("Price", getIntent().getExtras().getLong("Price"));
                intent.putExtra("DiscountType", getIntent().getExtras().getInt("DiscountType"));
                intent.putExtra("DiscountPrice", getIntent().getExtras().getLong("DiscountPrice"));
                intent.putExtra("DiscountLimit", getIntent().getExtras().getLong("DiscountLimit"));
                intent.putExtra("PriceType", getIntent().getExtras().getInt("PriceType"));
                startActivityForResult(intent, EXPORTATION_FACTOR);
            });
        }


        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // Created after the order-row loop, so the adapter already has every question when it is
        // attached.
        RecyclerView.Adapter questionAnswerAdapter = new QuestionAnswerAdapter(questionAnswerList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        /*in khat baryaye dar miane toye yek recyclerview khat mikeshad*/
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(questionAnswerAdapter);

        TextView tvShowDetail = findViewById(R.id.tv_show_detail);
        ExpandableRelativeLayout expandableLayout = findViewById(R.id.expandable_layout);
        // Starts collapsed. Each tap on tvShowDetail toggles it and swaps the label according to
        // isExpanded after the toggle.
        expandableLayout.collapse();
        tvShowDetail.setOnClickListener(v -> {
            expandableLayout.toggle();
            if (expandableLayout.isExpanded()) {
                tvShowDetail.setText(getResources().getString(R.string.show_detail));
            } else {
                tvShowDetail.setText(getResources().getString(R.string.hide_detail));
            }
        });

    }


    @SuppressLint("ObsoleteSdkInt")
    private boolean isInternetOn(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(R.string.action_connection_error).setDuration(3000).red().show();
            return false;
        }
    }


    /**
     * Fetches the list of cancel reasons while a progress dialog is shown. A non-null body goes to
     * generateDataList; a null body, for example from an error status, shows a connection-error
     * bar.
     */
    private void getCancelOrderReason() {


        // Each request builds its own progress dialog. Both onResponse and onFailure dismiss it
        // first, so it never stays open after the call ends.
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();


        RetrofitClientInstance.getRetrofitInstance().create(TechnicianCancelItem.class)
                .sendParameters("YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<CancelItem>>() {
                    @Override
                    public void onResponse(Call<List<CancelItem>> call, Response<List<CancelItem>> response) {
                        progressDialog.dismiss();

                        List<CancelItem> list = response.body();
                        if (list != null) {
                            generateDataList(list);
                        } else {
                            ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CancelItem>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetailActivity3.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Builds the reason-selection dialog from the server list. Titles and ids are copied into two
     * parallel lists with the same indexes, for CheckBoxAdapter.
     */
    private void generateDataList(List<CancelItem> listCancelItem) {

        // An empty reason list opens no dialog at all, so the reject tap then has no visible
        // effect.
        if (listCancelItem.size() > 0) {

            List<String> cancelTitle = new ArrayList<>();
            List<Integer> cancelId = new ArrayList<>();
            for (CancelItem cancel : listCancelItem) {
                cancelTitle.add(cancel.getTitle());
                cancelId.add(cancel.getId());
            }

            View cancelOrderReason = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            MaterialDialog dialog = new MaterialDialog.Builder(this).customView(cancelOrderReason, false).build();


            TextView tvTitle = cancelOrderReason.findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.cancel_item_desc));

            RecyclerView recyclerView = cancelOrderReason.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            final CheckBoxAdapter adapter = new CheckBoxAdapter(cancelTitle, cancelId, this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            RippleView btnConfirm = cancelOrderReason.findViewById(R.id.btn_confirm);
            TextView tvConfirm = cancelOrderReason.findViewById(R.id.tv_confirm);
            tvConfirm.setText("لغو سفارش");
            btnConfirm.setOnClickListener(v -> {


                if (adapter.getSelectedArray() == null)
                    Toast.makeText(this, "حداقل یک گزینه می بایست انتخاب شده باشد", Toast.LENGTH_SHORT).show();
                else {
                    // Copies the adapter's selection so the chosen ids no longer change when the
                    // adapter's list does. The dialog is closed before the network check.
                    selectedRejectItemId = new ArrayList<>(adapter.getSelectedArray());
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // The ids become one comma-separated string; for example, a selection of 3 and
                    // 7 is sent as 3,7.
                    if (isInternetOn(getApplicationContext()))
                        rejectOrder(TextUtils.join(",", selectedRejectItemId));
                    else
                        ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.no_internet)).setDuration(3000).red().show();
                }

            });


            RippleView btnPrevious = cancelOrderReason.findViewById(R.id.btn_previous);
            btnPrevious.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });

            RippleView btnClose = cancelOrderReason.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });


            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            new ShowImmersiveDialog(dialog, this);
            dialog.show();
        }
    }


    /**
     * Sends the start-work request for RequestId. A non-null body goes to generateResultList with
     * status 9, so a return value of 1 ends the activity and reports the order as in progress.
     */
    private void startOrder() {

        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();


        RetrofitClientInstance.getRetrofitInstance().create(UpGetStartedRequest.class)
                .sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                        progressDialog.dismiss();

                        List<Result> list = response.body();
                        if (list != null) {
                            generateResultList(list, "شروع به کار سفارش با موفقیت انجام شد", 9, "در حال انجام");
                        } else {
                            ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Result>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetailActivity3.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Sends the cancellation with the request, technician and user ids and the joined reason ids.
     * Success is reported back as status 8.
     */
    private void rejectOrder(String selectedCancelItem) {

        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();


        RetrofitClientInstance.getRetrofitInstance().create(TechnicianCancelRequest.class)
                .sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), selectedCancelItem, Objects.requireNonNull(getIntent().getExtras()).getInt("UserId"), "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(Call<List<Result>> call, Response<List<Result>> response) {
                        progressDialog.dismiss();

                        List<Result> list = response.body();
                        if (list != null) {
                            generateResultList(list, "سفارش مورد نظر لغو گردید", 8, "لغو شده - توسط سرویسکار");
                        } else {
                            ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Result>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetailActivity3.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Shared result handler for starting and rejecting an order. An empty list does nothing.
     * Otherwise only the last row's return value counts: 1 shows the success message, and any
     * other value shows an error bar with that number.
     */
    private void generateResultList(List<Result> resultList, final String completeMessage, final int status, final String statusTitle) {

        if (resultList.size() > 0) {

            long returnValue = 0;
            // Each pass overwrites returnValue, so with rows returning 0 and then 1 the result
            // counts as success.
            for (Result resultInsert : resultList) {
                returnValue = resultInsert.getReturnValue();
            }

            if (returnValue == 1) {
                ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(completeMessage).setDuration(3000).green().show();

                // Starting work returns RESULT_OK and rejecting returns RESULT_CANCELED, each
                // carrying the new status, its title and TabPosition. The one-second delay leaves
                // the success bar visible before finish.
                if (status == 9) {
                    new Handler().postDelayed(() -> {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("StatusId", status);
                        bundle.putString("StatusTitle", statusTitle);
                        bundle.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }, 1000);
                } else if (status == 8) {
                    new Handler().postDelayed(() -> {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("StatusId", status);
                        bundle.putString("StatusTitle", statusTitle);
                        bundle.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                        intent.putExtras(bundle);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }, 1000);
                }
            } else {
                // Shows the error-number label followed by the raw return value; for example, -2
                // is shown with that label and -2.
                ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.error_number) + returnValue).setDuration(3000).red().show();
            }
        }
    }


    /**
     * Posts the rating and comment for RequestId. The score is already on the 0–100 scale, and a
     * non-null body goes to generateHappyCallDataList.
     */
    private void registerHappyCall(final String consumerDescription, final float score) {

        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();


        // The second argument is a fixed 2 that is sent with every call. The float score goes in
        // third place.
        RetrofitClientInstance.getRetrofitInstance().create(RequestHCInsert.class)
                .sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), 2, score, consumerDescription, "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<Result>>() {
                    @Override
                    public void onResponse(Call<List<Result>> call, final Response<List<Result>> response) {
                        progressDialog.dismiss();

                        List<Result> list = response.body();
                        if (list != null) {
                            generateHappyCallDataList(list);
                        } else {
                            ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }

                    }

                    @Override
                    public void onFailure(Call<List<Result>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetailActivity3.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Reads the last row's return value. An empty body leaves it at 0 and so takes the
     * already-rated branch. Negative values show nothing and leave the screen as it is.
     */
    private void generateHappyCallDataList(List<Result> body) {
        long returnValue = 0;
        for (Result resultInsert : body) {
            returnValue = resultInsert.getReturnValue();
        }


        // For any non-negative value, the shared messageDialog is dismissed first, whichever
        // dialog it holds.
        if (returnValue >= 0) {
            if (messageDialog != null && messageDialog.isShowing())
                messageDialog.dismiss();

            if (returnValue == 1) {
                ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.action_insert_success)).setDuration(3000).green().show();

                new Handler().postDelayed(() -> {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("StatusId", 6);
                    bundle.putString("StatusTitle", "نظرسنجی شده");
                    bundle.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                    bundle.putBoolean("IsHc", true);
                    // Recomputes the score from the rating bar; for example, 4.5 stars gives 90.
                    // IsHc true makes the caller show this order as rated from now on.
                    bundle.putInt("Score", (int) (rbScore.getRating() * 20));
                    // Reads the comment field by id again, because this method has no reference to
                    // the input view created in onCreate.
                    bundle.putString("HcComment", Objects.requireNonNull(((TextView) findViewById(R.id.input_about_customer)).getText()).toString().trim());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }, 1000);

            } else if (returnValue == 0) {
                ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText("برای درخواست جاری قبلا نظر سنجی ثبت گردیده").setDuration(3000).red().show();
            } else {
                ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText("Error Number : " + returnValue).setDuration(3000).red().show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful invoice sends this order back to the caller with status 5.
        if (requestCode == EXPORTATION_FACTOR && resultCode == RESULT_OK && intent != null) {
            // Waits one second and then finishes with status 5, in the same way as the other
            // result paths, keeping the original TabPosition.
            new Handler().postDelayed(() -> {
                Intent intentMain = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("StatusId", 5);
                bundle.putString("StatusTitle", "منتظر پرداخت");
                bundle.putInt("TabPosition", Objects.requireNonNull(intentMain.getExtras()).getInt("TabPosition"));
                intentMain.putExtras(bundle);
                setResult(RESULT_OK, intentMain);
                finish();
            }, 1000);
        }
    }


    // For Show Consumer Factor
    private void getFactorDetail(final int statusId, final long requestId, final String consumerName, final String consumerFamily) {

        // Same progress-dialog setup as the other requests. The status and names are captured and
        // passed on, so the invoice shows the current order's data.
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Objects.requireNonNull(progressDialog.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        new ShowImmersiveDialog(progressDialog, this);
        progressDialog.show();


        RetrofitClientInstance.getRetrofitInstance().create(ConsumerFactorView.class)
                .sendParameters(requestId, "YOUR_USERNAME", "YOUR_PASSWORD", "MainConStr")
                .enqueue(new Callback<List<ConsumerFactor>>() {
                    @Override
                    public void onResponse(Call<List<ConsumerFactor>> call, Response<List<ConsumerFactor>> response) {
                        progressDialog.dismiss();

                        List<ConsumerFactor> consumerFactorList = response.body();
                        if (consumerFactorList != null) {
                            generateConsumerFactorList(consumerFactorList, statusId, requestId, consumerName, consumerFamily);
                        } else {
                            ChocoBar.builder().setActivity(OrderDetailActivity3.this).setActionText(getResources().getString(R.string.action_connection_error)).setDuration(3000).red().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ConsumerFactor>> call, Throwable t) {
                        progressDialog.dismiss();
                        t.printStackTrace();
                        Toast.makeText(OrderDetailActivity3.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Only status 6 shows the commission and net income.
     * Only the first row is used, and the amounts are truncated to int before formatting.
     */
    private void generateConsumerFactorList(List<ConsumerFactor> list, int statusId, long requestId, String consumerName, String consumerFamily) {

        // An empty list leaves the sheet hidden. Otherwise every field comes from row 0 or from
        // values passed in, so any extra rows are ignored.
        if (list.size() > 0) {

            TextView tvRequestNo = findViewById(R.id.tv_request_no2);
            String requestNo = "شماره سفارش :   " + FormatHelper.toPersianNumber(list.get(0).getRequestNo());
            tvRequestNo.setText(requestNo);

            TextView tvDateTime = findViewById(R.id.tv_date_time2);
            tvDateTime.setText(FormatHelper.toPersianNumber(list.get(0).getRequestDate()));

            TextView tvRootServiceType = findViewById(R.id.tv_root_service_type2);
            tvRootServiceType.setText(list.get(0).getServiceGroupDetailTitle());

            TextView tvConsumerName = findViewById(R.id.tv_consumer_name2);
            tvConsumerName.setText(consumerName);

            TextView tvConsumerFamily = findViewById(R.id.tv_consumer_family2);
            tvConsumerFamily.setText(consumerFamily);

            ImageView imgAvatarLogo = findViewById(R.id.img_avatar_logo2);
            // The avatar and parish name come from the launching intent, not from the invoice
            // response.
            GlideToVectorYou.init().with(OrderDetailActivity3.this).setPlaceHolder(R.mipmap.user, R.mipmap.user).load(Uri.parse(getIntent().getStringExtra("AvatarLogo")), imgAvatarLogo);

            TextView tvParishName = findViewById(R.id.tv_parish_name2);
            tvParishName.setText(getIntent().getStringExtra("ParishName"));

            TextView tvWage = findViewById(R.id.tv_wage);
            // intValue drops the fraction; for example, a wage of 12500.75 is shown as 12500.
            tvWage.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getWage().intValue()))));

            TextView tvConsumablesPrice = findViewById(R.id.tv_consumables_price);
            tvConsumablesPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getConsumablesPrice().intValue()))));

            TextView tvOtherCost = findViewById(R.id.tv_other_cost);
            tvOtherCost.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getOtherCost().intValue()))));

            TextView tvTechnicianDescription = findViewById(R.id.tv_technician_description);
            // A description of three characters or fewer counts as empty and hides the label.
            if (list.get(0).getTechnicianDescription() != null && list.get(0).getTechnicianDescription().length() > 3) {
                tvTechnicianDescription.setVisibility(View.VISIBLE);
                tvTechnicianDescription.setText(FormatHelper.toPersianNumber(list.get(0).getTechnicianDescription()));
            } else {
                tvTechnicianDescription.setVisibility(View.GONE);
            }


            TextView tvDiscountPrice = findViewById(R.id.tv_discount_price);
            tvDiscountPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getDiscountPrice().intValue()))));

            TextView tvFinalPrice = findViewById(R.id.tv_final_price);
            tvFinalPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getFinalPrice().intValue()))));

            CardView cvNetIncome = findViewById(R.id.cv_net_income);
            if (statusId == 6) {
                TextView tvOmmissionAmount = findViewById(R.id.tv_ommission_amount);
                TextView tvNetIncome = findViewById(R.id.tv_net_income);
                tvOmmissionAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getCommissionAmount())) + " تومان");
                // Net income is wage plus other cost minus commission, leaving out consumables;
                // for example, 50000 + 10000 − 6000 shows 54000.
                tvNetIncome.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(list.get(0).getWage().intValue() + list.get(0).getOtherCost().intValue() - list.get(0).getCommissionAmount())) + " تومان");
                cvNetIncome.setVisibility(View.VISIBLE);

            } else
                cvNetIncome.setVisibility(View.GONE);


            // Expands only from the hidden state and shows the dimming view with it. Loading the
            // invoice again while the sheet is open only refreshes its text.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                mViewBg.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open sheet and its dimming view. Only when the sheet is already
        // hidden does it leave the activity.
        if (Objects.requireNonNull(bottomSheetBehavior.getState()) == BottomSheetBehavior.STATE_EXPANDED ||
                Objects.requireNonNull(bottomSheetBehavior.getState()) == BottomSheetBehavior.STATE_COLLAPSED) {

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mViewBg.setVisibility(View.GONE);

        } else {
            // finish after super.onBackPressed makes sure the activity closes, with no result set
            // on this path.
            super.onBackPressed();
            finish();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Acts only on ACTION_DOWN, and only when the focused view is a TextInputEditText.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, the same frame as the global visible rect. A
                // touch inside the field therefore keeps focus and the keyboard.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    // Removes focusability so the field cannot take focus back right away. The
                    // field's own touch listener turns it back on at the next tap.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    imm = (InputMethodManager) OrderDetailActivity3.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // Always passes the event on, so the tap that closes the keyboard still reaches the view
        // under the finger.
        return super.dispatchTouchEvent(ev);
    }
}
