/*
 * Binds praise entries to rows inflated from item_praise_list, each showing a round avatar, a name
 * and a time description. getView looks up the three views once per new row and caches them in a
 * ViewHolder tag. On every call it rebinds them from the entry at the position.
 */
package telnoza.com.cn.trainer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.PraiseListBean;
import telnoza.com.cn.peixunjia.util.Utils;

public class PraiseListAdapter extends MyBaseAdapter{

    private List<PraiseListBean.PraiseList> list = new ArrayList<>();

    public PraiseListAdapter(Context context, List list) {
        super(context, list);
        // A typed reference to the list given to the base constructor, so reads of icon, userId,
        // name and timeDesc need no cast.
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_praise_list, null);
            viewHolder.iv_item_praise_list = (ImageView) convertView.findViewById(R.id.iv_item_praise_list);
            viewHolder.tv_item_praise_list_name = (TextView) convertView.findViewById(R.id.tv_item_praise_list_name);
            viewHolder.tv_item_praise_list_time = (TextView) convertView.findViewById(R.id.tv_item_praise_list_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar helper gets the context, the icon URL, the target view and the user id, and
        // is called on each bind, including for recycled rows.
        Utils.setRoundBackImgFromUrl(context, list.get(position).icon, viewHolder.iv_item_praise_list, list.get(position).userId);
        viewHolder.tv_item_praise_list_name.setText(list.get(position).name);
        viewHolder.tv_item_praise_list_time.setText(list.get(position).timeDesc);

        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_item_praise_list;
        private TextView tv_item_praise_list_name, tv_item_praise_list_time;
    }
}
