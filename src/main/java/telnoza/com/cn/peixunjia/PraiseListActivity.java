/*
 * Lists the users who praised one community post, whose id arrives as the intent extra "id".
 * onCreate injects the views, sets the title and requests page 1. processData appends the returned
 * entries and sets a fresh adapter, and tapping a row opens DetailInfoFocusActivity for that
 * user's cuserId.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.adapter.PraiseListAdapter;
import telnoza.com.cn.peixunjia.bean.PraiseListBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class PraiseListActivity extends Activity {

    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.rl_praise_list)
    private PullToRefreshListView rl_praise_list;
    private PraiseListBean praiseListBean;
    /**
     * Starts at 1 and is not changed in this class, so only the first page is requested.
     */
    private int pageNo = 1;
    private String id;
    private List<PraiseListBean.PraiseList> praiseLists = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_praise_list);
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("点赞的人");
        // This must be read before getData, which sends it as communityId.
        id = getIntent().getStringExtra("id");
        getData();
        rl_praise_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), DetailInfoFocusActivity.class);
                // The click position is offset by one from the data list, so position 1 opens the
                // user in entry 0.
                intent.putExtra("cuserId",praiseLists.get(position-1).userId);
                startActivity(intent);
            }
        });
    }

    private void getData(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("pageNo", "" + pageNo);
        requestParams.addBodyParameter("communityId",id);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_PRAISE_LIST, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区详情点赞列表请求成功:"+responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged; the list stays empty.
                LogUtils.e("社区详情点赞列表请求失败:"+s);
            }
        });
    }

    /**
     * New entries are appended to praiseLists, and the adapter is replaced over the full list. An
     * errorCode other than "1200" or an empty zambia list leaves the screen unchanged, with no
     * message.
     */
    private void processData(String json){
        praiseListBean = GsonUtil.jsonToBean(json, PraiseListBean.class);
        if (praiseListBean.errorCode.equals("1200")){
            if (praiseListBean.zambia.size() >0){
                praiseLists.addAll(praiseListBean.zambia);
                rl_praise_list.setAdapter(new PraiseListAdapter(getApplicationContext(),praiseLists));
            }
        }
    }

    @OnClick({R.id.iv_inc_title_back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;
        }
    }
}
