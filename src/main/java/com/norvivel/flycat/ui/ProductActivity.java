/*
 * Shows one merchant's menu as a category list beside an expandable product list, keeps the chosen
 * products and their counts in chsMap, and sends them either to a server-side cart or on to order
 * confirmation. The merchant either arrives in the intent or is fetched by id on a worker thread,
 * and then initDataFavorit, initView and initData run in that order. initDataFavorit must come
 * first because the favourite button set up in initView reuses the queue it stores. The spec
 * panel's plus, minus and edit box change counts through chgProduct or chgProductNum, which
 * refresh the product list, the open cart list and the price. calPrice ends by calling showStatus,
 * which decides whether the cart bar and its badge are shown.
 */
package com.norvivel.flycat.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AppManager;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.util.AbViewUtil;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.NetUtil;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.PleftListAdapter;
import com.norvivel.flycat.adapter.ProductBuydishListAdapter;
import com.norvivel.flycat.adapter.ProductListAdapter;
import com.norvivel.flycat.adapter.WrapperExpandableListAdapter;
import com.norvivel.flycat.customView.FloatingGroupExpandableListView;
import com.norvivel.flycat.customView.NoTitleDialog;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.customView.attrList.AttrAdapter;
import com.norvivel.flycat.customView.attrList.AttrListView;
import com.norvivel.flycat.customView.attrList.OnItemClickListener;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.RespIndex;
import com.norvivel.flycat.model.RespMerchantComments;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.utils.FcatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本桌详情-点餐界面. <br>
 * 该类使用 ExpandableListView.
 */
public class ProductActivity extends BaseActivity implements OnClickListener {

    private Application myApplication;

    // 任务池
    private AbTaskQueue mAbTaskQueue = null;

    /**
     * Codes that worker threads post to handler. The handler hides the loading tip for every code,
     * then acts only on the merchant-loaded, cart-added and failure codes.
     */
    private static int HANDLER_UPDATE = 3;
    private static int HANDLER_getMerchant_SUCC = 10;
    private static int HANDLER_addCart_SUCC = 20;
    private static int HANDLER_FAIL = 99;

    private ImageView shoprestIcon;
    private ListView buydishList;
    private ProductBuydishListAdapter buydishListAdapter;
    private PleftListAdapter leftAdapter;
    private ProductListAdapter rightAdapter;

    private TextView priceTV;// 总价格
    private TextView buytotal;
    private ListView typeList;
    private RelativeLayout buydishView;// 购物车商品展示界面
    private RelativeLayout shoppingcart;// 购物车
    private RelativeLayout attrContainer;
    private ImageView buyImg;
    private EditText pdesc;
    /** 共餐 */
    private Button shangJia;
    private Button pinLun;
    /**
     * Product list whose pinned group header, while scrolling, decides which category the left
     * list highlights.
     */
    private FloatingGroupExpandableListView contentList;

    private AttrAdapter adapter;
    private AttrListView attrView;

    /**
     * Product that the spec panel edits. It is null while the panel is closed, and every cart
     * change made from the panel goes through it.
     */
    private Product attrp;
    private Merchant merchant;
    private String merchantId;

    private TextView attrTitle;
    private TextView attrPrice;
    private TextView attrCount;
    private SmartImageView attrImg;
    private EditText attrEdit;

    private ImageButton attrMinus;
    private ImageButton attrPlus;

    private ViewGroup anim_mask_layout;// 动画层
    /**
     * Cart of chosen products mapped to their counts. As a LinkedHashMap it keeps insertion order,
     * which is the order the products are packed for add-to-cart and ordering. An entry that is
     * removed and put back moves to the end.
     */
    public Map<Product, Integer> chsMap = Maps.newLinkedHashMap();

    /**
     * Menu reply written by initData's task and read by showData for the groups and both adapters.
     */
    private RespProduct respMap;
    private RespMerchantComments result;
    private RespIndex respIndex;

    private NoTitleDialog cartTipDialog;
    /**
     * Default region. onCreate replaces city from the application, while province keeps this value
     * and is sent with the index request in initData.
     */
    private String province = "贵州省";
    private String city = "贵阳市";

