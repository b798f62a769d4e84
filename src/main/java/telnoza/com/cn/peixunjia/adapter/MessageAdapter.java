/*
 * Binds each message to a row, inflated from item_message, showing an icon, title, content and
 * creation time. Views are reused through a ViewHolder kept in the row's tag, and the icon is
 * chosen from isRead.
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
import telnoza.com.cn.peixunjia.bean.MessageBean;

/**
 * Function:消息适配器
 */
public class MessageAdapter extends MyBaseAdapter {
    /**
     * Same reference as the constructor's list, whose items must be MessageBean.MessageInfo.
     */
    private List<MessageBean.MessageInfo> messageInfoList = new ArrayList<>();

    public MessageAdapter(Context context, List list) {
        super(context, list);
        this.messageInfoList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row view is inflated and searched for its children; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_message, null);
            viewHolder.iv_item_message = (ImageView) convertView.findViewById(R.id.iv_item_message);
            viewHolder.tv_item_message_name = (TextView) convertView.findViewById(R.id.tv_item_message_name);
            viewHolder.tv_item_message_content = (TextView) convertView.findViewById(R.id.tv_item_message_content);
            viewHolder.tv_item_message_time = (TextView) convertView.findViewById(R.id.tv_item_message_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // isRead equal to "0" picks the notice icon, and any other value picks notice_gray. Both
        // branches set the icon, so a recycled row never keeps the earlier one. isRead must be
        // non-null.
        if (messageInfoList.get(position).isRead.equals("0")) {
            viewHolder.iv_item_message.setBackgroundResource(R.mipmap.notice);
        } else {
            viewHolder.iv_item_message.setBackgroundResource(R.mipmap.notice_gray);
        }
        viewHolder.tv_item_message_name.setText(messageInfoList.get(position).title);
        viewHolder.tv_item_message_content.setText(messageInfoList.get(position).content);
        viewHolder.tv_item_message_time.setText(messageInfoList.get(position).createTimeName);
        return convertView;
    }

    /**
     * Caches the four child views of one row.
     */
    private class ViewHolder {
        private ImageView iv_item_message;
        private TextView tv_item_message_name, tv_item_message_content, tv_item_message_time;
    }
}
