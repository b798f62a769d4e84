/*
 * Bottom sheet popup offering camera, photo-library and cancel choices for picking an image. The
 * constructor inflates the pop_picture layout and sends all three button clicks to the caller's
 * listener. It sizes the window full-width by content height. A touch listener on the root view
 * dismisses the window when a release lands below a fixed height.
 */
package telnoza.com.cn.peixunjia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telnoza.com.cn.peixunjia.R;

public class AddImgPopupWindow extends
		PopupWindow {

	private View view;
	private TextView tv_pop_picture_camera,tv_pop_picture_photo,tv_pop_picture_cancel;

	@SuppressWarnings("deprecation")
	public AddImgPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_picture, null);

		tv_pop_picture_camera = (TextView) view
				.findViewById(R.id.tv_pop_picture_camera);
		tv_pop_picture_photo = (TextView) view
				.findViewById(R.id.tv_pop_picture_photo);
		tv_pop_picture_cancel = (TextView) view
				.findViewById(R.id.tv_pop_picture_cancel);

		// 取消按钮
		tv_pop_picture_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		tv_pop_picture_camera.setOnClickListener(itemsOnClick);
		tv_pop_picture_photo.setOnClickListener(itemsOnClick);
		// A view holds one click listener, so this replaces the dismiss listener set above; cancel
		// now closes the window only if itemsOnClick dismisses it.
		tv_pop_picture_cancel.setOnClickListener(itemsOnClick);

		/* 设置弹出窗口特征 */
		// 设置视图
		this.setContentView(this.view);
		// 设置弹出窗体的宽和高
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可获取焦点
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// view添加OnTouchListener监听，抬起时触屏位置低于155则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > 155) {
						dismiss();
					}

				}
				// Returning true consumes ACTION_DOWN, which is what lets the later ACTION_UP
				// reach this listener; for example, releasing at y=200 dismisses, while releasing
				// at y=100 leaves it open.
				return true;
			}
		});

	}

}
