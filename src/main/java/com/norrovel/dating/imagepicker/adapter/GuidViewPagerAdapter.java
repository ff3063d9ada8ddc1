/*
 * Shows a three-page guide in a ViewPager. All three page views are inflated from the same layout
 * in the constructor and kept for the adapter's lifetime. instantiateItem fills a page by its
 * position and attaches it, and destroyItem detaches it. Pages 0 and 2 show two pictures; page 1
 * hides the first block and the divider and shows one picture.
 */
package com.norrovel.dating.imagepicker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.imagepicker.R;

import java.util.ArrayList;
import java.util.List;

public class GuidViewPagerAdapter extends PagerAdapter{

    /**
     * Entry i is the page at position i; getCount returns its size, which is 3.
     */
    private final List<ViewHolder> list = new ArrayList<>(3);

    public GuidViewPagerAdapter(Context context){
        // Inflated without a parent, so layout params come from the container when the page is
        // added.
        list.add(new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guid_layout, null)));
        list.add(new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guid_layout, null)));
        list.add(new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guid_layout, null)));
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        ViewHolder holder = list.get(position);
        if (position == 0){
            holder.guid_pic_iv_1.setImageResource(R.drawable.guid_pic_1);
            holder.guid_pic_iv_2.setImageResource(R.drawable.guid_pic_2);
            holder.tip_tv.setText(R.string.tip_show_face);
            holder.tip_desc_tv.setText(R.string.tip_show_face_des);
        }else if (position == 1){
            // Page 1 uses only the second ImageView and forces it visible.
            holder.guid_pic_iv_2.setImageResource(R.drawable.guid_pic_3);
            holder.guid_pic_iv_2.setVisibility(View.VISIBLE);
            holder.item_guid_layout_1.setVisibility(View.GONE);
            holder.divider_view.setVisibility(View.GONE);
            holder.tip_tv.setText(R.string.tip_use_photo);
            holder.tip_desc_tv.setText(R.string.tip_use_photo_des);
        }else {
            holder.guid_pic_iv_1.setImageResource(R.drawable.guid_pic_4);
            holder.guid_pic_iv_2.setImageResource(R.drawable.guid_pic_5);
            holder.tip_tv.setText(R.string.tip_use_appropriate);
            holder.tip_desc_tv.setText(R.string.tip_use_appropriate_des);
        }
        // The page view itself is the key object, which isViewFromObject compares by identity.
        container.addView(holder.view);
        return holder.view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // Removes the stored view for this position instead of using the object passed in.
        container.removeView(list.get(position).view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        return view == object;
    }

    class ViewHolder{
        View view;
        ImageView guid_pic_iv_1;
        ImageView guid_pic_iv_2;
        View item_guid_layout_2;
        View item_guid_layout_1;
        View divider_view;
        TextView tip_tv;
        TextView tip_desc_tv;

        ViewHolder(View view){
            this.view = view;
            guid_pic_iv_1 = view.findViewById(R.id.guid_pic_iv_1);
            guid_pic_iv_2 = view.findViewById(R.id.guid_pic_iv_2);
            item_guid_layout_2 = view.findViewById(R.id.item_guid_layout_2);
            item_guid_layout_1 = view.findViewById(R.id.item_guid_layout_1);
            divider_view = view.findViewById(R.id.divider_view);
            tip_tv = view.findViewById(R.id.tip_tv);
            tip_desc_tv = view.findViewById(R.id.tip_desc_tv);
        }
    }

}
