package telnoza.com.cn.peixunjia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.util.Utils;

/**
 * Function:社区详情 -- 点赞人的头像. Each item is "icon,userId": the face is shown round (kept under
 * the user's id), or the default face when the praiser has no icon.
 */
public class PraiseImgAdapter extends MyBaseAdapter {
    private List<String> list = new ArrayList<>();

    public PraiseImgAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // each column of the grid is 110 wide (CommunityDetailActivity)
            imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
        } else {
            imageView = (ImageView) convertView;
        }
        String item = list.get(position);
        String icon = item.substring(0, item.lastIndexOf(','));
        String userId = item.substring(item.lastIndexOf(',') + 1);
        if (TextUtils.isEmpty(icon) || icon.equals("null")) {
            imageView.setBackgroundResource(R.mipmap.default_header);
        } else {
            Utils.setRoundBackImgFromUrl(context, icon, imageView, userId);
        }
        return imageView;
    }
}
