/*
 * Binds message entries to rows inflated from item_message, showing each entry's title and
 * creation-time text. getView uses the view-holder pattern: the two TextViews are looked up once
 * when a row is inflated, stored as the row's tag, and read back when the row is recycled.
 */
package telnoza.com.cn.trainer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.MessageBean;

public class MessageAdapter extends MyBaseAdapter{

    private List<MessageBean.MessageInfo> messageInfoList = new ArrayList<>();

    public MessageAdapter(Context context, List list) {
        super(context, list);
        // A typed reference to the same list object passed to the base constructor, so getView can
        // read title and createTimeName without casting.
        this.messageInfoList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_message, null);
            viewHolder.tv_item_message_content = (TextView) convertView.findViewById(R.id.tv_item_message_content);
            viewHolder.tv_item_message_time = (TextView) convertView.findViewById(R.id.tv_item_message_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are overwritten on every bind, so a recycled row never keeps the previous
        // entry's content.
        viewHolder.tv_item_message_content.setText(messageInfoList.get(position).title);
        viewHolder.tv_item_message_time.setText(messageInfoList.get(position).createTimeName);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_item_message_content;
        private TextView tv_item_message_time;
    }
}
