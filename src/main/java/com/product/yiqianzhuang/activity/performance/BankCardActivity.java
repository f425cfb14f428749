/*
 * Shows the user's bound bank card, or an "add" panel when none is bound, starting from the
 * "isbind" extra. refreshView switches between the two panels and, when bound, fetches the card to
 * fill the info panel. Adding and editing both open AddBankCardActivity with request 101; its
 * result 1001 marks the card as bound and reloads it. Deleting goes through a confirmation dialog
 * and posts the card record id that the last load stored in bankDetailId.
 */
package com.product.yiqianzhuang.activity.performance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.activity.productchoose.listener.ImageDisplayListener;
import com.product.yiqianzhuang.model.UserSession;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.AppConfig;
import com.product.yiqianzhuang.utility.AppConfig2;
import com.product.yiqianzhuang.utility.ResultCallback;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends BaseActivity {

    private LinearLayout addLayout;
    private LinearLayout infoLayout;
    /**
     * Chooses which panel refreshView shows. It is set from the intent, set after a successful add
     * or edit, and cleared after a delete.
     */
    private boolean isBind = false;
    private DisplayImageOptions imageOptions;
    private ImageView logoIv;
    private ImageLoadingListener imageLoaderListener = new ImageDisplayListener();

    private void showCardInfo(JSONObject jOjb) {
        String bankName = jOjb.optString("bankName");
        String cardNo = jOjb.optString("cardNo");
        // The logo path in the reply is relative and is prefixed with AppConfig.imageBaseUrl.
        String logo = AppConfig.imageBaseUrl + jOjb.optString("logo");
        String cardName = jOjb.optString("cardName");
        // Kept for deleteCard and stays 0 until a card loads.
        bankDetailId = jOjb.optInt("id");
        ImageLoader.getInstance().displayImage(logo, logoIv, imageOptions, imageLoaderListener);
        ((TextView) findViewById(R.id.tv_bankcarduser)).setText(cardName);
        ((TextView) findViewById(R.id.tv_bankcard_address)).setText(bankName);
        ((TextView) findViewById(R.id.tv_bankcardnum_rightfour)).setText(cardNo);
        ((TextView) findViewById(R.id.tv_bankcard_city)).setText(jOjb.optString("cityName"));
        ((TextView) findViewById(R.id.tv_bankcard_branch_info)).setText(jOjb.optString("subbranch"));

    }

    final void onCardLoaded(String body) {
        try {
            JSONObject jOjb = new JSONObject(body);
            // optInt yields 0 when "resultCode" is absent, so such a reply is shown. Other codes
            // leave the panel as it was.
            int rCode = jOjb.optInt("resultCode");
            if (rCode == 0) {
                showCardInfo(jOjb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onDeleteResult(String body) {
        try {
            JSONObject jOjb = new JSONObject(body);
            int rCode = jOjb.optInt("resultCode");
            if (rCode == 0) {
                // On success the add panel is shown and the right button hidden. The old card text
                // stays in the hidden info panel.
                isBind = false;
                refreshView();
            } else {
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        isBind = getIntent().getBooleanExtra("isbind", false);
    }

    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.upload_material_picture).showImageForEmptyUri(R.drawable.upload_material_picture).showImageOnFail(R.drawable.upload_material_picture)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    private void setupPage() {
        showTitle();
        initBackButton();
        setTitleText("我的银行卡");
    }

    private void bindViews() {
        addLayout = (LinearLayout) findViewById(R.id.layou_mycard_add);
        infoLayout = (LinearLayout) findViewById(R.id.layou_mycard_info);
        logoIv = (ImageView) findViewById(R.id.imv_bankcard_address);
    }

    private void refreshView() {
        // When bound, the right button becomes the edit entry. Every call in this state starts a
        // new card fetch.
        if (isBind) {
            getRightButton().setVisibility(View.VISIBLE);
            getRightButton().setText("修改");
            addLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            loadCard();
        } else {
            getRightButton().setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        findViewById(R.id.tv_bankcard_add).setOnClickListener(new AddClickListener(this));
        getRightButton().setOnClickListener(new EditClickListener(this));
        findViewById(R.id.btn_bankcard_action).setOnClickListener(new DeleteClickListener(this));
    }

    private void loadCard() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", UserSession.getInstance(this).getUserId());
        HttpPostTask task = new HttpPostTask(this, params, true, new CardLoadCallback(this));
        String url = AppConfig2.getBaseUrl(this) + "/do/salesman/personal/get-my-bank";
        task.execute(url);
    }

    final void confirmDelete() {
        // The dialog is shown first, then given its message and buttons. Each button dismisses it.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setDialogMessage("确认要删除么?");
        dialog.setPositiveButton("确定", new DeleteConfirmListener(this, dialog));
        dialog.setNegativeButton("取消", new DeleteCancelListener(this, dialog));
    }

    private int bankDetailId;

    final void deleteCard() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // bankDetailId is the record id from the last loaded card.
        params.put("id", bankDetailId);
        HttpPostTask task = new HttpPostTask(this, params, true, new DeleteResultCallback(this));
        String url = AppConfig2.getBaseUrl(this) + "/do/salesman/personal/delete-my-bank";
        task.execute(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit both start with 101, and AddBankCardActivity sets 1001 only on success. A
        // cancelled or failed form leaves this screen unchanged.
        if (requestCode == 101 && resultCode == 1001) {
            isBind = true;
            refreshView();
            loadCard();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_bankcard);

        initViews();

        initImageOptions();

        setupPage();

        bindViews();

        bindListeners();
        // The first panel depends only on the intent flag. The card itself loads asynchronously
        // when bound.
        refreshView();

    }

    /**
     * 添加银行卡
     */
    private static class AddClickListener implements View.OnClickListener {
        private final BankCardActivity activity;

        AddClickListener(BankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, AddBankCardActivity.class);
            intent.putExtra("title", "添加银行卡");
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * 修改银行卡
     */
    private static class EditClickListener implements View.OnClickListener {
        private final BankCardActivity activity;

        EditClickListener(BankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, AddBankCardActivity.class);
            intent.putExtra("title", "修改银行卡");
            activity.startActivityForResult(intent, 101);
        }
    }

    /**
     * 删除银行卡：先确认
     */
    private static class DeleteClickListener implements View.OnClickListener {
        private final BankCardActivity activity;

        DeleteClickListener(BankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.confirmDelete();
        }
    }

    /**
     * 确认删除
     */
    private static class DeleteConfirmListener implements View.OnClickListener {
        private final BankCardActivity activity;
        private final MessageDialog dialog;

        DeleteConfirmListener(BankCardActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes before the delete request starts. The result arrives through
            // DeleteResultCallback.
            dialog.dismiss();
            activity.deleteCard();
        }
    }

    /**
     * 取消删除
     */
    private static class DeleteCancelListener implements View.OnClickListener {
        private final BankCardActivity activity;
        private final MessageDialog dialog;

        DeleteCancelListener(BankCardActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * 绑定的银行卡：显示出来
     */
    private static class CardLoadCallback implements ResultCallback {
        private final BankCardActivity activity;

        CardLoadCallback(BankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // Replies that are not a JSONObject are ignored, and the info panel keeps its current
            // text.
            if (object instanceof JSONObject) {
                activity.onCardLoaded(object.toString());
            }
        }
    }

    /**
     * 删除的结果
     */
    private static class DeleteResultCallback implements ResultCallback {
        private final BankCardActivity activity;

        DeleteResultCallback(BankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object object) {
            // String.valueOf turns a null reply into "null". Parsing that throws JSONException,
            // which is only printed.
            activity.onDeleteResult(String.valueOf(object));
        }
    }
}
