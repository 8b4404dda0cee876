/*
 * Shows one service order to a technician and lets them either offer to take it or turn it down.
 * onCreate fills the header and a question-and-answer list from the launching intent's extras.
 * Accept opens a dialog for a message and, when the price type is 3, a suggested amount;
 * acceptOrder then posts them. Cancel fetches rejection reasons through getCancelOrderReason,
 * generateDataList shows them as checkboxes, and rejectOrder posts the chosen ids. Both posts end
 * in generateResultList, which on a return value of 1 hides the buttons and finishes with a result
 * carrying the new status and the intent's tab position.
 */
package valrevan.android.gstech.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MotionEvent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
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
 * The launching intent must carry the extras read below: the orderDetailList, AvatarLogo,
 * DateAndTime, ParishName and RequestNo extras are wrapped in requireNonNull, so a missing one
 * throws during onCreate. Numeric extras such as PriceType, Price, RequestId, TechnicianId, UserId
 * and TabPosition fall back to 0 when absent. The same intent object is handed back through
 * setResult when the activity finishes.
 */
public class OrderDetailActivity1 extends AppCompatActivity {

    /**
     * Kept as fields because generateResultList hides both buttons after a successful accept or
     * reject, outside onCreate where they are found.
     */
    private RippleView btnCancelOrder, btnAcceptOrder;
    /**
     * Holds the most recently built accept dialog, so that dialog's close and previous buttons can
     * dismiss it; each tap on accept builds a new dialog and overwrites this field.
     */
    private MaterialDialog messageDialog;
    /**
     * Filled once in onCreate before being passed to the QuestionAnswerAdapter, and never changed
     * afterwards.
     */
    private List<QuestionAnswer> questionAnswerList = new ArrayList<>();
    /**
     * Reassigned from the system service before each use, so no listener relies on an earlier
     * assignment.
     */
    InputMethodManager imm;
    /**
     * Set only when the reject dialog is confirmed with at least one checked reason; it copies the
     * adapter's selection so later adapter changes don't alter it.
     */
    private List<Integer> selectedRejectItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode before the layout is set; the listener
        // below re-applies the same flags whenever the system changes bar visibility.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_order_detail_1);

        //region Hide navigation bar line
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        //endregion

        LinearLayout ll_btns = findViewById(R.id.ll_btns);
        // The cast requires the buttons row to sit directly inside a RelativeLayout; any other
        // parent makes it throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_btns.getLayoutParams();
        SharedPreferences preferences = getSharedPreferences("DimensionPrefs", MODE_PRIVATE);
        // The scale factor is read from stored preferences and defaults to 0, in which case the
        // bottom margin is 0.
        float heightPixel = preferences.getFloat("heightPixel", 0);
        // The bottom margin is 320 scaled by that factor and truncated to int; for example, a
        // factor of 0.5 gives a 160 pixel margin.
        layoutParams.setMargins(0, 0, 0, (int) (320f * heightPixel));

        RippleView btnReturn = findViewById(R.id.btn_back);
        btnReturn.setOnClickListener(view -> {

            //prevent double clicking
            btnReturn.setEnabled(false);
            // Disables the back button for 3 seconds so a second tap can't queue another back
            // press; the back action itself runs at once.
            new Handler().postDelayed(() -> btnReturn.setEnabled(true), 3000);

            onBackPressed();
        });

        TextView tvRootServiceType = findViewById(R.id.tv_root_service_type);
        ImageView imageView = findViewById(R.id.img_avatar_logo);
        TextView tvConsumerName = findViewById(R.id.tv_consumer_name);
        TextView tvConsumerFamily = findViewById(R.id.tv_consumer_family);
        TextView tvDateTime = findViewById(R.id.tv_date_time);
        TextView tvParishName = findViewById(R.id.tv_parish_name);
        TextView tvRequestNo = findViewById(R.id.tv_request_no);
        TextView tvPrice = findViewById(R.id.tv_price);
        TextView tvCommission = findViewById(R.id.tv_commission);

