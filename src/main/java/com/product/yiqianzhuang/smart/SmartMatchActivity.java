/*
 * Plays an animation while the server matches lenders to the customer, then opens
 * ProductSmartListActivity with the matched LenderInfo list. readIntentExtras, run last in
 * onCreate, starts MatchTask and a 2-second timer together. doneFlag marks the reply and
 * pendingFlag the timer, and whichever of the two finds the other flag already set posts the
 * result to MatchHandler, so the animation runs for at least 2 seconds. Back is ignored; leaving
 * goes through the close button's dialog, which cancels the task and finishes.
 */
package com.product.yiqianzhuang.smart;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.product.yiqianzhuang.R;
import com.product.yiqianzhuang.activity.base.BaseActivity;
import com.product.yiqianzhuang.model.LenderInfo;
import com.product.yiqianzhuang.task.HttpPostTask;
import com.product.yiqianzhuang.utility.ServerConfig;
import com.product.yiqianzhuang.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 智能清单步骤－智能匹配
 */
public class SmartMatchActivity extends BaseActivity {

    ImageView animationImage;
    AnimationDrawable animation;

    /**
     * Set by MatchDelayRunnable after 2 seconds; doneFlag is set by MatchTask on a reply. Both
     * start false.
     */
    boolean pendingFlag;
    boolean doneFlag;

    // 放款方的id列表
    ArrayList lenderIds;
    private ArrayList choiceIds;
    
    Handler handler = new MatchHandler(this);

    ImageView matchDoneImage;

    private long customerId;

    private String customerName, idCard, mobile;

    private int clientType;

    private double amount;

    public static SmartMatchActivity instance;

    /**
     * Kept so that the timer can read its result and the discard dialog can cancel it.
     */
    private MatchTask matchTask;

    /**
     * Runs after startAnimation in onCreate, so the animation exists by the time MatchHandler
     * stops it.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent != null) {
            // Every key here must match one SetTagActivity.openSmartMatch puts.
            lenderIds = (ArrayList) intent.getSerializableExtra("lenderIds");
            customerId = intent.getLongExtra("customerId", 0);
            choiceIds = intent.getIntegerArrayListExtra("choiceIds");
            customerName = intent.getStringExtra("customerName");
            idCard = intent.getStringExtra("idCard");
            mobile = intent.getStringExtra("mobile");
            amount = intent.getDoubleExtra("amount", 0);
            // A missing clientType defaults to 1 here.
            clientType = intent.getIntExtra("clientType", 1);

            // 匹配产品
            requestMatch();

        }

    }

    /**
     * 初始化控件
     */
    private void findViews() {
        animationImage = (ImageView) findViewById(R.id.iv);
        matchDoneImage = (ImageView) findViewById(R.id.match_done);
    }

    // 开启动画
    private void startAnimation() {
        animationImage.setImageResource(R.drawable.smart_animation);
        animation = (AnimationDrawable) animationImage.getDrawable();
        animation.start();
    }

    // 通过多个放款公司id匹配产品请求
    private void requestMatch() {

        // 异步请求任务
        HashMap parameters = new HashMap();
        parameters.put("customerId", customerId);
        // choiceIds goes in list string form, for example [3, 7], under the lenderIds name.
        parameters.put("lenderIds", choiceIds.toString());
        matchTask = new MatchTask(this, this, parameters, true);
        String path = ServerConfig.getBaseUrl() + "/do/salesman/order/cusMatchLenders";
        matchTask.execute(path);

        // A Handler made on the calling thread runs the runnable on the same looper after 2000 ms.
        new Handler().postDelayed(new MatchDelayRunnable(this), 2000);

    }

    /**
     * 设置上方导航栏
     */
    private void setupToolbar() {
        setLeftBackground(R.drawable.ic_close);
        setTitleText("智能匹配产品");
        getLeftButton().setOnClickListener(new MatchCloseClickListener(this));

    }

    // 成功后显示结果
    public void openResultList(ArrayList data) {
        Intent intent = new Intent(SmartMatchActivity.this, ProductSmartListActivity.class);
        intent.putExtra("customerName", customerName);
        intent.putExtra("idCard", idCard);
        intent.putExtra("data", data);
        intent.putExtra("customerId", customerId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("clientType", clientType);
        intent.putExtra("amount", amount);
        startActivity(intent);
    }

    protected void showDiscardDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.hideTitle();
        dialog.setDialogMessage("正在为您智能匹配产品,确定放弃？");
        dialog.setNegativeButton("取消", new CancelDialogListener(this, dialog));
        dialog.setPositiveButton("确定", new ConfirmDialogListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        inflateContent(R.layout.activity_smartmatch);
        findViews();
        setupToolbar();
        startAnimation();
        readIntentExtras();
    }

    /**
     * Returning false for back without calling super means back does not close this page.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode,
				event);
	}

    /**
     * 匹配请求：成功时记下匹配到的产品；动画已放满2秒时就显示结果
     */
    private static class MatchTask extends HttpPostTask {
        private final SmartMatchActivity activity;
        ArrayList result;

        MatchTask(SmartMatchActivity activity, Context context, Map<String, ?> params, boolean showProgress) {
            super(context, params, showProgress, null);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(Object datas) {
            JSONArray list = (JSONArray) datas;
            // The result is stored before doneFlag is set, so a timer that sees doneFlag also
            // finds the list.
            result = new ArrayList();
            for (int i = 0; i < list.length(); i++) {
                result.add(new LenderInfo(list.optJSONObject(i)));
            }
            activity.doneFlag = true;
            if (activity.pendingFlag) {
                activity.handler.obtainMessage(0, result).sendToTarget();
            }
        }
    }

    /**
     * 动画放满2秒：结果已到时就显示结果
     */
    private static class MatchDelayRunnable implements Runnable {
        private final SmartMatchActivity activity;

        MatchDelayRunnable(SmartMatchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.pendingFlag = true;
            if (activity.doneFlag) {
                // The result is read from the task because the reply came first.
                activity.handler.obtainMessage(0, activity.matchTask.result).sendToTarget();
            }
        }
    }

    /**
     * 匹配完成：停下动画，显示完成图标，打开产品列表（obj为匹配到的产品）
     */
    private static class MatchHandler extends Handler {
        private final SmartMatchActivity activity;

        MatchHandler(SmartMatchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips everything once the page is closing, for example after the user discards the
            // match.
            if (activity.isFinishing()) {
                return;
            }
            activity.animation.stop();
            activity.matchDoneImage.setVisibility(View.VISIBLE);
            activity.openResultList((ArrayList) msg.obj);
        }
    }

    /**
     * 标题栏关闭按钮：询问是否放弃匹配
     */
    private static class MatchCloseClickListener implements View.OnClickListener {
        private final SmartMatchActivity activity;

        MatchCloseClickListener(SmartMatchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showDiscardDialog();
        }
    }

    private static class CancelDialogListener implements View.OnClickListener {
        private final SmartMatchActivity activity;
        private final MessageDialog dialog;

        CancelDialogListener(SmartMatchActivity activity, MessageDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * 放弃匹配：停下请求，关闭本页
     */
    private static class ConfirmDialogListener implements View.OnClickListener {
        private final SmartMatchActivity activity;

        ConfirmDialogListener(SmartMatchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Stops the request so its success path no longer runs on a closed page.
            activity.matchTask.cancel(true);
            activity.finish();
        }
    }
}
