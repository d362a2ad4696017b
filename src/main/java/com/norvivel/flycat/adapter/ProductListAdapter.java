/*
 * Supplies an expandable list with one header per product group and one row per product in that
 * group, read from the groups of a RespProduct. Each row shows the product's name, price, sales
 * count and thumbnail, and its plus, minus and image taps are passed on to the hosting
 * ProductActivity through chgProduct or showAttr. The quantity on each row comes from chsMap, a
 * product-to-quantity map shared with the caller, so counts change only after the activity updates
 * that map and the list redraws. The context passed in must be a ProductActivity.
 */
package com.norvivel.flycat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.model.ProductGroup;
import com.norvivel.flycat.model.RespProduct;
import com.norvivel.flycat.ui.ProductActivity;
import com.norvivel.flycat.utils.FcatUtils;

import java.util.List;
import java.util.Map;

/**
 * 商家菜单页--右边菜品适配器
 */
public class ProductListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Merchant merchant;

	/**
	 * The constructor replaces this default with the caller's map, so both share the same entries
	 * and quantities the activity writes show on the next redraw.
	 */
	public Map<Product, Integer> chsMap = Maps.newLinkedHashMap();
	private ProductActivity productAct;
	private List<ProductGroup> mData;

	public ProductListAdapter(Context context, RespProduct data, Map<Product, Integer> chsMap, Merchant merchant) {
		// The cast throws ClassCastException for any other context; all row clicks go through this
		// reference.
		productAct = (ProductActivity) context;
		// Group and child positions index straight into this list.
		this.mData = data.getGroups();
		this.chsMap = chsMap;
		this.merchant = merchant;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getProducts().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; hasStableIds returns false, so the list does not treat them as
		// fixed across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once when a row is inflated and kept in the holder for
		// recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_product_list, parent, false);
			holder = new ViewHolder();
			holder.item_price = (TextView) convertView.findViewById(R.id.item_price);
			holder.item_shopname = (TextView) convertView.findViewById(R.id.item_shopname);
			holder.item_sold = (TextView) convertView.findViewById(R.id.item_sold);
			holder.item_img = (SmartImageView) convertView.findViewById(R.id.shopmenu_adapter_item_image);
			holder.minus = (ImageButton) convertView.findViewById(R.id.shopmenu_dish_minus);
			holder.plus = (ImageButton) convertView.findViewById(R.id.shopmenu_dish_plus);
			holder.count = (TextView) convertView.findViewById(R.id.shopmenu_dish_count);
			holder.standard = (TextView) convertView.findViewById(R.id.support_standard);
			holder.plusMinusView = (LinearLayout) convertView.findViewById(R.id.plus_minus_container);
			holder.isopenTV = (TextView) convertView.findViewById(R.id.shopmenu_adapter_item_isopen);
			// Gift merchants get extra left padding; it is applied only at inflation, since the
			// merchant does not change for this adapter.
			if (merchant.isGift()) {
				convertView.setPadding(
						productAct.getResources().getDimensionPixelSize(R.dimen.product_list_padding), 0, 0, 0);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductGroup group = mData.get(groupPosition);

		final Product obj = group.getProducts().get(childPosition);
		holder.item_shopname.setText(obj.getName());
		// The price is shown after a yen sign, and the sales text reads as "sold N portions".
		holder.item_price.setText("￥" + FcatUtils.formatDd(obj.getPrice()));
		holder.item_sold.setText("已售" + obj.getSales() + "份");
		// A blank thumbnail path shows a placeholder; otherwise the path is appended to the full
		// context path to form the image URL.
		if (StrUtil.isBlank(obj.getThumbnailImg())) {
			holder.item_img.setImageResource(R.drawable.shoplist_item_noshop_default);
		} else {
			holder.item_img.setImageUrl(FConstants.getFullContextPath() + obj.getThumbnailImg());
		}
		// 菜有多个规格再弹窗选哪个
		final Integer cnum = chsMap.get(obj);
		Logger.i("chsMap.get(obj)--num:" + cnum);
		// 有规格 弹窗处理
		if (obj.getHasGroupx()) {
			holder.minus.setVisibility(View.GONE);
			holder.standard.setVisibility(View.VISIBLE);
			holder.count.setText("");
		}
		// 此菜只有一个规格或无规格
		else {
			holder.standard.setVisibility(View.GONE);
			if (cnum == null) {
				holder.minus.setVisibility(View.GONE);
				holder.count.setText("");
			} else {
				holder.minus.setVisibility(View.VISIBLE);
				holder.count.setText("" + cnum);
			}

			// The listener is set on every bind so a recycled row acts on its current product, not
			// the one it showed before.
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					productAct.chgProduct(obj, false, null);
				}
			});
		}
		// Spec products open the popup; others pass the button's x,y position in the window along
		// with the add request.
		holder.plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj.getHasGroupx()) {
					productAct.showAttr(obj);
				} else {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					productAct.chgProduct(obj, true, start_location);
				}
			}
		});
		holder.item_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				productAct.showAttr(obj);
			}
		});
		// Runs after the buttons are set up, so a closed merchant's rows hide all quantity
		// controls and show the closed label whatever the branches above chose.
		if(merchant.isOpen()){
			holder.plusMinusView.setVisibility(View.VISIBLE);
			holder.isopenTV.setVisibility(View.GONE);
		}else{
			holder.plusMinusView.setVisibility(View.GONE);
			holder.isopenTV.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty group list reports zero children.
		return CollectionUtils.isNotEmpty(mData) ? mData.get(groupPosition).getProducts().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.group_item_view, parent, false);
			holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
			holder.groupId = groupPosition;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductGroup obj = mData.get(groupPosition);
		holder.groupItem.setText(obj.getTitle());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One holder type serves both layouts: group rows fill groupItem and groupId, product rows
	 * fill the other fields.
	 */
	public static class ViewHolder {
		public TextView groupItem;
		public int groupId;
		public TextView item_price, item_shopname, item_sold;
		public SmartImageView item_img;
		public ImageButton plus;
		public TextView count;
		public ImageButton minus;
		public TextView standard;
		public LinearLayout plusMinusView;
		public TextView isopenTV;
	}

}
