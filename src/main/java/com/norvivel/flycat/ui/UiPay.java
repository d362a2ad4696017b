/*
 * Android payment screen for one order passed in the launching intent. It shows the order serial,
 * the total and the amount still owed, and it fetches the account balance through the task queue.
 * The user can apply that balance, pick a voucher from UiChooseVou and choose one of four mutually
 * exclusive pay methods. On confirm, the click handler takes the online and balance amounts from
 * the displayed labels, then either opens UiPayAliWeb or calls ApiMgr.gateway and hands the reply
 * to the WeChat or Alipay helper. A per-second countdown and a PAY_COMPLETE broadcast can each end
 * the screen.
 */
package com.norvivel.flycat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.OrderSimpMerchant;
import com.norvivel.flycat.model.RespDeposit;
import com.norvivel.flycat.model.RespPayment;
import com.norvivel.flycat.pay.alipay.AlipayUtil;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.utils.FcatUtils;
import com.norvivel.flycat.wxapi.WxpayUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class UiPay extends BaseActivity implements View.OnClickListener {

    /**
     * Shared queue for every network call here; each task's get() fills a field that its update()
     * then reads to refresh the views.
     */
    private AbTaskQueue mAbTaskQueue = null;

    private Order order;

    private TextView order_sn;
    private TextView order_price;
    private TextView order_need_more;
    private TextView order_credit;
    private TextView txt_vou;
    private CheckBox ckbCredit;
    private CheckBox ckbPayType1;
    private CheckBox ckbPayType2;
    private CheckBox ckbPayType3;
    private CheckBox ckbPayType4;

    private LinearLayout llPayType;
    private LinearLayout llNeedMore;
    private LinearLayout layout_fl_vou;
    private LinearLayout countdownLL;

    /**
     * Starts at zero so the balance checkbox arithmetic works before the balance fetch finishes or
     * if it fails.
     */
    private BigDecimal depositNum = new BigDecimal(0);

    private TextView countdownTV;

    private RespDeposit respDeposit;

    /**
     * Amounts as plain number strings taken from the labels on confirm; an empty string means no
     * amount for that part.
     */
    private String online = null;
    private String deposit = null;

    private boolean useDeposit = false;

    /**
     * Set only by a voucher result in onActivityResult, and cleared again when the voucher is too
     * large or cash on delivery is chosen.
     */
    private String voumoney = null;
    private String vouid = null;

    /**
     * Seconds left to pay; a negative start value marks the order cancelled and the countdown is
     * never started.
     */
    private int countdown;

    /**
     * Request codes pair with the result codes that the child activities are expected to return;
     * both must match before a result is acted on.
     */
    public static int REQUEST_SAVE = 1;
    public static int REQUEST_SAVE_OK = 10;

    public static int REQUEST_VOU = 2;
    public static int REQUEST_VOU_OK = 20;

    private PayCompleteReceiver payCompleteReceiver;

    /**
     * Written by whichever gateway task ran last and read in that task's update(), so each confirm
     * overwrites it.
     */
    private RespPayment result;

    /**
     * Drives only the countdown runnable, kept apart from the message handler that shows the
     * timeout dialog.
     */
    private Handler handlerx = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_pay);
        // Registered before anything else so a completion broadcast arriving while this screen is
        // open is not missed; it is unregistered either by itself or in onDestroy.
        payCompleteReceiver = new PayCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norvivel.flycat.action.PAY_COMPLETE");
        this.registerReceiver(payCompleteReceiver, filter);
        mAbTaskQueue = AbTaskQueue.getInstance();
        initView();
        // The launching intent must carry the Order under "order"; initData and every click path
        // read it.
        order = (Order) getIntent().getExtras().get("order");
        countdown = getIntent().getIntExtra("countdown", 0);
        Logger.i("countdown-->" + countdown);
        // A start value of zero is not caught here, so the timer is posted and the first tick
        // drops to -1 and raises the timeout.
        if (countdown < 0) {
            order.setStatus("订单取消");
            order.setInvalidMsg("支付超时，订单已取消");
        } else {
            handlerx.postDelayed(runnable, 1000);
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so the runnable doesn't touch views or post a timeout after the
        // activity is gone.
        handlerx.removeCallbacks(runnable);
        if (payCompleteReceiver != null) {
            unregisterReceiver(payCompleteReceiver);
        }
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult  resultCode:" + resultCode + " -->" + requestCode);
        // The web payment screen reported success, so a step-OK result is passed to this screen's
        // caller and the screen closes.
        if (requestCode == REQUEST_SAVE && resultCode == REQUEST_SAVE_OK) {
            Intent it = new Intent();
            this.setResult(FConstants.RESULT_CODE_STEP_OK2, it);
            this.finish();
        }

        // Voucher chosen: the amount is rounded half-up to one decimal and compared with the total
        // rounded the same way, e.g. 5.26 becomes 5.3 against 30.04 becoming 30.0, so the amount
        // owed becomes 30.04 minus 5.3. The owed amount is computed from the full total, whatever
        // the balance checkbox shows.
        if (requestCode == REQUEST_VOU && resultCode == REQUEST_VOU_OK) {
            Bundle bundle = data.getExtras();
            voumoney = bundle.getString("voumoney");
            vouid = bundle.getString("vouid");
            BigDecimal bdvoumoney = new BigDecimal(voumoney);
            bdvoumoney = bdvoumoney.setScale(1, BigDecimal.ROUND_HALF_UP);
            txt_vou.setText("-" + bdvoumoney + "元");

            BigDecimal price = order.getTotalAmount().setScale(1, BigDecimal.ROUND_HALF_UP);
            if (bdvoumoney.compareTo(price) < 0) {
                order_need_more.setText(FcatUtils.formatDd(order.getTotalAmount().subtract(bdvoumoney)) + "元");
            } else {
                // A voucher worth at least the rounded total is refused, and the owed amount
                // returns to the full total.
                vouid = null;
                voumoney = null;
                txt_vou.setText("0元");
                order_need_more.setText(FcatUtils.formatDd(order.getTotalAmount()) + "元");
                showToast("亲再买一点，才能使用该代金卷哦");

            }

        }

    }

    /**
     * Also re-run when the tab-init message arrives on handler; each run queues a fresh balance
     * fetch.
     */
    private void initData() {
        order_sn.setText(order.getOrderSn());
        order_price.setText(FcatUtils.formatDd(order.getTotalAmount()) + "元");
        order_need_more.setText(FcatUtils.formatDd(order.getTotalAmount()) + "元");
        mAbTaskQueue.execute(getDepositTaskItem());
    }

    private void initView() {
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        countdownLL = (LinearLayout) findViewById(R.id.ll_countdown);
        countdownTV = (TextView) findViewById(R.id.tv_countdown);
        layout_fl_vou = (LinearLayout) findViewById(R.id.layout_fl_vou);
        ckbCredit = (CheckBox) findViewById(R.id.ckb_use_credit);
        llPayType = (LinearLayout) findViewById(R.id.layout_pay_type);
        llNeedMore = (LinearLayout) findViewById(R.id.layout_need_more);
        ckbPayType1 = (CheckBox) findViewById(R.id.ckb_pay_type1);
        ckbPayType2 = (CheckBox) findViewById(R.id.ckb_pay_type2);
        ckbPayType3 = (CheckBox) findViewById(R.id.ckb_pay_type3);
        ckbPayType4 = (CheckBox) findViewById(R.id.ckb_pay_type4);
        txt_vou = (TextView) findViewById(R.id.txt_vou);
        order_sn = (TextView) findViewById(R.id.txt_sn);
        order_price = (TextView) findViewById(R.id.txt_price);
        order_need_more = (TextView) findViewById(R.id.txt_need_more);
        order_credit = (TextView) findViewById(R.id.txt_credit);
        // Type 1 starts selected so a confirm always has a method; onClick keeps exactly one box
        // checked after that.
        ckbPayType1.setChecked(true);
        ckbPayType1.setOnClickListener(this);
        ckbPayType2.setOnClickListener(this);
        ckbPayType3.setOnClickListener(this);
        ckbPayType4.setOnClickListener(this);

        layout_fl_vou.setOnClickListener(this);

        // When the balance covers the total rounded to one decimal (e.g. balance 25 against
        // 20.00), the owed row and pay methods are hidden and the owed amount reads 0. Otherwise
        // the total minus the balance is shown (e.g. 20.00 - 8 = 12.00). The hidden owed row later
        // keeps confirm out of the web-payment branch.
        ckbCredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    BigDecimal price = order.getTotalAmount().setScale(1, BigDecimal.ROUND_HALF_UP);
                    if (depositNum.compareTo(price) >= 0) {
                        llNeedMore.setVisibility(LinearLayout.GONE);
                        llPayType.setVisibility(LinearLayout.GONE);
                        order_need_more.setText("0元");
                    } else {
                        llNeedMore.setVisibility(LinearLayout.VISIBLE);
                        llPayType.setVisibility(LinearLayout.VISIBLE);
                        order_need_more.setText(FcatUtils.formatDd(order.getTotalAmount().subtract(depositNum)) + "元");
                    }

                    useDeposit = true;
                } else {
                    useDeposit = false;
                    llNeedMore.setVisibility(LinearLayout.VISIBLE);
                    llPayType.setVisibility(LinearLayout.VISIBLE);
                    order_need_more.setText(FcatUtils.formatDd(order.getTotalAmount()) + "元");
                }
            }
        });
        findViewById(R.id.btn_pay_confirm).setOnClickListener(this);

    }

    /**
     * The progress dialog opens when the item is built, not when it runs; update() closes it
     * whether or not the fetch worked.
     */
    private AbTaskItem getDepositTaskItem() {
        showProgressDialog();
        AbTaskItem item = new AbTaskItem();
        item.listener = new AbTaskListener() {

            @Override
            public void get() {
                try {
                    // Any failure is only logged; respDeposit stays null, the balance stays zero
                    // and the checkbox is left as the layout sets it.
                    respDeposit = ApiMgr.getDeposit(UiPay.this);
                } catch (Exception e) {
                    Logger.e("getDepositTaskItem error.", e);
                }
            }

            @Override
            public void update() {
                removeProgressDialog();
                if (respDeposit != null && respDeposit.OK()) {
                    depositNum = respDeposit.getDeposit();
                    order_credit.setText(FcatUtils.formatDd(depositNum) + "元");
                    // The balance checkbox is shown only for a positive balance, so a zero balance
                    // can never be applied.
                    if (depositNum.compareTo(BigDecimal.ZERO) > 0) {
                        ckbCredit.setVisibility(CheckBox.VISIBLE);
                    }
                }
            }

        };
        return item;
    }

    public void onClick(View v) {
        // There is no return here, but the back button's id matches none of the later checks, so
        // nothing else runs.
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }

        if (v.getId() == R.id.layout_fl_vou) {
            Intent intent = new Intent(this, UiChooseVou.class);
            startActivityForResult(intent, REQUEST_VOU);
        } else if (v.getId() == R.id.btn_pay_confirm) {
            try {
                Map<String, String> map = Maps.newLinkedHashMap();
                map.put("payType", order.getOrderSn());
                MobclickAgent.onEventValue(this, "Order_pay", map, 90);
            } catch (Exception e) {
                Logger.e("MobclickAgent", e);
            }

            // The owed amount is taken back from its label by removing the unit suffix, so it is
            // only as exact as FcatUtils.formatDd made it; a label of "0元" yields "0" and then the
            // empty string.
            online = StrUtil.remove(order_need_more.getText().toString(), "元");
            if (new BigDecimal(online).compareTo(BigDecimal.ZERO) == 0) {
                online = "";
            }
            // When the checkbox is off, deposit keeps whatever an earlier confirm left in it,
            // starting as null.
            if (ckbCredit.isChecked()) {
                deposit = StrUtil.remove(order_credit.getText().toString(), "元");
                if (new BigDecimal(deposit).compareTo(BigDecimal.ZERO) == 0) {
                    deposit = "";
                }

                // With nothing left to pay online, the balance part sent is the formatted order
                // total, not the whole balance.
                if (StrUtil.isBlank(online)) {
                    deposit = FcatUtils.formatDd(order.getTotalAmount());
                }
            }

            final String title = getOrderTitle();
            // The web Alipay screen is used only while an amount is still owed. If the balance
            // covers everything, a type 2 selection falls through to the gateway branch further
            // down.
            if (llNeedMore.getVisibility() == LinearLayout.VISIBLE && ckbPayType2.isChecked()) {
                Intent intent = new Intent(this, UiPayAliWeb.class);
                intent.putExtra("amount", online);
                intent.putExtra("title", title);
                intent.putExtra("orderId", order.getId() + "");
                intent.putExtra("deposit", deposit);
                startActivityForResult(intent, REQUEST_SAVE);
            } else if (ckbPayType3.isChecked()) {
                // The WeChat gateway call sends the online and balance amounts, the balance flag
                // and any voucher id. On success the WeChat helper is started unless the server
                // says the balance paid it all, in which case the screen closes with step OK.
                showProgressDialog();
                AbTaskItem item = new AbTaskItem();
                item.listener = new AbTaskListener() {

                    @Override
                    public void get() {
                        try {
                            result = ApiMgr.gateway(UiPay.this, order.getId(), "微信支付",
                                    online, deposit, useDeposit, vouid);
                        } catch (Exception e) {
                            Logger.e("gateway error.", e);
                            result = null;
                        }
                    }

                    @Override
                    public void update() {
                        removeProgressDialog();
                        if (result != null && result.OK()) {
                            if (!result.isAllDeposit()) {
                                if (ckbPayType3.isChecked()) {
                                    WxpayUtil wxpayUtil = new WxpayUtil(UiPay.this);
                                    wxpayUtil.pay(result.getWeixinUnified());
                                }
                            } else {
                                showToast("支付成功.");
                                Intent it = new Intent();
                                setResult(FConstants.RESULT_CODE_STEP_OK, it);
                                finish();
                            }

                        } else {
                            showToast(result == null ? "系统错误" : result.getReason());
                        }
                    }
                };
                mAbTaskQueue.execute(item);
            } else {
                // Cash on delivery proceeds only without a voucher. Its gateway call sends no
                // amounts and no voucher, and success is judged by the result string rather than
                // OK().
                if (ckbPayType4.isChecked()) {
                    if (voumoney == null) {
                        showProgressDialog();
                        AbTaskItem item = new AbTaskItem();
                        item.listener = new AbTaskListener() {

                            @Override
                            public void get() {
                                try {
                                    result = ApiMgr.gateway(UiPay.this, order.getId(), "线下支付",
                                            null, null, useDeposit, null);
                                } catch (Exception e) {
                                    Logger.e("gateway error.", e);
                                    result = null;
                                }
                            }

                            @Override
                            public void update() {
                                removeProgressDialog();
                                if (result != null && result.getResult().equals("success")) {
                                    showToast("下单成功.");
                                    Intent it = new Intent();
                                    setResult(FConstants.RESULT_CODE_STEP_OK, it);
                                    finish();
                                } else {
                                    showToast(result == null ? "系统错误" : result.getReason());
                                }
                            }
                        };
                        mAbTaskQueue.execute(item);
                        // Returning keeps the offline order from also reaching the Alipay block
                        // below.
                        return;
                    }
                    // With a voucher selected, the voucher is dropped and the full total shown
                    // again. Since boxes 1 and 2 are unchecked when box 4 is, nothing else runs on
                    // this confirm.
                    vouid = null;
                    voumoney = null;
                    txt_vou.setText("0元");
                    order_need_more.setText(FcatUtils.formatDd(order.getTotalAmount()) + "元");
                    showToast("货到付款不支持使用优惠劵，请选择其他支付方式");
                }

                // 网页支付 reaches here only when the balance pays the whole order
                if (ckbPayType1.isChecked() || ckbPayType2.isChecked()) {
                    // The Alipay quick-pay gateway call takes the same amounts and voucher as the
                    // WeChat path. The Alipay helper is started only for type 1; it gets the order
                    // title twice, the online amount and the payment serial returned by the
                    // gateway.
                    showProgressDialog();
                    AbTaskItem item = new AbTaskItem();
                    item.listener = new AbTaskListener() {

                        @Override
                        public void get() {
                            try {
                                result = ApiMgr.gateway(UiPay.this, order.getId(), "支付宝快捷支付",
                                        online, deposit, useDeposit, vouid);
                            } catch (Exception e) {
                                Logger.e("gateway error.", e);
                                result = null;
                            }
                        }

                        @Override
                        public void update() {
                            removeProgressDialog();
                            if (result != null && result.OK()) {
                                if (!result.isAllDeposit()) {
                                    if (ckbPayType1.isChecked()) {
                                        AlipayUtil ali = new AlipayUtil(UiPay.this, title, title,
                                                online, result.getPaymentSn());
                                        ali.pay(null);
                                    }
                                } else {
                                    showToast("支付成功.");
                                    Intent it = new Intent();
                                    setResult(FConstants.RESULT_CODE_STEP_OK, it);
                                    finish();
                                }
                            } else {
                                showToast(result == null ? "系统错误" : result.getReason());
                            }
                        }
                    };
                    mAbTaskQueue.execute(item);
                }
            }

        } else if (v.getId() == R.id.ckb_pay_type1 || v.getId() == R.id.ckb_pay_type2
                || v.getId() == R.id.ckb_pay_type3 || v.getId() == R.id.ckb_pay_type4) {
            // A click has already toggled the box itself. Clearing all four and re-checking the
            // clicked one makes them act as a radio group, so clicking a checked box leaves it
            // checked.
            CheckBox cb = (CheckBox) v;
            ckbPayType1.setChecked(false);
            ckbPayType2.setChecked(false);
            ckbPayType3.setChecked(false);
            ckbPayType4.setChecked(false);
            cb.setChecked(true);
        }
    }


    //计时处理线程
    private Runnable runnable = new Runnable() {
        // Each tick takes one second off; at zero or below it stops and posts the timeout message.
        // The label is redrawn every tick (e.g. 125 becomes 124, shown as 2 minutes 4 seconds),
        // and the runnable re-posts itself only while time remains.
        public void run() {
            countdown--;                         //秒数减一秒
            if (countdown <= 0) {
                handlerx.removeCallbacks(runnable);
                handler.sendEmptyMessage(HANDLER_TIMOUT);
            }
            countdownTV.setText("支付剩余时间：" + countdown / 60 + "分" + countdown % 60 + "秒");
            if (countdown > 0) {
                handlerx.postDelayed(this, 1000);
            }
        }

    };

    private int HANDLER_TIMOUT = 111;

    /**
     * Handles two messages: a tab-init message reloads the labels and balance, and the timeout
     * message shows a dialog whose confirm button closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == FConstants.HANDLER_TAB_ORDER_TABINIT) {
                initData();
            } else if (msg.what == HANDLER_TIMOUT) {
                showDialog("确认", "支付超时，订单已取消?", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

            }
        }
    };


    /**
     * Builds the payment title by appending a comma-joined list of names to the prefix, with no
     * separator between them. Simple-merchant titles come first and full merchant names are used
     * only when there are none. With neither, the whole title is replaced by one of two fixed
     * strings chosen by whether the order type equals "other".
     */
    private String getOrderTitle() {
        String title = "[飞猫-代购速递]";
        if (CollectionUtils.isNotEmpty(order.getSimpleMerchant())) {
            List<String> ss = Lists.newArrayList();
            for (OrderSimpMerchant osm : order.getSimpleMerchant()) {
                ss.add(osm.getMerchantTitle());
            }
            title += StrUtil.join(ss, ",");
        } else if (CollectionUtils.isNotEmpty(order.getMerchants())) {
            List<String> ss = Lists.newArrayList();
            for (Merchant merchant : order.getMerchants()) {
                ss.add(merchant.getName());
            }
            title += StrUtil.join(ss, ",");
        } else {
            if (StrUtil.equals(order.getType(), "other")) {
                title = "[飞猫-同城速递] - 其它";
            } else {
                title = "[飞猫-同城速递] - 贵重物品";
            }
        }
        return title;
    }


    /**
     * Handles the PAY_COMPLETE broadcast. It unregisters itself and nulls the field so onDestroy
     * doesn't unregister a second time, which Android rejects with an exception. It sets step OK
     * only when isPayComplete is true, but closes the screen either way.
     */
    public class PayCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this); // 不要忘了注销
            payCompleteReceiver = null;
            boolean isPayComplete = intent.getBooleanExtra("isPayComplete", false);
            if (isPayComplete) {
                Intent it = new Intent();
                UiPay.this.setResult(FConstants.RESULT_CODE_STEP_OK, it);
            }
            finish();
        }
    }


}
