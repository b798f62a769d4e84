/*
 * Binds praise entries to list rows. getView inflates item_praise_list only when no recycled row
 * is given, keeps the three child views in a ViewHolder stored as the row's tag, and fills them
 * from the entry at the position. The list handed to the constructor goes to MyBaseAdapter and is
 * also kept here, typed as PraiseList entries.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.PraiseListBean;
import telnoza.com.cn.peixunjia.util.Utils;

public class PraiseListAdapter extends MyBaseAdapter{
    /**
     * The initial empty list is replaced in the constructor. The raw List parameter is assigned
     * unchecked, so its elements must be PraiseListBean.PraiseList, or the field reads in getView
     * throw ClassCastException.
     */
    private List<PraiseListBean.PraiseList> list = new ArrayList<>();
    public PraiseListAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no row can be reused, so a new one is inflated and its children
        // are looked up once. Otherwise the holder saved by setTag is reused and findViewById is
        // skipped.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_praise_list, null);
            viewHolder.iv_item_praise_list = (ImageView) convertView.findViewById(R.id.iv_item_praise_list);
            viewHolder.tv_item_praise_list_name = (TextView) convertView.findViewById(R.id.tv_item_praise_list_name);
            viewHolder.tv_item_praise_list_time = (TextView) convertView.findViewById(R.id.tv_item_praise_list_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar is loaded from the icon URL through Utils, which also gets the entry's
        // userId; name and timeDesc go straight into the two text views.
        Utils.setRoundBackImgFromUrl(context,list.get(position).icon, viewHolder.iv_item_praise_list,list.get(position).userId);
        viewHolder.tv_item_praise_list_name.setText(list.get(position).name);
        viewHolder.tv_item_praise_list_time.setText(list.get(position).timeDesc);
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_item_praise_list;
        private TextView tv_item_praise_list_name;
        private TextView tv_item_praise_list_time;
    }
}