    /**
     * Receives messages from loadMerchant and from the add-cart thread, so their view work runs on
     * the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            findViewById(R.id.tip_loading).setVisibility(View.GONE);
            // Once the merchant has loaded, the same three setup calls as in the intent path run,
            // now that merchant is set.
            if (msg.what == HANDLER_getMerchant_SUCC) {
                initDataFavorit();
                initView();
                initData();
            }
            else if (msg.what == HANDLER_addCart_SUCC) {
                removeProgressDialog();
                showTip();
                UIHelper.sendCartBroadCast(ProductActivity.this, false);
            }
            else if (msg.what == HANDLER_FAIL) {
                removeProgressDialog();
                showToast("操作失败，请稍后再试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.ui_product);

        // The application's city decides which fixed id replaces the placeholder id below, and it
        // is sent with the index request.
        myApplication = abApplication;
        city = myApplication.getCity();
        if (getIntent().hasExtra("merchant")) {
            merchant = (Merchant) getIntent().getExtras().get("merchant");
            // Starts the favourite-status query once the merchant is known.
            initDataFavorit();
            initView();
            initData();
            // The add-to-cart button is hidden for these two categories only in this branch. A
            // merchant loaded by id keeps the button.
            if(StrUtil.equals(merchant.getCategory(), "微商") || StrUtil.equals(merchant.getCategory(), "礼品")) {
                findViewById(R.id.add_cart).setVisibility(View.GONE);
            }
        } else {
            // Without a merchant extra, an "id" extra is expected. The value "bl" is replaced by
            // one of two fixed merchant ids, chosen by whether the city equals the default city.
            merchantId = getIntent().getStringExtra("id");
            if (merchantId.equals("bl")) {
                if (city.equals("贵阳市")) {
                    merchantId = "1177";
                } else {
                    merchantId = "102";
                }
            }
            // The views are not built until handler receives the loaded merchant.
            loadMerchant();
        }

    }

    /**
     * Shows the loading tip and fetches the merchant off the main thread. merchant is assigned
     * before the success code is posted, so handler sees it set.
     */
    private void loadMerchant() {
        this.findViewById(R.id.tip_loading).setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try {
                    merchant = ApiMgr.getMerchant(ProductActivity.this, merchantId);
                    // An empty reply fails like a thrown one.
                    handler.sendEmptyMessage(merchant != null ? HANDLER_getMerchant_SUCC : HANDLER_FAIL);
                }
                catch (Exception e) {
                    handler.sendEmptyMessage(HANDLER_FAIL);
                    Logger.e("getOrdeCountdown error.", e);
                }
            }
        }.start();
    }

    /**
     * Asks what to do after a successful add-to-cart. Both buttons close this screen. The cancel
     * button also closes MerchantActivity and sends the change broadcast with code 2.
     */
    private void showTip() {
        cartTipDialog = new NoTitleDialog(this, R.layout.dialog_cart_tip, R.style.myDialogTheme);
        Button ok = (Button) cartTipDialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                cartTipDialog.cancel();
            }
        });

        Button cancel = (Button) cartTipDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AppManager.getAppManager().finishActivity(MerchantActivity.class);
                UIHelper.sendChgBroadCast(ProductActivity.this, 2);// 通知关闭商铺购物车
                cartTipDialog.cancel();
            }
        });

        cartTipDialog.setCanceledOnTouchOutside(true);
        cartTipDialog.setCancelable(true);
        cartTipDialog.show();
    }

    private AbTaskQueue mAbTaskQueue1 = null;
    private boolean isFavorit = false; // true:已收藏，false:未收藏

    // 初始化数据
    private void initDataFavorit() {
        // The favourite button in initView reuses the queue stored here, so this must run before
        // that button can be clicked.
        mAbTaskQueue1 = AbTaskQueue.getInstance();
        mAbTaskQueue1.execute(bulidMercharCommenttData(UIHelper.LISTVIEW_ACTION_INIT));
    }

    /**
     * Builds the task that reads the favourite flag. get fetches the first page of the merchant's
     * comments, newest first, for the logged-in user, and update copies the reply's flag onto the
     * star button.
     */
    private AbTaskItem bulidMercharCommenttData(final int action) {
        AbTaskItem item = new AbTaskItem();

        item.listener = new AbTaskListener() {

            public void update() {

                if (result != null) {
                    isFavorit = result.isFavorit();
                    dealFavoritStatus(isFavorit);
                }
            }

            public void get() {
                // A failed fetch leaves result as it was. On first load that is null, so update
                // changes nothing.
                try {
                    result = ApiMgr.getMerchantComments(ProductActivity.this, myApplication.getLoginUid(),
                                    merchant.getId(), 1, "creatTime", "desc");
                }
                catch (Exception e) {

                }
            }
        };
        return item;
    }

    // 根据是否已经收藏(isFlag)而处理
    private void dealFavoritStatus(boolean isFlag) {

        // Swaps the action-bar button's background between the favourite and not-favourite
        // drawables.
        if (isFlag) {
            this.findViewById(R.id.actionbar_right).setBackgroundDrawable(
                            this.getResources().getDrawable(R.drawable.favorite_s));
        }
        else {
            this.findViewById(R.id.actionbar_right).setBackgroundDrawable(
                            this.getResources().getDrawable(R.drawable.favorite_n));
        }
    }

    /**
     * Reply of the latest favourite toggle, written by the task's get and read by its update.
     */
    private Result favResult;

    // 处理界面参数
    private void initView() {

        ((TextView) this.findViewById(R.id.changeplace_title_city)).setText(merchant.getName());
        // The favourite toggle flips isFavorit before the request, so get passes the pre-click
        // state to merchantFav. update keeps the flip when the reply is OK and flips it back
        // otherwise. Example: the merchant is not a favourite, the user clicks, isFavorit becomes
        // true, the request carries false, and on success the star turns to favourite.
        findViewById(R.id.actionbar_right).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A logged-out user is sent to login, and the flag stays unchanged.
                if (!myApplication.isLogin()) {
                    UIHelper.showLogin(ProductActivity.this);
                    return;
                }
                isFavorit = !isFavorit;
                AbTaskItem item = new AbTaskItem();

                item.listener = new AbTaskListener() {

                    public void update() {
                        if (favResult.OK()) {
                            dealFavoritStatus(isFavorit);
                            showToast(isFavorit ? "添加收藏成功." : "取消收藏成功.");
                        }
                        else {
                            isFavorit = !isFavorit;
                            showToast("添加收藏失败.");
                        }
                    }

                    public void get() {
                        try {
                            favResult = ApiMgr.merchantFav(ProductActivity.this, myApplication.getLoginUid(),
                                            merchant.getId(), !isFavorit);
                        }
                        catch (Exception e) {
                            // A thrown call still produces a Result, so update has a reply to
                            // test.
                            favResult     = new Result("error",e.getMessage());
                        }
                    }
                };
                mAbTaskQueue1.execute(item);
            }

        });

        findViewById(R.id.actionbar_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The views are looked up only after the merchant is known, because showStatus below reads
        // merchant.isOpen as well as chsMap.
        shoprestIcon = (ImageView) findViewById(R.id.shoprest_icon);
        buydishList = (ListView) findViewById(R.id.shopmenu_buydish_listview);
        buydishView = (RelativeLayout) findViewById(R.id.shopmenu_buydish_container);
        buydishView.setOnClickListener(this);
        shoppingcart = (RelativeLayout) findViewById(R.id.shoppingcart_container);
        buydishListAdapter = new ProductBuydishListAdapter(this);
        buydishList.setAdapter(buydishListAdapter);
        buytotal = (TextView) findViewById(R.id.buytotal_textview);
        priceTV = (TextView) findViewById(R.id.price_textview);
        typeList = (ListView) findViewById(R.id.shopmenu_type_list);
        contentList = (FloatingGroupExpandableListView) findViewById(R.id.shopmenu_content_list);
        // This runs before any product is chosen, so for an open shop the cart bar starts hidden
        // and shows the empty-cart text.
        showStatus();
        findViewById(R.id.add_cart).setOnClickListener(this);
        findViewById(R.id.go_order).setOnClickListener(this);
        findViewById(R.id.open_cart).setOnClickListener(this);
        initAttrView();
        // Leaves this screen and opens the merchant's detail screen instead.
        pinLun = (Button) findViewById(R.id.btnGetMp3s1);
        pinLun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
                UIHelper.showMerchantDetail(ProductActivity.this, merchant);
            }
        });
    }

    // 初始化规格框
    private void initAttrView() {

        // Both the panel's backdrop and its close button go through onClick to hideAttrView.
        attrContainer = (RelativeLayout) findViewById(R.id.attr_container);
        attrContainer.setOnClickListener(this);
        findViewById(R.id.shopmenu_attr_close).setOnClickListener(this);
        attrTitle = (TextView) findViewById(R.id.shopmenu_attr_title_name);
        attrPrice = (TextView) findViewById(R.id.shopmenu_attr_single_price_show);
        attrMinus = (ImageButton) findViewById(R.id.shopmenu_dish_minus);
        attrPlus = (ImageButton) findViewById(R.id.shopmenu_dish_plus);
        attrCount = (TextView) findViewById(R.id.shopmenu_dish_count);
        attrImg = (SmartImageView) findViewById(R.id.shopmenu_dishitem_attr_big_image);
        attrView = (AttrListView) findViewById(R.id.waimai_standard_list);
        pdesc = (EditText) findViewById(R.id.ed_jk);
        attrEdit = (EditText) findViewById(R.id.shopmenu_dish_count_edit);
        
        // The edit box shows the count while attrCount stays hidden. reviewAttr writes "0" only to
        // the hidden view, and empties the box once no product is chosen.
        attrEdit.setVisibility(View.VISIBLE);
        attrCount.setVisibility(View.GONE);

        // Every setText on the box, including those from reviewAttr, runs this watcher. A change
        // starting at position 0 first removes attrp from the cart, and afterTextChanged then puts
        // back the parsed count. Example: plus takes a count from 1 to 2, reviewAttr writes "2",
        // and the watcher removes the entry and then puts 2. The cart ends with 2, and the entry
        // has moved to the end of chsMap.
        attrEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text skips parsing, so clearing the box leaves the product removed. Any
                // non-empty text must be a decimal integer for parseInt. Like plus and minus, the
                // box changes nothing until a product or group item has been chosen.
                if (attrp != null && !s.toString().equals("")) {
                    Integer num = Integer.parseInt(s.toString());
                    chgProductNum(attrp, num);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit that starts after position 0, such as typing a second digit, skips the
                // removal and goes straight to afterTextChanged.
                if (start == 0 && attrp != null) {
                    // 从头改动时先清空数量并移除对应的菜品,再更新界面
                    chgProductNum(attrp, 0);
                    chgProduct(attrp, false, null);
                    // attrp is no longer in chsMap at this point, so reviewAttr writes only the
                    // hidden count view and the watcher does not run again from inside itself.
                    reviewAttr();
                }

            }
        });

        // Minus lowers attrp's count by one and drops the entry at 1. With no product chosen it
        // does nothing.
        attrMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attrp != null) {
                    chgProduct(attrp, false, null);
                    // Once the product has left the cart, the box is emptied to show it.
                    if (!chsMap.containsKey(attrp)) {
                        attrEdit.setText("");
                    }
                    reviewAttr();
                }
            }
        });
        // Plus passes the button's window position, so chgProduct starts the flying-icon animation
        // from there, and the price updates only when that animation ends.
        attrPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attrp != null) {

                    // 动画逻辑
                    int[] start_location = new int[2];
                    v.getLocationInWindow(start_location);

                    chgProduct(attrp, true, start_location);
                    reviewAttr();
                }
            }
        });
    }

    /**
     * Brings the spec panel in line with attrp's cart count. Writing an existing count to the box
     * sets off the watcher's remove-and-restore pass. With no product chosen, the box is cleared
     * without touching the cart, because the watcher needs attrp. The sale controls are shown only
     * while the merchant is open.
     */
    private void reviewAttr() {

        if (attrp != null) {
            Integer cnum = chsMap.get(attrp);
            if (cnum == null) {
                attrMinus.setVisibility(View.VISIBLE);
                // 设置文本框显示数量
                attrCount.setText("0");

            }
            else {
                attrMinus.setVisibility(View.VISIBLE);
                // 设置文本框显示数量
                attrEdit.setText("" + cnum);
            }
        }
        else {
            attrMinus.setVisibility(View.VISIBLE);
            // 设置文本框显示数量
            attrCount.setText("0");
            attrEdit.setText("");
            // 设置价格显示
            attrPrice.setText("￥ -");
            // 设置图片占位.
            attrImg.setImageResource(R.drawable.shoplist_item_noshop_default);
        }

        if (!merchant.isOpen()) {
            // 如果目前关闭状态,则不显示加入购物车.
            findViewById(R.id.adapter_item_sale_container).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.adapter_item_sale_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Names of a grouped product's items, rebuilt by showAttr for the spec list's adapter.
     */
    private List<String> list = Lists.newArrayList();

    // 显示规格框
    public void showAttr(final Product p) {

        // Opens the spec panel for p. A grouped product lists its items, and attrp is only set
        // when one is tapped. A single product becomes attrp at once.
        attrContainer.setVisibility(View.VISIBLE);
        attrTitle.setText(p.getName());
        attrImg.setImageUrl(FConstants.getFullContextPath() + p.getThumbnailImg());

        // 如果是组,则展示对应的集合.
        list = Lists.newArrayList();
        // list is filled in the same order as ps, so the tapped position arg2 indexes ps directly.
        if (p.getHasGroupx()) {
            final List<Product> ps = p.getItems();
            for (Product px : ps) {
                list.add(px.getGnamex());
            }
            adapter = new AttrAdapter(this, list);
            attrView.setDividerHeight(10);
            attrView.setDividerWidth(10);
            attrView.setAdapter(adapter);
            attrView.setVisibility(View.VISIBLE);
            attrView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {

                    // 告诉属性绑定
                    attrp = ps.get(arg2);

                    // Clears the highlight on every shown item before marking the tapped one, so
                    // only one stays selected. Tapping the item that is already selected skips the
                    // clearing.
                    if (!v.isSelected()) {
                        for (int i = 0; i < attrView.getChildCount(); i++) {
                            attrView.getChildAt(i).setSelected(false);
                        }
                    }
                    v.setSelected(true);
                    // 设置价格显示
                    attrPrice.setText("￥ " + attrp.getPricex());
                    // An item not in the cart starts from an empty box, not the last item's count.
                    if (!chsMap.containsKey(attrp)) {
                        attrEdit.setText("");
                    }
                    reviewAttr();
                }
            });
        }
        else {
            // 否则就只有一个,赋值值
            // 告诉属性绑定
            attrp = p;
            // 隐藏没有值的attr列表
            attrView.setVisibility(View.GONE);
            // 设置价格显示
            attrPrice.setText("￥ " + p.getPricex());
            reviewAttr();
        }

    }

    // 只要点击关闭或是两边,则检查当菜品＞0时,说明有输入备注
    private void hideAttrView() {
        // A blank box counts as 0, so no note is saved for it.
        String countStr = "0";
        if(StrUtil.isNotBlank(attrEdit.getText().toString())) {
            countStr = attrEdit.getText().toString();
        }
        // The count is the one shown in the edit box. The note is saved onto the product only when
        // the count is above 0 and the note is not blank.
        int count = Integer.parseInt(countStr);

        if (count > 0 && attrp != null) {
            // 赋值私人定制
            String diyDesc = pdesc.getText().toString();
            if (StrUtil.isNotBlank(diyDesc)) {
                attrp.setDiyDesc(diyDesc);
            }
        }
        // attrp is cleared before reviewAttr, so reviewAttr's setText("") reaches the watcher with
        // no product and leaves the cart as it is.
        attrp = null;
        attrContainer.setVisibility(View.GONE);
        // 隐藏输入
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        reviewAttr();
    }

    /**
     * Sets p's count to num outright, adding p when it is absent, whether or not it was present
     * before. It then refreshes the product list, the cart list if open, and the price. The edit
     * box's watcher calls it with the parsed count.
     */
    public void chgProductNum(Product p, Integer num) {
        if (chsMap.containsKey(p)) {
            chsMap.put(p, num);
        }
        else {
            chsMap.put(p, num);
            
        }

        // 更新右边列表的显示.
        rightAdapter.notifyDataSetChanged();

        // 2.更新购物列表
        // 购物列表如果关闭,则不处理.
        if (buydishView.getVisibility() == View.VISIBLE) {

            // 1.更新所有列表元素.
            buydishListAdapter.setMap(chsMap);
            buydishListAdapter.notifyDataSetChanged();
            // 调整列表的高度
            buildBuydishListHeight();
        }

        // 4.显示价格
        calPrice();
    }

    /**
     * Adds or removes one unit of p. Removing a product that is not in the cart changes nothing,
     * and removing at a count of 1 or below drops the entry. Example: p at 1 plus minus removes p,
     * and the badge drops by one. With isAdd and a start_location, the price is recalculated when
     * the animation ends. Otherwise it is recalculated before this method returns.
     */
    public void chgProduct(final Product p, boolean isAdd, final int[] start_location) {

        // 无论是从左右点击,还是说顶部边栏点击,都是这样的
        // 1.开始细节更新
        if (chsMap.containsKey(p)) {
            // The entry exists here, so num is not null.
            Integer num = chsMap.get(p);
            if (isAdd) {
                chsMap.put(p, num + 1);
            }
            else {
                // 判断是否需要移除
                if (num <= 1) {
                    chsMap.remove(p);
                }
                else {
                    chsMap.put(p, num - 1);
                }
            }
        }
        else {
            if (isAdd) {
                // 首次新增
                chsMap.put(p, 1);
            }
        }

        // 更新右边列表的显示.
        rightAdapter.notifyDataSetChanged();

        // 2.更新购物列表
        // 购物列表如果关闭,则不处理.
        if (buydishView.getVisibility() == View.VISIBLE) {

            // 1.更新所有列表元素.
            buydishListAdapter.setMap(chsMap);
            buydishListAdapter.notifyDataSetChanged();
            // 调整列表的高度
            buildBuydishListHeight();
        }

        // 4.显示价格
        boolean calPriceNow = true;
        // 此段为动画效果逻辑
        if (isAdd) {
            // This local ImageView is the flying icon. It shadows the buyImg field and is only
            // animated when a start position is given.
            ImageView buyImg = new ImageView(this);
            buyImg.setImageResource(R.drawable.shop_menu_jump_icon);
            // 动画
            if (start_location != null) {
                setAnim(buyImg, start_location);
                calPriceNow = false;
            }
        }

        if (calPriceNow) {
            calPrice();
        }

    }

    /**
     * Puts a full-screen, transparent LinearLayout on top of the window's decor view to hold the
     * flying icon, so the icon can travel over every other view.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);// 此处完全透明
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places view at the given window coordinates by using them as its left and top margins.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    // 开始执行动画
    public void setAnim(final View v, int[] start_location) {
        // Each call builds a new layer for this icon.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];
        shoprestIcon.getLocationInWindow(end_location);

        // 计算位移
        int endX = 0 - start_location[0] + 30;// 动画位移的X坐标
        // X always ends 30 px from the window's left edge: a start x of 600 gives endX of -570. Y
        // ends level with the cart icon: a start y of 1200 and an icon y of 1700 give endY of 500.
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标

        // Linear motion in x combined with accelerating motion in y traces a curve that drops
        // toward the cart.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        // 不重复执行
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        // 动画执行完成之后停止在最后一帧的图像上
        translateAnimationX.setFillAfter(true);

        // false lets each animation keep its own interpolator. The 400 ms set on the set is
        // applied to both of them.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(400);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画开始//
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始一刻使得图标显示
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // 显示效果逻辑
                v.setVisibility(View.GONE);
                // When the icon lands it is hidden, the cart bar is started on the two scale
                // animations in turn, and the price deferred by chgProduct is shown.
                Animation scaleAnimation = AnimationUtils.loadAnimation(ProductActivity.this, R.anim.scale_anim);
                
                Animation scaleAnimation2 = AnimationUtils.loadAnimation(ProductActivity.this, R.anim.scale_anim2);
                shoppingcart.startAnimation(scaleAnimation);
                shoppingcart.startAnimation(scaleAnimation2);
                calPrice();
            }
        });
    }

    /**
     * Total from the last calPrice. go_order sends it as the merchant's cost.
     */
    private BigDecimal totalPrice = new BigDecimal(0);

    /**
     * Rebuilds the total from scratch on each call, using getPrice times the count. Example: 2 of
     * a 12.5 product and 1 of an 8 product give 33. showStatus runs last and overwrites the price
     * text when the shop is closed or the cart is empty.
     */
    public void calPrice() {
        totalPrice = new BigDecimal(0);
        for (Map.Entry<Product, Integer> entry : chsMap.entrySet()) {
            Product p = entry.getKey();
            Integer num = entry.getValue();
            totalPrice = totalPrice.add(p.getPrice().multiply(new BigDecimal(num)));
        }

        Logger.i("calPrice-->" + FcatUtils.formatDd(totalPrice));
        priceTV.setText("      共 ￥" + FcatUtils.formatDd(totalPrice));
        showStatus();
    }

    /**
     * Shows or hides the cart bar by shop state and cart size. When closed, the cart and buttons
     * are hidden and the resting message is shown. When open, the badge counts distinct products,
     * not units, so 3 of one dish and 1 of another show 2, and an empty cart hides the bar and
     * buttons.
     */
    private void showStatus() {

        if (!merchant.isOpen()) {
            // 如果目前关闭状态,则不显示加入购物车.
            shoppingcart.setVisibility(View.GONE);
            this.findViewById(R.id.shoppingcart_btns).setVisibility(View.GONE);
            priceTV.setText("店铺休息中,不接收订单");
        }
        else {
            // 如果开业了,则显示购物车,同时反馈金额.
            shoppingcart.setVisibility(View.VISIBLE);
            shoppingcart.setOnClickListener(this);

            this.findViewById(R.id.shoppingcart_btns).setVisibility(View.VISIBLE);

            int size = chsMap.size();
            if (size != 0) {

                shoppingcart.setVisibility(View.VISIBLE);
                // 头部购物车计数器
                buytotal.setVisibility(View.VISIBLE);
                buytotal.setText("" + chsMap.size());
                this.findViewById(R.id.shoppingcart_btns).setVisibility(View.VISIBLE);

            }
            else {
                buytotal.setText("");
                buytotal.setVisibility(View.GONE);
                priceTV.setText("购物车是空的");
                shoppingcart.setVisibility(View.GONE);
                this.findViewById(R.id.shoppingcart_btns).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads the menu. For gift merchants the category list is hidden, and the product list takes
     * layoutParamsFF with no padding. The task's get fetches the product data and then the index
     * data. update shows the menu only when respMap is present and OK, and shows a toast
     * otherwise.
     */
    private void initData() {

        if(merchant.isGift()) {
            // NOTE 礼品列表布局特别
            typeList.setVisibility(View.GONE);
            contentList.setLayoutParams(layoutParamsFF);
            contentList.setPadding(0, 0, 0, 0);
        }
        mAbTaskQueue = AbTaskQueue.getInstance();
        showProgressDialog();
        final AbTaskItem item = new AbTaskItem();
        item.listener = new AbTaskListener() {

            public void update() {
                removeProgressDialog();
                if(respMap == null) {
                    AppUtil.showToast(ProductActivity.this, "获取数据出现异常,请稍后再试", true);
                }else {
                    if (respMap.OK()) {
                        showData();
                    }
                    else {
                        AppUtil.showToast(ProductActivity.this, "获取数据出现异常,请稍后再试", true);
                    }
                }
            }

            // If the product request throws, the index request is skipped and respMap keeps its
            // previous value, which is null on first load.
            public void get() {
                try {
                    respMap = ApiMgr.getProductData(ProductActivity.this, merchant);

                    respIndex = ApiMgr.getIndexData(ProductActivity.this, province, city);

                }
                catch (Exception e) {
                    Logger.e("getIndexData error.",e);
                }
            }
        };
        mAbTaskQueue.execute(item);
    }

    /**
     * Builds both lists from respMap. The product adapter receives chsMap and merchant, and
     * chgProduct and chgProductNum refresh it after each cart change.
     */
    protected void showData() {

        // 加入左边列表适配器
        leftAdapter = new PleftListAdapter(this, respMap);
        typeList.setAdapter(leftAdapter);

        // 加入右边列表适配器
        rightAdapter = new ProductListAdapter(this, respMap, chsMap, merchant);
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(rightAdapter);
        contentList.setAdapter(wrapperAdapter);
        contentList.setGroupIndicator(null);
        // Every group is opened here once. The group click handler below consumes clicks, so no
        // group can be collapsed.
        for (int i = 0; i < respMap.getGroups().size(); i++) {
            contentList.expandGroup(i);
        }

        // 关键代码：要自己实现OnGroupClickListener，然后把点击取消就可以了。
        contentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }

        });

        // 滚动监听,隐藏浮层点击事件
        contentList.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY) {
                ProductListAdapter.ViewHolder tag = (ProductListAdapter.ViewHolder) floatingGroupView.getTag();
                Logger.i("onScrollFloatingGroupListener-->tag:" + groupId + " , y:" + scrollY);
                if (groupId != tag.groupId) {
                    groupId = tag.groupId;
                    leftAdapter.setGroupId(groupId);
                    leftAdapter.notifyDataSetChanged();
                }
            }

        });

    }

    /**
     * Group last highlighted by the scroll listener. It starts at 0, the first group.
     */
    private int groupId = 0;

    /**
     * 用于左边点击右边联动.<br>
     * 
     * @param i
     *            group的ID.
     */
    public void clickGroupFromPleftListAdapter(int i) {

        // Called from the category list. It highlights group i and scrolls the product list to it.
        // groupId is left for the scroll listener to update.
        leftAdapter.setGroupId(i);
        leftAdapter.notifyDataSetChanged();
        contentList.setSelectedGroup(i);

    };

    @Override
    public void onClick(View view) {
        // A click on the cart bar is ignored when the cart is empty. Otherwise it toggles the cart
        // list, refreshing and resizing the list when it opens.
        if (view.getId() == R.id.shoppingcart_container) {

            int size = chsMap.size();
            if (size == 0) {
                return;
            }
            if (buydishView.getVisibility() == View.VISIBLE) {
                buydishView.setVisibility(View.GONE);
            }
            else {
                buydishView.setVisibility(View.VISIBLE);

                // 1.更新所有列表元素.
                buydishListAdapter.setMap(chsMap);
                buydishListAdapter.notifyDataSetChanged();

                // 调整列表的高度
                buildBuydishListHeight();
            }
        }
        else {
            if (view.getId() == R.id.shopmenu_buydish_container) {
                // 隐藏自己
                buydishView.setVisibility(View.GONE);
            }
            else {
                if (view.getId() == R.id.shopmenu_attr_close || view.getId() == R.id.attr_container) {
                    // 只要点击关闭或是两边,则检查当菜品＞0时,说明有输入备注
                    hideAttrView();
                }
                else {
                    if (view.getId() == R.id.add_cart) {
                        // 添加购物车前登录校验
                        if (!abApplication.isLogin()) {
                            UIHelper.showLogin(this);
                            return;
                        }
                      //网络校验
                        if(!NetUtil.isNetworkAvailable(this)){
                            showToast("当前网络不可用，请稍后再试");
                            return;
                        }
                        // Copies each count onto its product with setNum and attaches the
                        // products, in chsMap order, to merchant. addCart then runs on a worker
                        // thread, and its outcome reaches handler.
                        merchant.setListItems(null);
                        ArrayList<Product> listItems = Lists.newArrayList();
                        for (Product key : chsMap.keySet()) {
                            Integer num = chsMap.get(key);
                            key.setNum(num);
                            listItems.add(key);
                        }
  
                        merchant.setListItems(listItems);
                        //显示进度对话框
                        showProgressDialog();
                        new Thread() {
                            public void run() {
                                try {
                                    // A refused add fails like a thrown one.
                                    Result added = ApiMgr.addCart(ProductActivity.this, merchant);
                                    handler.sendEmptyMessage(added.OK() ? HANDLER_addCart_SUCC : HANDLER_FAIL);
                                }
                                catch (Exception e) {
                                    handler.sendEmptyMessage(HANDLER_FAIL);
                                    Logger.e("addCart error.", e);
                                }
                            }
                        }.start();

                    }
                    else {
                        // Packs the items the same way as add-to-cart and adds the last computed
                        // total as the cost. The confirm screen receives a one-merchant list and
                        // the merchant's category.
                        if (view.getId() == R.id.go_order) {
                            // 下单前登录校验
                            if (!abApplication.isLogin()) {
                                UIHelper.showLogin(this);
                                return;
                            }
                          //网络校验
                            if(!NetUtil.isNetworkAvailable(this)){
                                showToast("当前网络不可用，请稍后再试");
                                return;
                            }
                            
                            merchant.setListItems(null);
                            ArrayList<Merchant> merchants = Lists.newArrayList();
                            ArrayList<Product> listItems = Lists.newArrayList();
                            for (Product key : chsMap.keySet()) {
                                Integer num = chsMap.get(key);
                                key.setNum(num);
                                listItems.add(key);
                            }
                            merchant.setListItems(listItems);
                            merchant.setCost(totalPrice); // the sum the confirm screen shows
                            merchants.add(merchant);
                            Logger.i("listItems-->" + listItems);
                            UIHelper.showConfirmOrder(this, merchants, null,merchant.getCategory());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the cart list by taking its measured height as one row's height and multiplying it by
     * the number of distinct products. Example: 56 px measured with 3 products gives 168 px.
     */
    private void buildBuydishListHeight() {
        ViewGroup.LayoutParams lp2 = buydishList.getLayoutParams();
        AbViewUtil.measureView(buydishList);
        int listHeight2 = buydishList.getMeasuredHeight() * chsMap.size();
        lp2.height = listHeight2;
        Logger.i("AbViewUtil.measureView(buydishList):" + listHeight2 + " |lp2.height:" + lp2.height);
        // listView里面的高度
        buydishList.setLayoutParams(lp2);
    }

}
