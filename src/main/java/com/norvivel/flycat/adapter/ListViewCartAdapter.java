/*
 * Shows cart contents grouped by merchant: each row has a merchant checkbox, name, total price and
 * quantity, plus one freshly inflated child view per Product with its own checkbox. The select
 * map, keyed by merchant id with lists of product ids, seeds the product checkboxes, and later
 * changes flow back to the UiCart host through setSelected and calPrice. The boxes stay in step
 * both ways: a product change recomputes the merchant box from all its siblings, and a merchant
 * click pushes its state down to every product.
 */
package com.norvivel.flycat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivel.flycat.R;
import com.norvivel.flycat.model.CartItem;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.UiCart;
import com.norvivel.flycat.utils.FcatUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ListViewCartAdapter extends BaseAdapter {
    private Context context;// 运行上下文
    private List<CartItem> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    private UiCart mContext;
    private HashMap<Long, List<Long>> select;

    public ListViewCartAdapter(Context context, List<CartItem> cartData, int resource,
                               HashMap<Long, List<Long>> select) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        listItems = cartData;
        // The context must be a UiCart or this cast throws ClassCastException; context and
        // mContext then hold the same object.
        this.mContext = (UiCart) context;
        this.select = select;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressLint("CutPasteId")
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);
            // 获取控件对象
            listItemView = new ListItemView();
            listItemView.cartCheckbox = (CheckBox) convertView.findViewById(R.id.cart_checkbox);
            listItemView.cartMerchantTitle = (TextView) convertView
                    .findViewById(R.id.cart_merchant_title);
            listItemView.cartAmount = (TextView) convertView.findViewById(R.id.cart_amount);
            listItemView.cartTotalQuantity = (TextView) convertView
                    .findViewById(R.id.cart_total_quantity);
            // 副布局控件
            listItemView.llCartItem = (LinearLayout) convertView.findViewById(R.id.ll_cart_item);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        final CheckBox allCheckbox = listItemView.cartCheckbox;
        final CartItem cartItem = listItems.get(position);
        final LinearLayout allCheckboxView = listItemView.llCartItem;
        // Clears a recycled row's merchant box when nothing is selected; the box is set again from
        // the product boxes once they are built below.
        if (select.isEmpty()) {
            listItemView.cartCheckbox.setChecked(false);
        }

        listItemView.cartMerchantTitle.setText(cartItem.getMerchant().getName());
        listItemView.cartAmount.setText("\uffe5 " + FcatUtils.formatDd(new BigDecimal(cartItem.getTotalPrice())));
        listItemView.cartTotalQuantity.setText("共" + cartItem.getQuantity() + "件单品");
        // 清空副布局
        listItemView.llCartItem.removeAllViews();

        // Product views are not recycled: the container is emptied above and one child per product
        // is inflated and added on every bind, so isAllCheck and setAllChkStatus see exactly this
        // merchant's products.
        for (final Product p : cartItem.getProductxList()) {

            View childtmp = listContainer.inflate(R.layout.ui_cart_item_c, null);
            listItemView.cartItemCheckbox = (CheckBox) childtmp
                    .findViewById(R.id.cart_item_checkbox);

            // The box is seeded before its listener is attached later in this loop body, so the
            // initial state does not call back into UiCart.
            initSelectStatus(cartItem.getMerchant().getId(), p.getId(), listItemView.cartItemCheckbox);

            listItemView.cartProductTitle = (TextView) childtmp.findViewById(R.id.cart_product_title);
            listItemView.cartProductTitle.setText(p.getName());
            listItemView.cartMerchantTotalPrice = (TextView) childtmp.findViewById(R.id.cart_merchant_total_price);
            listItemView.cartMerchantTotalPrice.setText("\uffe5" + p.getPricex());
            listItemView.cartMerchantTotalQuantity = (TextView) childtmp
                    .findViewById(R.id.cart_merchant_total_quantity);
            listItemView.cartMerchantTotalQuantity.setText("x" + p.getNum());
            listItemView.rlCartItem = (RelativeLayout) childtmp.findViewById(R.id.rl_cart_item);

            // The holder's per-product fields end up pointing at the last product's views; the
            // listeners reach their product and merchant through the final p and cartItem instead.
            listItemView.llCartItem.addView(childtmp);

            listItemView.cartItemCheckbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Reads every sibling product box, including the one just toggled, so
                            // the merchant box is checked only when all products are.
                            if (isAllCheck(allCheckboxView)) {
                                allCheckbox.setChecked(true);
                            } else {
                                allCheckbox.setChecked(false);
                            }
                            
                            mContext.setSelected(cartItem.getMerchant().getId(), p.getId(), isChecked);
                            mContext.calPrice();
                        }
                    });
        }
        // With no products the container is empty and isAllCheck returns true, so the merchant box
        // shows checked.
        listItemView.cartCheckbox.setChecked(isAllCheck(allCheckboxView));
        listItemView.cartMerchantTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showProduct(context, cartItem.getMerchant(),null);

            }
        });

        listItemView.cartCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View chk) {

                // The click has already toggled the box, so its new state is pushed to every
                // product; each product box whose state actually changes fires its own listener,
                // which updates the host and recalculates the price.
                if (((CheckBox) chk).isChecked()) {
                    setAllChkStatus(allCheckboxView, true);
                } else {
                    setAllChkStatus(allCheckboxView, false);
                }

            }
        });

        return convertView;
    }

    /**
     * Acts only when mid is a key of select; it then checks the box if pid appears in the list of
     * any key, stopping at the first match. It never unchecks, so otherwise the box keeps the
     * state it was inflated with.
     */
    private void initSelectStatus(Long mid, Long pid, CheckBox cb) {
        if (select.containsKey(mid)) {
            for (Long key : select.keySet()) {
                List<Long> pids = select.get(key);
                if (pids.contains(pid)) {
                    cb.setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * Walks the container's children, each expected to be a LinearLayout holding a
     * cart_item_checkbox, and stops at the first unchecked one; an empty container yields true.
     */
    private boolean isAllCheck(LinearLayout childTmp) {
        boolean allCheck = true;
        for (int k = 0; k < childTmp.getChildCount(); k++) {
            LinearLayout item = (LinearLayout) childTmp.getChildAt(k);
            CheckBox itemCheckbox = (CheckBox) item.findViewById(R.id.cart_item_checkbox);
            if (!itemCheckbox.isChecked()) {
                allCheck = false;
                break;
            }
        }
        return allCheck;
    }

    private void setAllChkStatus(LinearLayout childTmp, boolean flag) {
        for (int k = 0; k < childTmp.getChildCount(); k++) {
            LinearLayout item = (LinearLayout) childTmp.getChildAt(k);
            CheckBox itemCheckbox = (CheckBox) item.findViewById(R.id.cart_item_checkbox);
            itemCheckbox.setChecked(flag);
        }
    }

    static class ListItemView {
        public CheckBox cartCheckbox;
        public RelativeLayout rlCartItem;
        public TextView cartMerchantTitle;
        public TextView cartProductTitle;
        public TextView cartAmount;
        public TextView cartTotalQuantity;
        public LinearLayout llCartItem;
        public CheckBox cartItemCheckbox;
        public TextView cartMerchantTotalPrice;
        public TextView cartMerchantTotalQuantity;
    }
}
