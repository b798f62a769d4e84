/*
 * Hosts the bottom bar: two fragment tabs share one frame, and a "me" panel takes that frame's
 * place when chosen, beside a publish popup and a search entry. showTab hides the current fragment
 * and adds or shows the chosen one in a single transaction, remembering it in current. Every "me"
 * entry except the panel itself, and publishing, first checks for a stored userId and sends the
 * user to LoginActivity when it is empty. onResume fetches the unread counts for a logged-in user,
 * and showNum shows or hides each badge.
 */
package telnoza.com.cn.peixunjia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.UnReadNumBean;
import telnoza.com.cn.peixunjia.fragment.CommunityFragment;
import telnoza.com.cn.peixunjia.fragment.InformationFragment;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.view.PublishPopupWindow;

/**
 * 主界面: the 资讯 tab and the app's other entries.
 */
public class MainActivity extends FragmentActivity {
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_main_info)
    private TextView tv_main_info;
    @ViewInject(R.id.fl_main_content)
    private FrameLayout fl_main_content;
    @ViewInject(R.id.tv_main_me)
    private TextView tv_main_me;
    @ViewInject(R.id.ll_main_me)
    private LinearLayout ll_main_me;
    @ViewInject(R.id.tv_me_message_num)
    private TextView tv_me_message_num;
    @ViewInject(R.id.tv_me_aboutme_num)
    private TextView tv_me_aboutme_num;
    @ViewInject(R.id.tv_main_community)
    private TextView tv_main_community;

    /**
     * Both tab fragments are created once in onCreate and reused; current is the one now shown,
     * null until the first showTab.
     */
    private Fragment informationFragment;
    private Fragment communityFragment;
    private Fragment current;
    /**
     * Recreated on each publish tap, so the listener always dismisses the popup that is showing.
     */
    private PublishPopupWindow publishPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Registered with the application so that MyApplication.exit can finish it along with the
        // other screens.
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        // the list screens size their image cells from this
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "screenWidth",
                String.valueOf(getResources().getDisplayMetrics().widthPixels));
        informationFragment = new InformationFragment();
        communityFragment = new CommunityFragment();
        // The 资讯 tab is the start screen; this first call adds its fragment to fl_main_content.
        showTab(informationFragment, tv_main_info);
    }

    @OnClick({R.id.tv_main_info, R.id.tv_main_community})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_info:
                showTab(informationFragment, tv_main_info);
                break;
            case R.id.tv_main_community:
                showTab(communityFragment, tv_main_community);
                break;
        }
    }

    /**
     * 我的: the "me" entries in place of the tab content; each one leads to LoginActivity while
     * nobody is logged in.
     */
    @OnClick({R.id.tv_main_me, R.id.tv_me_info, R.id.tv_me_publish, R.id.tv_me_collection, R.id.tv_me_focus,
            R.id.tv_me_message, R.id.tv_me_aboutme, R.id.tv_me_setting})
    private void onMeClick(View v) {
        // The 我的 entry needs no login: it only swaps the fragment frame for the me panel and
        // leaves current as it is, so the next tab tap hides the right fragment.
        if (v.getId() == R.id.tv_main_me) {
            fl_main_content.setVisibility(View.GONE);
            ll_main_me.setVisibility(View.VISIBLE);
            tv_main_title.setText(tv_main_me.getText());
        } else if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null))) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else if (v.getId() == R.id.tv_me_info) {
            startActivity(new Intent(getApplicationContext(), MyInfoDetailActivity.class));
        } else if (v.getId() == R.id.tv_me_publish) {
            startActivity(new Intent(getApplicationContext(), MyPublishActivity.class));
        } else if (v.getId() == R.id.tv_me_collection) {
            startActivity(new Intent(getApplicationContext(), MyCollectionActivity.class));
        } else if (v.getId() == R.id.tv_me_focus) {
            startActivity(new Intent(getApplicationContext(), MyFocusActivity.class));
        } else if (v.getId() == R.id.tv_me_message) {
            startActivity(new Intent(getApplicationContext(), MessageActivity.class));
        } else if (v.getId() == R.id.tv_me_aboutme) {
            startActivity(new Intent(getApplicationContext(), AboutMeActivity.class));
        } else if (v.getId() == R.id.tv_me_setting) {
            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        }
    }

    /** 发布: the publish menu above the bottom bar; publishing needs a logged-in user. */
    @OnClick({R.id.tv_main_publish})
    private void onPublish(View v) {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null))) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            return;
        }
        publishPopupWindow = new PublishPopupWindow(this, publishListener);
        // Anchored to the window's bottom and lifted by the tapped view's height, so the menu sits
        // above the bottom bar.
        publishPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, v.getHeight());
    }

    /** The menu's choices, as MyPublishActivity's: text, text with images, audio, video. */
    private View.OnClickListener publishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text and text-with-images share PublishTextActivity and differ only in the "flag"
            // extra; audio, and any other id, replace the intent entirely.
            Intent intent = new Intent(getApplicationContext(), PublishTextActivity.class);
            if (v.getId() == R.id.rb_popup_publish_text) {
                intent.putExtra("flag", "text");
            } else if (v.getId() == R.id.rb_popup_publish_img) {
                intent.putExtra("flag", "textimg");
            } else if (v.getId() == R.id.rb_popup_publish_audio) {
                intent = new Intent(getApplicationContext(), PublishAudioActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
            }
            startActivity(intent);
            // publishPopupWindow is assigned before the popup is shown, so it is set whenever a
            // choice is tapped.
            publishPopupWindow.dismiss();
        }
    };

    /** The search entry in the title bar. */
    @OnClick({R.id.iv_main_search})
    private void onSearch(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /** The unread counts beside 我的消息 and 与我相关, asked for each time the screen shows. */
    @Override
    protected void onResume() {
        super.onResume();
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        // Logged out: both badges are set to 0 and hidden, and no request is sent.
        if (TextUtils.isEmpty(userId)) {
            showNum(tv_me_message_num, 0);
            showNum(tv_me_aboutme_num, 0);
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Urls.UNREAD_NUM, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UnReadNumBean unReadNumBean = GsonUtil.jsonToBean(responseInfo.result, UnReadNumBean.class);
                // Only errorCode "1200" updates the badges; any other code leaves the counts last
                // shown.
                if ("1200".equals(unReadNumBean.errorCode)) {
                    showNum(tv_me_message_num, unReadNumBean.MessageNum);
                    showNum(tv_me_aboutme_num, unReadNumBean.AboutMeNum);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the badges keep their previous values; only a log line is written.
                LogUtils.e("未读数请求失败:" + s);
            }
        });
    }

    /**
     * A count of 0 or less hides the badge; e.g. 3 sets the text "3" and shows it.
     */
    private static void showNum(TextView num, int count) {
        num.setText(String.valueOf(count));
        num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void showTab(Fragment fragment, TextView tab) {
        ll_main_me.setVisibility(View.GONE);
        fl_main_content.setVisibility(View.VISIBLE);
        // One transaction hides the old tab and shows or adds the new one, so the two never show
        // at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // A fragment is added only on its first visit, because adding it again throws; show keeps
        // its existing view and state.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main_content, fragment);
        }
        // commit is asynchronous: the change is applied on a later pass of the main loop.
        transaction.commit();
        // Choosing the tab already shown hides and then shows the same fragment in one
        // transaction, which leaves it visible.
        current = fragment;
        tv_main_title.setText(tab.getText());
    }
}
