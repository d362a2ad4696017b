/*
 * Feeds a grid with one image cell per relative path in imgUrls, loading each through
 * SmartImageView after prefixing FConstants.getFullContextPath(). Cells are recycled through a
 * tag-stored Holder. Tapping any image builds a prefixed copy of the whole path list and opens
 * UIHelper.showPhotoViewer at the tapped index, so the viewer can page through every image in the
 * grid.
 */
package com.norvivel.flycat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivel.core.util.Lists;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.service.UIHelper;

import java.util.ArrayList;

/**
 * GridView adapter
 */
public class ImageAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<String> imgUrls;
    private Activity ac;

    public ImageAdapter(Activity act, ArrayList<String> imgUrls) {
        this.ac = act;
        this.imgUrls = imgUrls;
        this.inflater = LayoutInflater.from(act);
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imgUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder = new Holder();
            holder.tv = (TextView) convertView.findViewById(R.id.gridview_text);
            holder.img = (SmartImageView) convertView.findViewById(R.id.gridview_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.img.setImageUrl(FConstants.getFullContextPath() + imgUrls.get(position));
        
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The prefixed list is rebuilt on each tap from the shared imgUrls reference, so
              // later changes to that list reach the viewer; the index is the final position
              // captured when the cell was bound.
              ArrayList<String> newURls=Lists.newArrayList();
               for (String url : imgUrls) {
                  newURls.add(FConstants.getFullContextPath()+url);    
                }
                UIHelper.showPhotoViewer(v.getContext(), newURls, position);
            }
        };
        holder.img.setOnClickListener(listener);

        return convertView;
    }

    private class Holder {
        TextView tv = null;
        SmartImageView img = null;
    }
}
