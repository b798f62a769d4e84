/*
 * Shows the signed-in user's profile fields and avatar, reading everything from SharedPreferences.
 * The avatar comes from a cached userHeader.png file if it exists; otherwise it is downloaded from
 * the first icon in the stored login JSON, and the bundled default image is used when no
 * "userHeader" value is saved. onCreate wires the back and edit buttons and fills the fields.
 * onResume, which also runs right after onCreate on first start, repeats the avatar logic and the
 * field fill, so changes saved by EditeMyInfoDetailActivity appear on return.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.LoginBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.EditeMyInfoDetailActivity;

public class MyInfoDetailActivity extends Activity {

    private String userId;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_myinfo_username)
    private TextView tv_myinfo_username;
    @ViewInject(R.id.tv_myinfo_nickname)
    private TextView tv_myinfo_nickname;
    @ViewInject(R.id.tv_edite)
    private TextView tv_edite;
    @ViewInject(R.id.tv_myinfo_school)
    private TextView tv_myinfo_school;
    @ViewInject(R.id.tv_myinfo_jobyear)
    private TextView tv_myinfo_jobyear;
    @ViewInject(R.id.tv_myinfo_sex)
    private TextView tv_myinfo_sex;
    @ViewInject(R.id.tv_myinfo_position)
    private TextView tv_myinfo_position;
    /**
     * Copies of the saved profile strings; each is null when its key is missing, and
     * TextView.setText(null) then shows empty text.
     */
    private String userName;
    private String userNickName;
    private String userJobyear;
    private String userPostion;
    private String userSchool;
    private String userSex;
    @ViewInject(R.id.ll_myinfo_head)
    private LinearLayout ll_myinfo_head;
    private LoginBean loginBean;
    /**
     * Filled from the parsed "login" JSON; setHeader reads only element 0.
     */
    private List<LoginBean.LoginInfo> loginInfos = new ArrayList<>();
    private String userHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myinfo_activity);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        inintdata();
    }

    /**
     * Runs initUserInfo first, so the avatar is chosen before the buttons, title and text fields
     * are set up.
     */
    private void inintdata() {
        initUserInfo();
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_edite.setVisibility(View.VISIBLE);
        // The edit button opens the edit screen; the changed values reach this screen through the
        // onResume reload.
        tv_edite.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EditeMyInfoDetailActivity.class);
                startActivity(intent);
            }
        });
        tv_main_title.setText("我的资料");
        /*初始化用户信息数据*/
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
        userNickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userNickName", null);
        userJobyear = SharedPreferencesUtil.getStringData(getApplicationContext(), "userJobyear", null);
        userPostion = SharedPreferencesUtil.getStringData(getApplicationContext(), "userPostion", null);
        userSchool = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSchool", null);
        userSex = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSex", null);
        tv_myinfo_jobyear.setText(userJobyear);
        tv_myinfo_username.setText(userName);
        tv_myinfo_sex.setText(userSex);
        tv_myinfo_school.setText(userSchool);
        tv_myinfo_position.setText(userPostion);
        tv_myinfo_nickname.setText(userNickName);

        RelativeLayout rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        LinearLayout rlUsername = (LinearLayout) findViewById(R.id.rl_username);
        LinearLayout rlNickname = (LinearLayout) findViewById(R.id.rl_nickname);
        LinearLayout rlSex = (LinearLayout) findViewById(R.id.rl_sex);
        LinearLayout rlSchool = (LinearLayout) findViewById(R.id.rl_school);
        LinearLayout rlPosition = (LinearLayout) findViewById(R.id.rl_position);
        LinearLayout rlJobyear = (LinearLayout) findViewById(R.id.rl_jobyear);

    }

    public void initUserInfo() {
        String login = SharedPreferencesUtil.getStringData(getApplicationContext(), "login", null);
        // Expects "login" to hold JSON with a data list. The entries are appended without
        // clearing, so each call adds the parsed list again.
        loginBean = GsonUtil.jsonToBean(login, LoginBean.class);
        loginInfos.addAll(loginBean.data);
        userHeader = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", null);
        // Three cases: a saved header with a cached file uses the file, a saved header with no
        // file triggers a download, and no saved header shows the default asset.
        if (!TextUtils.isEmpty(userHeader)) {
            String path = Utils.tempFilePath(getApplicationContext()) + "/userHeader.png";
            File file = new File(path);
            if (file.exists()) {
                Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext()) + "/userHeader.png", ll_myinfo_head);
            } else {
                setHeader();
            }
        } else {
            BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.display(ll_myinfo_head, "assets/default_header.png");
        }

    }

    /**
     * Needs loginInfos to hold at least one entry. It downloads that entry's icon to
     * userHeader.png, which the cached-file branch of initUserInfo then finds on later calls.
     */
    public void setHeader() {
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(loginInfos.get(0).icon, Utils.tempFilePath(getApplicationContext()) + "/userHeader.png", new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("下载头像请求成功:" + responseInfo.result);
                // The round background is set only after the file has been written; on failure the
                // view keeps whatever it showed before.
                Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext()) + "/userHeader.png", ll_myinfo_head);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("下载头像请求失败:" + s);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar check runs again first, so a header removed or changed by the edit screen is
        // picked up before the text fields are refreshed.
        initUserInfo();
        /*初始化用户信息数据*/
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
        userNickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userNickName", null);
        userJobyear = SharedPreferencesUtil.getStringData(getApplicationContext(), "userJobyear", null);
        userPostion = SharedPreferencesUtil.getStringData(getApplicationContext(), "userPostion", null);
        userSchool = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSchool", null);
        userSex = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSex", null);
        tv_myinfo_jobyear.setText(userJobyear);
        tv_myinfo_username.setText(userName);
        tv_myinfo_sex.setText(userSex);
        tv_myinfo_school.setText(userSchool);
        tv_myinfo_position.setText(userPostion);
        tv_myinfo_nickname.setText(userNickName);
    }
}