        // Throws NullPointerException if the intent has no extras or no orderDetailList, and
        // ClassCastException if the serialized value isn't an ArrayList.
        List<OrderDetail> orderDetailList = (ArrayList<OrderDetail>) Objects.requireNonNull(Objects.requireNonNull(getIntent().getExtras()).getSerializable("orderDetailList"));
        // The header views are set on every pass, so the values from the last entry remain
        // displayed.
        for (OrderDetail orderDetail : orderDetailList) {
            tvRootServiceType.setText(String.format("%s", orderDetail.getRootServiceType()));
            tvConsumerName.setText(orderDetail.getConsumerName());
            tvConsumerFamily.setText(orderDetail.getConsumerFamily());
            // Entries whose question title exactly equals either of the two fixed titles are left
            // out of the list, while every other entry becomes one row; a null title throws here.
            if (!orderDetail.getQuestionTitle().equals("آدرس") && !orderDetail.getQuestionTitle().equals("زمان مراجعه")) {
                QuestionAnswer question = new QuestionAnswer(orderDetail.getQuestionTitle(), orderDetail.getAnswer());
                questionAnswerList.add(question);
            }
        }

        GlideToVectorYou.init().with(this).setPlaceHolder(R.mipmap.user, R.mipmap.user).load(Uri.parse(getIntent().getStringExtra("AvatarLogo")), imageView);
        tvDateTime.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("DateAndTime"))));
        tvParishName.setText(FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("ParishName"))));
        String title = getResources().getString(R.string.requestno);
        tvRequestNo.setText(String.format("%s  :  %s", title, FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("RequestNo")))));
        // getInt returns 0 when PriceType is missing, and no case matches 0 or any value above 4,
        // so the price view then keeps its layout text.
        int priceType = Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType");
        switch (priceType) {
            case 1:
            case 2:
                // Types 1 and 2 share this branch: the Price extra is grouped by formatAmount,
                // turned into Persian digits and wrapped in the fixed labels.
                tvPrice.setText("هزینه  :    " + FormatHelper.toPersianNumber(FormatHelper.formatAmount(Objects.requireNonNull(getIntent().getExtras()).getLong("Price"))) + "   تومان");
                break;
            case 3:
                tvPrice.setText("قیمت پیشنهادی خود را به مشتری اعلام نمایید");
                break;
            case 4:
                tvPrice.setText("هزینه :  توافقی");
                break;
        }
        // The commission line combines the fixed amount and the percentage extras, both read as
        // int and 0 when absent, and converts the whole string to Persian digits.
        tvCommission.setText(FormatHelper.toPersianNumber("کارمزد  :  " + getIntent().getExtras().getInt("FranchiseeAmount") + " تومان + " + getIntent().getExtras().getInt("FranchiseePercent") + "% از هزینه سفارش"));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        QuestionAnswerAdapter mAdapter = new QuestionAnswerAdapter(questionAnswerList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given questionAnswerList, which was already complete when the loop above
        // finished.
        recyclerView.setAdapter(mAdapter);

        btnCancelOrder = findViewById(R.id.btn_cancel_order);
        btnCancelOrder.setOnClickListener(view -> {

            // Connectivity is checked first, so no progress dialog or request starts while
            // offline; instead a red bar shows for 3 seconds.
            if (isInternetOn(getApplicationContext())) {

                getCancelOrderReason();
            } else
                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.no_internet))
                        .setDuration(3000)
                        .red()
                        .show();
        });

        btnAcceptOrder = findViewById(R.id.btn_accept_order);
        btnAcceptOrder.setOnClickListener(view -> {

            //prevent double clicking
            btnAcceptOrder.setEnabled(false);
            // The accept button is disabled for 3 seconds so a quick second tap doesn't build and
            // show a second dialog.
            new Handler().postDelayed(() -> btnAcceptOrder.setEnabled(true), 3000);

            // A fresh dialog layout is inflated on every tap, so every listener below is bound to
            // this instance's views only.
            View alertLayout = getLayoutInflater().inflate(R.layout.accept_suggestion_order_dialog, null);
            TextView tvTitle = alertLayout.findViewById(R.id.tv_title);
            TextInputLayout tl_suggestedCost = alertLayout.findViewById(R.id.l_suggested_cost);
            TextView tvSuggestedCost = alertLayout.findViewById(R.id.tv_suggested_cost);

            tvTitle.setText("جهت ترغیب مشتری برای سپردن این سفارش به شما، میتوانید پیام کوتاهی برای ایشان بنویسید");
            TextInputEditText inputComment = alertLayout.findViewById(R.id.input_comment);

            // The view_container listener and dispatchTouchEvent make this field unfocusable;
            // touching it restores focusability, and returning false lets the field handle the
            // touch and take focus normally.
            inputComment.setOnTouchListener((touchedView, motionEvent) -> {
                touchedView.setFocusable(true);
                touchedView.setFocusableInTouchMode(true);
                return false;
            });

            inputComment.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Whenever the current text contains any ASCII digit, the whole text is
                    // rewritten with toPersianNumber and the cursor is moved to the end. Calling
                    // setText here runs this watcher again from inside itself.
                    String[] numbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                    for (String number : numbers) {

                        if (s.toString().contains("" + number)) {

                            inputComment.setText(FormatHelper.toPersianNumber(inputComment.getText().toString()));
                            inputComment.setSelection(inputComment.getText().length());
                        }
                    }
                }
            });
            // Gaining focus opens the keyboard and resets the amount field's border to its normal
            // shape, and losing focus hides the keyboard; only one of the two branches runs per
            // call.
            inputComment.setOnFocusChangeListener((v, hasFocus) -> {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {

                    //Open Keyboard
                    inputComment.requestFocus();
                    imm.showSoftInput(inputComment, 0);
                    tl_suggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));
                }

                //Close keyboard and hide cursor when out of focus on input
                if (!hasFocus) {
                    inputComment.clearFocus();
                    imm.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                }
            });

            tvSuggestedCost.setText("هزینه پیشنهادی :");
            TextInputEditText inputAmount = alertLayout.findViewById(R.id.input_amount);

            // Touching the amount field makes it focusable again, opens the keyboard and gives the
            // amount layout the blue border; returning false lets the field handle the touch
            // itself.
            inputAmount.setOnTouchListener((touchedView, motionEvent) -> {

                touchedView.setFocusable(true);
                touchedView.setFocusableInTouchMode(true);

                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //Open Keyboard
                imm.showSoftInput(inputAmount, 0);
                tl_suggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));

                return false;
            });

            // A touch anywhere on the amount layout moves focus into the amount field and shows
            // the keyboard; returning true consumes the event so the layout does nothing else with
            // it.
            tl_suggestedCost.setOnTouchListener((touchedView, motionEvent) -> {

                inputAmount.setFocusable(true);
                inputAmount.setFocusableInTouchMode(true);
                inputAmount.requestFocus();

                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //Open Keyboard
                imm.showSoftInput(inputAmount, 0);
                tl_suggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_blue));

                return true;
            });


            // A one-element array, because the anonymous watcher can only read effectively final
            // locals but must flip this flag. It stops the setText calls below from reformatting
            // their own output.
            final boolean[] isFired = {false};
            inputAmount.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Trace: the user types, so the flag goes from false to true and the text is
                    // reformatted. The setText call re-enters with the flag true, which resets it
                    // to false and returns, so the next keystroke is handled again.
                    if (isFired[0]) {

                        isFired[0] = false;
                        return;
                    } else {

                        isFired[0] = true;
                    }

                    // Forces right-to-left text direction so grouped Persian digits keep their
                    // order in the field.
                    inputAmount.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    String text = s.toString();
                    if (text.length() > 0) {
                        // Both the ASCII comma and the Arabic thousands separator are stripped
                        // before parsing. Long.parseLong accepts Persian digits, so text already
                        // converted by the previous pass parses again. For example, the user adds
                        // a digit to "۱٬۲۳" and the result is reformatted as a grouped amount.
                        // Digits past the eighteenth are dropped, so the value stays below
                        // Long.MAX_VALUE.
                        String digits = text.replace(",", "").replace("٬", "");
                        long mNumber = Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
                        inputAmount.setText(FormatHelper.toPersianNumber(FormatHelper.formatAmount(mNumber)));
                    } else {
                        // Clearing the field replaces it with a Persian zero; that setText
                        // re-enters the watcher and is skipped by the flag as above.
                        inputAmount.setText(FormatHelper.toPersianNumber("0"));
                    }

                    // Places the cursor after the last character, because setText would otherwise
                    // leave it at the start of the new text.
                    inputAmount.setSelection(Objects.requireNonNull(inputAmount.getText()).toString().length());
                }
            });
            // Touching the dialog background takes focus away from both fields, makes them
            // unfocusable until touched again, re-applies the immersive flags, hides the keyboard
            // and resets the amount border. Returning true consumes the touch.
            alertLayout.findViewById(R.id.view_container).setOnTouchListener((v, event) -> {

                inputComment.clearFocus();
                inputComment.setFocusable(false);
                inputComment.setFocusableInTouchMode(false);

                inputAmount.clearFocus();
                inputAmount.setFocusable(false);
                inputAmount.setFocusableInTouchMode(false);

                alertLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //Close keyboard and hide cursor
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                tl_suggestedCost.setBackground(getResources().getDrawable(R.drawable.edit_text_shape_normal));

                return true;
            });

            // The suggested amount is shown only for price type 3. For other types it stays hidden
            // and empty, so acceptOrder receives an empty amount and sends 0.
            if (Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType") == 3) {

                tl_suggestedCost.setVisibility(View.VISIBLE);
                tvSuggestedCost.setVisibility(View.VISIBLE);
            } else {

                tl_suggestedCost.setVisibility(View.GONE);
                tvSuggestedCost.setVisibility(View.GONE);
            }

            RippleView btn_close = alertLayout.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(view1 -> {

                // Closing and going back both only dismiss the dialog, and nothing typed into it
                // is kept.
                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();

            });

            RippleView btn_previous = alertLayout.findViewById(R.id.btn_previous);
            btn_previous.setOnClickListener(view2 -> {

                if (messageDialog != null && messageDialog.isShowing())
                    messageDialog.dismiss();
            });

            RippleView btn_confirm = alertLayout.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(view3 -> {

                //prevent double clicking
                btn_confirm.setEnabled(false);
                // The confirm button is disabled for 3 seconds so a repeated tap doesn't send the
                // candidate request twice.
                new Handler().postDelayed(() -> btn_confirm.setEnabled(true), 3000);

                // The order is validation, then connectivity, then the request. The amount is
                // converted to ASCII digits only for the request, while checkValidation parses the
                // displayed text.
                if (checkValidation(Objects.requireNonNull(getIntent().getExtras()).getInt("PriceType"), Objects.requireNonNull(inputAmount.getText()).toString().trim())) {
                    if (isInternetOn(getApplicationContext())) {
                        acceptOrder(Objects.requireNonNull(inputComment.getText()).toString().trim(), FormatHelper.toEnglishNumber(Objects.requireNonNull(inputAmount.getText()).toString().trim()));
                    } else
                        ChocoBar.builder().setActivity(this)
                                .setActionText(getResources().getString(R.string.no_internet))
                                .setDuration(3000)
                                .red()
                                .show();
                }
            });

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .customView(alertLayout, false);
            messageDialog = builder.build();

            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //region Hide navigation bar line
            messageDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            //endregion

            messageDialog.getWindow().setSoftInputMode(128);

            new ShowImmersiveDialog(messageDialog, this);

            messageDialog.show();
        });

        // Lets the scroll view itself take focus in touch mode and before its children.
        ScrollView mainScrollView = findViewById(R.id.sv);
        mainScrollView.setFocusableInTouchMode(true);
        mainScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Applies only to price type 3 and always returns true for other types. Text shorter than 4
     * characters is rejected, so a plain "100" fails while "1,000" passes, and so does any amount
     * that parses to 0 once both separators are removed.
     */
    private boolean checkValidation(int priceType, String amount) {

        if (priceType == 3) {

            // A value that can't be parsed throws NumberFormatException here instead of returning
            // false.
            if (amount.length() < 4 || Long.parseLong(amount.replace(",", "").replace("٬", "")) == 0) {
                Toast.makeText(this, "مبلغ را بدرستی وارد نمایید", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * while querying it shows a red error bar and returns false.
     */
    private boolean isInternetOn(Context context) {

        // get Connectivity Manager object to check connection
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();

            // Check for network connections and Return
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {

            e.printStackTrace();
            ChocoBar.builder().setActivity(this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }

        return false;
    }

    /**
     * Shows a progress dialog and asks the server for the list of rejection reasons; a non-null
     * body is passed on to generateDataList.
     */
    private void getCancelOrderReason() {

        final Dialog dialogProgress = new Dialog(this);
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogProgress.setContentView(R.layout.dialog_progress);

        if (dialogProgress.getWindow() != null)
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //region Hide navigation bar line
        Objects.requireNonNull(dialogProgress.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        //endregion

        new ShowImmersiveDialog(dialogProgress, this);
        // The progress dialog is shown before the request is queued, and both callbacks dismiss it
        // before doing anything else.
        dialogProgress.show();

        TechnicianRejectItem api = RetrofitClientInstance.getRetrofitInstance().create(TechnicianRejectItem.class);

        Call<List<RejectItem>> call = api.sendParameters("YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<RejectItem>>() {

            @Override
            public void onResponse(@NonNull Call<List<RejectItem>> call, @NonNull Response<List<RejectItem>> response) {

                dialogProgress.dismiss();

                // Retrofit leaves the body null for unsuccessful HTTP responses, and that case
                // shows a connection error bar instead of the reasons.
                if (response.body() != null)
                    generateDataList(response.body());
                else {
                    ChocoBar.builder().setActivity(OrderDetailActivity1.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<RejectItem>> call, @NonNull Throwable t) {

                dialogProgress.dismiss();
                t.printStackTrace();
                // A transport failure only shows a short toast, and no retry follows.
                Toast.makeText(OrderDetailActivity1.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a checkbox dialog of rejection reasons; with an empty list nothing is shown and the
     * technician stays on this screen.
     */
    private void generateDataList(List<RejectItem> itemList) {

        if (itemList.size() > 0) {

            List<String> titleList = new ArrayList<>();
            List<Integer> itemIdList = new ArrayList<>();
            // Titles and ids are gathered into two lists in the same order, so position i in the
            // adapter pairs title i with id i.
            for (RejectItem item : itemList) {

                titleList.add(item.getTitle());
                itemIdList.add(item.getId());
            }

            View dialogView = getLayoutInflater().inflate(R.layout.recycler_dialog, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .customView(dialogView, false);
            MaterialDialog dialog = builder.build();

            TextView tv_title = dialogView.findViewById(R.id.tv_title);
            tv_title.setText(getResources().getString(R.string.reject_item_desc));

            RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
            LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
            // The adapter receives the titles, their ids and this activity, and its
            // getSelectedArray reports the checked ids.
            CheckBoxAdapter recyclerViewAdapter = new CheckBoxAdapter(titleList, itemIdList, this);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(recyclerViewLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerViewAdapter);

            RippleView btn_confirm = dialogView.findViewById(R.id.btn_confirm);
            TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
            tvConfirm.setText("رد کردن پیشنهاد");
            // A null selection shows a toast and keeps the dialog open. Otherwise the selection is
            // copied, the dialog closes, and rejectOrder runs only when connected.
            btn_confirm.setOnClickListener(view1 -> {

                if (recyclerViewAdapter.getSelectedArray() == null)
                    Toast.makeText(OrderDetailActivity1.this, "حداقل یک گزینه می بایست انتخاب شده باشد", Toast.LENGTH_SHORT).show();
                else {

                    selectedRejectItemId = new ArrayList<>(recyclerViewAdapter.getSelectedArray());
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    if (isInternetOn(getApplicationContext())) {

                        // The ids are sent as one comma-separated string; for example, checked ids
                        // 2 and 5 become "2,5".
                        rejectOrder(TextUtils.join(",", selectedRejectItemId));
                    } else
                        ChocoBar.builder().setActivity(OrderDetailActivity1.this)
                                .setActionText(getResources().getString(R.string.no_internet))
                                .setDuration(3000)
                                .red()
                                .show();
                }
            });

            RippleView btnPrevious = dialogView.findViewById(R.id.btn_previous);
            // The previous and close buttons behave the same way: both only dismiss the dialog
            // without sending anything.
            btnPrevious.setOnClickListener(v -> {

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });

            RippleView btn_close = dialogView.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(view -> {

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            });

            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //region Hide navigation bar line
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            //endregion

            new ShowImmersiveDialog(dialog, this);
            dialog.show();
        }
    }

    /**
     * Posts the rejection for this request with the chosen reason ids, then passes the server's
     * result list to generateResultList with status 8.
     */
    private void rejectOrder(String rejectItemId) {

        final Dialog dialogProgress = new Dialog(this);
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogProgress.setContentView(R.layout.dialog_progress);

        if (dialogProgress.getWindow() != null)
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //region Hide navigation bar line
        Objects.requireNonNull(dialogProgress.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        //endregion

        new ShowImmersiveDialog(dialogProgress, this);
        dialogProgress.show();

        TechnicianRejectRequest api = RetrofitClientInstance.getRetrofitInstance().create(TechnicianRejectRequest.class);
        // RequestId, TechnicianId and UserId come from the intent extras, and each getExtras call
        // is wrapped in requireNonNull, so an intent without extras throws here.
        Call<List<Result>> call = api.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), rejectItemId, Objects.requireNonNull(getIntent().getExtras()).getInt("UserId"), "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {

            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {
                dialogProgress.dismiss();
                if (response.body() != null) {

                    String message = "رد کردن پیشنهاد با موفقیت انجام شد";
                    // Status 8 is what makes generateResultList finish with RESULT_CANCELED after
                    // a successful rejection.
                    int statusId = 8;
                    String statusText = "لغو شده - توسط سرویسکار";
                    generateResultList(response.body(), message, statusId, statusText);
                } else {

                    ChocoBar.builder().setActivity(OrderDetailActivity1.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {

                dialogProgress.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetailActivity1.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the technician's offer with its comment and amount, then passes the server's result
     * list to generateResultList with status 3.
     */
    private void acceptOrder(String comment, String amount) {

        // An empty amount, as happens when the amount field is hidden, is sent as 0 instead of
        // making parseLong throw.
        if (amount.length() == 0)
            amount = "0";

        final Dialog dialogProgress = new Dialog(this);
        dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogProgress.setContentView(R.layout.dialog_progress);

        if (dialogProgress.getWindow() != null)
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //region Hide navigation bar line
        Objects.requireNonNull(dialogProgress.getWindow()).getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        //endregion

        new ShowImmersiveDialog(dialogProgress, this);
        dialogProgress.show();

        TechnicianCandidateRequest api = RetrofitClientInstance.getRetrofitInstance().create(TechnicianCandidateRequest.class);
        // Both comma forms are stripped before parsing; for example, "1,500" is sent as 1500. Any
        // other non-digit character left in the text makes parseLong throw.
        Call<List<Result>> call = api.sendParameters(Objects.requireNonNull(getIntent().getExtras()).getLong("RequestId"), Objects.requireNonNull(getIntent().getExtras()).getInt("TechnicianId"), comment, Long.parseLong(amount.replace(",", "").replace("٬", "")), "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr");
        call.enqueue(new Callback<List<Result>>() {

            @Override
            public void onResponse(@NonNull Call<List<Result>> call, @NonNull Response<List<Result>> response) {

                dialogProgress.dismiss();

                if (response.body() != null) {
                    String message = "پذیرش سفارش با موفقیت ثبت شد";
                    // Status 3 is what makes generateResultList finish with RESULT_OK after a
                    // successful offer.
                    int statusId = 3;
                    String statusText = "پیشنهاد رسیده";
                    generateResultList(response.body(), message, statusId, statusText);
                } else {

                    ChocoBar.builder().setActivity(OrderDetailActivity1.this)
                            .setActionText(getResources().getString(R.string.action_connection_error))
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Result>> call, @NonNull Throwable t) {

                dialogProgress.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetailActivity1.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the return value from the result list, shows success or an error number, and on
     * success ends the activity with the given status. An empty list shows nothing at all.
     */
    private void generateResultList(List<Result> resultList, String message, final int statusId, final String statusText) {

        long returnValue = 0;
        if (resultList.size() > 0) {

            // Only the last element's return value is kept, so with several results the last one
            // decides the outcome.
            for (Result result : resultList) {
                returnValue = result.getReturnValue();
            }

            // Only a return value of 1 counts as success; for example, a return value of 5 shows
            // the error text followed by 5.
            if (returnValue == 1) {

                ChocoBar.builder().setActivity(this)
                        .setActionText(message)
                        .setDuration(3000)
                        .green()
                        .show();

                //When user accept the order successfully
                if (statusId == 3) {

                    // Hiding both buttons stops a second accept or reject during the one-second
                    // wait before finishing.
                    btnCancelOrder.setVisibility(View.GONE);
                    btnAcceptOrder.setVisibility(View.GONE);

                    // The delay lets the green success bar show for a second before the activity
                    // closes.
                    new Handler().postDelayed(() -> {

                        Intent intent = getIntent();
                        Bundle b = new Bundle();
                        b.putInt("StatusId", statusId);
                        b.putString("StatusTitle", statusText);
                        // TabPosition is copied from the launching intent into the result, so the
                        // caller gets back the value it passed in, or 0 when it passed none.
                        b.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                        intent.putExtras(b);
                        // The caller can tell an accepted order from a rejected one by the result
                        // code, since both results carry the same StatusId, StatusTitle and
                        // TabPosition extras.
                        setResult(RESULT_OK, intent);
                        finish();
                    }, 1000);
                }
                //When user reject the order successfully
                else if (statusId == 8) {

                    btnCancelOrder.setVisibility(View.GONE);
                    btnAcceptOrder.setVisibility(View.GONE);

                    new Handler().postDelayed(() -> {

                        Intent intent = getIntent();
                        Bundle b = new Bundle();
                        b.putInt("StatusId", statusId);
                        b.putString("StatusTitle", statusText);
                        b.putInt("TabPosition", Objects.requireNonNull(intent.getExtras()).getInt("TabPosition"));
                        intent.putExtras(b);
                        // A successful rejection is reported with RESULT_CANCELED, which is also
                        // the code the caller gets when the user simply leaves with back.
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }, 1000);
                }
            } else {

                ChocoBar.builder().setActivity(this)
                        .setActionText(getResources().getString(R.string.error_number) + returnValue)
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * On every ACTION_DOWN outside the bounds of a focused TextInputEditText, the field loses
     * focus and focusability, the immersive flags are re-applied and the keyboard is hidden. The
     * touch is still dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                // The global visible rectangle is compared with the raw screen coordinates, so
                // both are in screen space even when the field is scrolled.
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Close keyboard and hide cursor
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
