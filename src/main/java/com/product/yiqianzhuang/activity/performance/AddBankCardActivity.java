/*
 * Form for binding a bank card to the signed-in user. It adds a first card or changes an existing
 * one, and its title comes from the launching intent. On creation it fetches the user's stored
 * card. If the server returns one, the form is filled and cardLoaded switches the submit from add
 * to edit. Bank, city and card number can each be filled from another screen (bank chooser, city
 * picker, card scanner), and all of them return through onActivityResult by request code. Add and
 * edit post to different endpoints; on success each sets result 1001 and closes, and the caller
 * then reloads.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.mypublish.CityChoiceActivity;
import com.product.yiqianzhuang.activity.productchoose.listener.ImageDisplayListener;
import com.product.yiqianzhuang.model.CityModel;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity {

    /**
     * Read from the "title" extra and shown by setupPage.
     */
    private String title;
    private DisplayImageOptions imageOptions;
    private ImageLoadingListener imageLoaderListener = new ImageDisplayListener();
    private Button submitBtn, cameraBtn;
    private ImageView logoIv;
    private TextView holderTv, bankNameTv, cityTv;
    private EditText branchEt, cardNumEt;

    /**
     * The scanner asks for the expiry but not for CVV or postal code, and still allows typing the
     * card in. Only the card number is taken from its result.
     */
    final void startCardScan() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // customize these values to suit your needs.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);

        startActivityForResult(scanIntent, cardScanRequest);
    }

    /**
     * Request codes for the scanner and the bank chooser. The city picker is started with 102 and
     * answers with result code 101, so the city branch checks both codes.
     */
    private final int cardScanRequest = 100;
    private final int bankLogoRequest = 101;

    /**
     * bankId comes from the chooser or from the loaded card. bankDetailId is the stored card
     * record's id, sent as "bId" on edit. Both stay 0 until set.
     */
    private int bankId;
    private int bankDetailId;

    /**
     * Texts are trimmed, so whitespace-only entries count as empty. The city is not checked
     * because the submit falls back to defaultCity.
     */
    private boolean validateInputs() {
        if (holderTv.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (cardNumEt.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (bankNameTv.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请选择发卡银行", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (branchEt.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入支行信息", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows the chosen bank's logo and name; onActivityResult has already stored the id.
     */
    private void onBankPicked(int bankId, String logoUrl, String bankName) {
        ImageLoader.getInstance().displayImage(logoUrl, logoIv, imageOptions, imageLoaderListener);
        bankNameTv.setText(bankName);
    }

    /**
     * Set only when the stored card loads with resultCode 0. SubmitClickListener uses it to choose
     * edit over add.
     */
    boolean cardLoaded = false;

    private void fillCardInfo(JSONObject jOjb) {
        String bankName = jOjb.optString("bankName");
        String cardNo = jOjb.optString("cardNo");
        // The logo path in the reply is relative and is prefixed with AppConfig.imageBaseUrl.
        String logo = AppConfig.imageBaseUrl + jOjb.optString("logo");
        String cardName = jOjb.optString("cardName");
        bankDetailId = jOjb.optInt("id");
        bankId = jOjb.optInt("bankId");
        ImageLoader.getInstance().displayImage(logo, logoIv, imageOptions, imageLoaderListener);
        submitBtn.setBackgroundResource(R.drawable.login);

        bankNameTv.setText(bankName);
        holderTv.setText(cardName);

        cityTv.setText(jOjb.optString("cityName"));
        branchEt.setText(jOjb.optString("subbranch"));

        // Rebuilds selectedCity from the stored card, so an edit without picking a city resends
        // the stored city instead of defaultCity.
        selectedCity = new CityModel(jOjb.optString("cityId"), jOjb.optString("cityName"));
        // optString gives an empty string for a missing "cardNo", and in that case the number
        // field keeps its text.
        if (!cardNo.equals("")) {
            setCardNumber(cardNo);
        }
    }

    final void handleBankInfo(boolean bankExist, JSONObject bankInfo) {
        if (bankExist) {
            fillCardInfo(bankInfo);
        } else {
            showEmptyBankCard();
        }
    }

    /**
     * body is the reply object's JSON text, parsed again here. optInt yields 0 when "resultCode"
     * is absent, so such a reply counts as a loaded card. Any other code leaves the form untouched
     * and cardLoaded false, so the submit adds.
     */
    final void onBankInfoLoaded(String body) {
        try {
            JSONObject jOjb = new JSONObject(body);
            int rCode = jOjb.optInt("resultCode");
            if (rCode == 0) {
                cardLoaded = true;
                handleBankInfo(true, jOjb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onEditResult(String body) {
        try {
            JSONObject jOjb = new JSONObject(body);
            int rCode = jOjb.optInt("resultCode");
            if (rCode == 0) {
                // BankCardActivity waits for 1001 before reloading the card.
                setResult(1001);
                this.finish();
            } else {
                Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        title = getIntent().getStringExtra("title");
    }

    final void onAddResult(String body) {
        try {
            JSONObject jOjb = new JSONObject(body);
            int rCode = jOjb.optInt("resultCode");
            if (rCode == 0) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                setResult(1001);
                this.finish();
            } else {
                Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initImageOptions() {
        // One placeholder image covers loading, an empty URI and a failed load.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.upload_material_picture).showImageForEmptyUri(R.drawable.upload_material_picture).showImageOnFail(R.drawable.upload_material_picture)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // defaultCity is set here, before the views are bound and the card is requested, because
        // showEmptyBankCard and the city picker read it.
        defaultCity = new CityModel(AppConfig2.cityId, AppConfig2.cityName);
    }

    private void setCardNumber(String cardNo) {
        cardNumEt.setText(cardNo);
    }

    private void setupPage() {
        showTitle();
        initBackButton();
        setTitleText(title);
        // The holder name comes from the session first and is replaced by the stored card's holder
        // name if a card loads.
        holderTv.setText(UserSession.getInstance(this).getName());
    }

    private void bindViews() {
        submitBtn = (Button) findViewById(R.id.btn_bankcard_action);
        logoIv = (ImageView) findViewById(R.id.imv_bankcard_address);
        bankNameTv = (TextView) findViewById(R.id.tv_bankcard_address);
        holderTv = (TextView) findViewById(R.id.tv_bankcarduser);
        cardNumEt = (EditText) findViewById(R.id.tv_bankcardnum_rightfour);

        cameraBtn = (Button) findViewById(R.id.btn_bankcard_camera);
        cityTv = (TextView) findViewById(R.id.tv_city_address);
        branchEt = (EditText) findViewById(R.id.et_bankcard_branch_address);
    }

    private void bindListeners() {
        submitBtn.setOnClickListener(new SubmitClickListener(this));
        bankNameTv.setOnClickListener(new BankChooseClickListener(this));

        cameraBtn.setOnClickListener(new CameraClickListener(this));
        // The watcher regroups the number whether it is typed, scanned or filled from the loaded
        // card.
        cardNumEt.addTextChangedListener(new CardNumberTextWatcher(cardNumEt));
        //选择城市
        cityTv.setOnClickListener(new CityClickListener(this));
    }

    /**
     * Resets to an empty form. The city text shows defaultCity's name while selectedCity stays
     * null, so the submit also falls back to defaultCity.
     */
    private void showEmptyBankCard() {
        submitBtn.setBackgroundResource(R.drawable.login);
        submitBtn.setText("确定");
        logoIv.setBackgroundResource(R.drawable.transparent);
        bankNameTv.setText("");
        cardNumEt.setText("");
        cityTv.setText(defaultCity.getName());
    }

    private void loadBankCard() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", UserSession.getInstance(this).getUserId());
        // A progress dialog is shown. CardLoadCallback decides between the filled and the empty
        // form.
        HttpPostTask task = new HttpPostTask(this, params, true, new CardLoadCallback(this));
        String url = AppConfig2.getBaseUrl(this) + "/do/salesman/personal/get-my-bank";
        task.execute(url);
    }

    /**
     * Edit sends the record id as "bId" and the bank id. It sends neither the user id nor the
     * holder name, unlike add.
     */
    final void editBankCard() {
        if (!validateInputs()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bankId", bankId);
        params.put("bId", bankDetailId);
        params.put("cardNo", cardNumEt.getText().toString());
        // Uses the picked or loaded city when there is one, otherwise the default.
        params.put("cityId", selectedCity == null ? defaultCity.getId() : selectedCity.getId());
        params.put("cityName", selectedCity == null ? defaultCity.getName() : selectedCity.getName());
        params.put("subbranch", branchEt.getText().toString());
        HttpPostTask task = new HttpPostTask(this, params, true, new EditResultCallback(this));
        String url = AppConfig2.getBaseUrl(this) + "/do/salesman/personal/edit-my-bank";
        task.execute(url);
    }

    final void addBankCard() {
        if (!validateInputs())
            return;
        // The number is taken as displayed, so it keeps the spaces the watcher inserts, for
        // example "6222 0202 00".
        StringBuffer cardNo = new StringBuffer();
        cardNo.append(cardNumEt.getText().toString());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", UserSession.getInstance(this).getUserId());
        params.put("bankId", bankId);
        params.put("cardName", holderTv.getText().toString());
        params.put("cardNo", cardNo.toString());
        params.put("cityId", selectedCity == null ? defaultCity.getId() : selectedCity.getId());
        params.put("cityName", selectedCity == null ? defaultCity.getName() : selectedCity.getName());
        params.put("subbranch", branchEt.getText().toString());
        HttpPostTask task = new HttpPostTask(this, params, true, new AddResultCallback(this));
        String url = AppConfig2.getBaseUrl(this) + "/do/salesman/personal/add-my-bank";
        task.execute(url);
    }

    CityModel defaultCity;
    CityModel selectedCity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bankLogoRequest) {
            if (data != null) {
                String logo = data.getStringExtra("logourl");
                String name = data.getStringExtra("bankname");
                // bankId becomes -1 when the chooser returns no id.
                int bankId = data.getIntExtra("bankid", -1);

                this.bankId = bankId;

                onBankPicked(bankId, logo, name);
            }
        } else if (requestCode == cardScanRequest) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                // setCardNumber triggers the watcher, which groups the scanned digits.
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                setCardNumber(scanResult.cardNumber);
            }
        } else if (requestCode == 102 && resultCode == 101) {
            // Request 102 with result 101 is the city picker's answer.
            selectedCity = (CityModel) data.getSerializableExtra("cityModel");
            if (selectedCity != null) {
                cityTv.setText(selectedCity.getName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_addbankcard);

        initViews();

        initImageOptions();

        bindViews();

        setupPage();

        // The card request is asynchronous, so its reply arrives after the listeners below are
        // bound.
        loadBankCard();

        bindListeners();

    }

    /**
     * 提交：已有银行卡时修改，否则添加
     */
    private static class SubmitClickListener implements View.OnClickListener {
        private final AddBankCardActivity activity;

        SubmitClickListener(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // cardLoaded is set only by a successful load, so before the reply arrives, or after a
            // failed one, the submit adds.
            if (activity.cardLoaded) {
                activity.editBankCard();
            } else {
                activity.addBankCard();
            }
        }
    }

    /**
     * 选择发卡银行，结果在onActivityResult中以bankLogoRequest返回
     */
    private static class BankChooseClickListener implements View.OnClickListener {
        private final AddBankCardActivity activity;

        BankChooseClickListener(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivityForResult(new Intent(activity, BankChooseActivity.class), activity.bankLogoRequest);
        }
    }

    /**
     * 拍照识别卡号
     */
    private static class CameraClickListener implements View.OnClickListener {
        private final AddBankCardActivity activity;

        CameraClickListener(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startCardScan();
        }
    }

    /**
     * 选择开户城市，结果以101在请求102中返回
     */
    private static class CityClickListener implements View.OnClickListener {
        private final AddBankCardActivity activity;

        CityClickListener(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CityChoiceActivity.class);
            intent.putExtra("locaCity", activity.defaultCity);
            // selectedCity may still be null here if no card has loaded and no city has been
            // picked.
            intent.putExtra("choiceCity", activity.selectedCity);
            activity.startActivityForResult(intent, 102);
        }
    }

    /**
     * 卡号每4位空一格
     */
    private static class CardNumberTextWatcher implements TextWatcher {
        private final EditText editText;

        CardNumberTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Strips existing spaces, then puts one before every fourth character after the first
            // group: "62220202001" becomes "6222 0202 001".
            String plain = s.toString().replace(" ", "");
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < plain.length(); i++) {
                if (i > 0 && i % 4 == 0) {
                    grouped.append(' ');
                }
                grouped.append(plain.charAt(i));
            }
            // setText fires this watcher again. On that pass the text is already grouped and
            // equal, so the recursion stops. The cursor is moved to the end after each regroup.
            if (!grouped.toString().equals(s.toString())) {
                editText.setText(grouped);
                editText.setSelection(grouped.length());
            }
        }
    }

    /**
     * 已绑定的银行卡：有则填入表单，没有则显示空表单
     */
    private static class CardLoadCallback implements ResultCallback {
        private final AddBankCardActivity activity;

        CardLoadCallback(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // An empty JSONObject, or any reply that is not a JSONObject, means no stored card,
            // and the empty form is shown.
            if (object instanceof JSONObject && ((JSONObject) object).length() > 0) {
                activity.onBankInfoLoaded(object.toString());
            } else {
                activity.handleBankInfo(false, null);
            }
        }
    }

    /**
     * 修改的结果
     */
    private static class EditResultCallback implements ResultCallback {
        private final AddBankCardActivity activity;

        EditResultCallback(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // String.valueOf turns a null reply into "null". Parsing that throws JSONException,
            // which is only printed.
            activity.onEditResult(String.valueOf(object));
        }
    }

    /**
     * 添加的结果
     */
    private static class AddResultCallback implements ResultCallback {
        private final AddBankCardActivity activity;

        AddResultCallback(AddBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            activity.onAddResult(String.valueOf(object));
        }
    }
}
