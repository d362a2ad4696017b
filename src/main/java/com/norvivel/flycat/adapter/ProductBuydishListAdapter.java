/*
 * Shows the chosen products from a product-to-count map given to setMap, which builds the row list
 * from the map's keys in the map's order. Each row shows the name and price, and the count and
 * minus button appear only when the map holds a count for that product. Plus and minus taps go to
 * ProductActivity.chgProduct, and the adapter never changes the map itself.
 */
package com.norvivel.flycat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivel.core.util.Lists;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.Product;
import com.norvivel.flycat.ui.ProductActivity;

import java.util.List;
import java.util.Map;

/**
 * 已选商品列表，显示名称、价格和数量，可增减数量
 */
public class ProductBuydishListAdapter extends BaseAdapter {

	/**
	 * 当前页面
	 */
	private ProductActivity productAct;

	/**
	 * 列表需要初始化的内容
	 */
	private List<Product> listItems = Lists.newArrayList();
	
	/**
	 * Replaced as a whole by setMap. Counts are read from it on each bind, so changes to a count
	 * show on the next redraw.
	 */
	public Map<Product,Integer> chsMap = Maps.newLinkedHashMap();

	/**
	 * 初始化布局
	 */
	private LayoutInflater mInflater;

	/**
	 * 初始化并取到当前页面对象
	 * 
	 * @param context
	 */
	public ProductBuydishListAdapter(Context context) {
		// Throws ClassCastException unless the context is a ProductActivity, which handles the
		// plus and minus taps.
		productAct = (ProductActivity) context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.listitem_product_buydish, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.shopmenu_dish_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.shopmenu_dish_item_total_price);
			holder.minus = (ImageButton) convertView.findViewById(R.id.shopmenu_dish_minus);
			holder.plus = (ImageButton) convertView.findViewById(R.id.shopmenu_dish_plus);
			holder.count = (TextView) convertView.findViewById(R.id.shopmenu_dish_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		final Product obj = listItems.get(position);
		holder.title.setText( obj.getName());
		holder.price.setText("￥"+  obj.getPrice());
		
		
		// The lookup depends on Product's equals and hashCode. A product with no entry shows an
		// empty count and no minus button.
		final Integer cnum = chsMap.get(obj);
		
		Logger.i("chsMap.get(obj)--num:"+ cnum);
		if (cnum == null) {
			holder.minus.setVisibility(View.GONE);
			holder.count.setText("");
		}else

		{
			
	    holder.minus.setVisibility(View.VISIBLE);
        holder.count.setText(cnum+"");	
		}

		// Rebound on each call so the listeners capture this row's product; chgProduct gets true
		// for plus and false for minus.
		holder.minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productAct.chgProduct(obj, false, null);
			}
		});
        holder.plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productAct.chgProduct(obj, true, null);
			}
		});
		
		return convertView;
	}

	/**
	 * 返回初始化内容的长度
	 */
	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * 返回初始化的对象
	 */
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * 返回初始化位置
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setMap(Map<Product,Integer> chsMap){
		this.chsMap = chsMap;
		// Rows follow the map's keys at the time of this call, while counts are looked up in
		// chsMap on each bind.
		listItems =Lists.newLinkedList(chsMap.keySet());
	}

	/**
	 * 初始化类 包括页面中需要初始化的控件 及内容
	 */
	public static class ViewHolder {

		// 商品标题
		public TextView title;
		// 价格
		public TextView price;

		// 图片
		public SmartImageView item_img;
		// 商家名称
		public TextView item_shopname;
		// 团购价
		public TextView item_price;
		// 预定个数
		public TextView item_sold;

		public TextView isopenTV;

		public LinearLayout plusMinusView;
		public TextView groupItem;
		public ImageButton plus;
		public ImageButton minus;
		public TextView count;
		public int groupId;
	}
}
