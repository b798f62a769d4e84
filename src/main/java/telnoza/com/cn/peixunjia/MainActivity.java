package telnoza.com.cn.peixunjia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.fragment.InformationFragment;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;

/**
 * 主界面: the 资讯 tab and the app's other entries.
 */
public class MainActivity extends FragmentActivity {
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_main_info)
    private TextView tv_main_info;

    private Fragment informationFragment;
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        // the list screens size their image cells from this
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "screenWidth",
                String.valueOf(getResources().getDisplayMetrics().widthPixels));
        informationFragment = new InformationFragment();
        showTab(informationFragment, tv_main_info);
    }

    @OnClick({R.id.tv_main_info})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_info:
                showTab(informationFragment, tv_main_info);
                break;
        }
    }

    private void showTab(Fragment fragment, TextView tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_main_content, fragment);
        }
        transaction.commit();
        current = fragment;
        tv_main_title.setText(tab.getText());
    }
}
