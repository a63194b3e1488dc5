/*
 * Shows one of four custom dialogs, chosen by an integer type, through a single shared instance.
 * getInstance replaces the stored Activity on every call, so each dialog is built on whichever
 * Activity asked last. Depending on the type, data is read as an image path, a money amount or a
 * map. The listener's next() is the caller's hook for what follows the dialog.
 */
package com.dravora.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.R;
import com.view.dialog.SimpleDialog;

import java.util.HashMap;

/**
 * 自定义通用dialog
 */
public class DialogUtil
{
	/**
	 * The single shared instance holds a reference to the last Activity passed in.
	 */
	static DialogUtil dialogUtil;
	private Activity mContext;

	private DialogUtil()
	{
	}

	//刷新上下文，动态获取上下文
	private void refreshContext(Activity act)
	{
		this.mContext = act;
	}

	public static DialogUtil getInstance(Activity act)
	{
		if (dialogUtil==null)
		{
			dialogUtil=new DialogUtil();
		}
		// Runs on every call, not only at creation, so each dialog uses the Activity given in this
		// call.
		dialogUtil.refreshContext(act);
		return dialogUtil;
	}

	/**
	 * 创建不同类型的dialog
	 *
	 * @param type 对话框类型
	 * @param data 对话框所需数据
	 * @param listener 回调函数
	 */
	public void showDialog(int type, Object data, final DialogListener listener)
	{

		// Any type outside 0 to 3 matches no case, so no dialog is shown.
		switch (type)
		{
			// Type 0 takes data as an image path. Tapping the image only dismisses the dialog and
			// never touches listener, so listener may be null here.
			case 0:
				//只有图片的dialog
				final SimpleDialog appDialog = new SimpleDialog(mContext);
				appDialog.setBtnGone()
						 .setSize(272, 365)
						 .addImagePath(String.valueOf(data))
						 .setCustomViewClickListener(new View.OnClickListener()
						 {
							 @Override
							 public void onClick(View v)
							 {
								 appDialog.dismiss();
							 }
						 })
						 .show();
				break;
			// data is shown as a money amount in the red packet text, and next() runs whenever the
			// dialog is dismissed.
			case 1:
				//自定义dialog
				View childView = LayoutInflater.from(mContext).inflate(R.layout.activity_guide_item_, null);
				ImageView ivGuide = (ImageView) childView.findViewById(R.id.app_guide_iv);
				ivGuide.setImageResource(R.drawable.ezzynow_pay_hongbao_dialog_bg);
				TextView tvGuide = (TextView) childView.findViewById(R.id.app_guide_tv);
				tvGuide.setText(String.format("恭喜您!\r\n获得 %s红包奖励!",StringUtil.getMoneySpaceStr(String.valueOf(data))));
				tvGuide.setVisibility(View.VISIBLE);
				final SimpleDialog dismissDialog = new SimpleDialog(mContext);
				dismissDialog.addView(childView).show();
				dismissDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						listener.next();
					}
				});
				break;
			// Tapping the image calls next() but does not dismiss this dialog itself.
			case 2:
				//只有图片的dialog
				SimpleDialog guideDialog = new SimpleDialog(mContext);
				guideDialog
						 .addImagePath(String.valueOf(data))
						 .setCustomViewClickListener(new View.OnClickListener()
						 {
							 @Override
							 public void onClick(View v)
							 {
								 listener.next();
							 }
						 })
						 .show();
				break;
			case 3:
				//回报dialog
				HashMap<Integer,String> resultMap = (HashMap<Integer,String>) data;
				View view = LayoutInflater.from(mContext).inflate(R.layout.reward_money, null);
				TextView tvMoney=(TextView) view.findViewById(R.id.tv_money);
				ImageView ivIcon=(ImageView) view.findViewById(R.id.iv_icon);
				tvMoney.setText(String.format("恭喜您!\t\n获得%s元奖励",resultMap.get(2)));
				if ("1".equals(resultMap.get(1))) {
					ivIcon.setImageResource(R.drawable.home_hongbao_1_icon);
				}else if ("2".equals(resultMap.get(1))) {
					ivIcon.setImageResource(R.drawable.home_hongbao_2_icon);
				}

				// The detail link calls next() without dismissing the dialog, while the close view
				// below only dismisses and does not call next().
				view.findViewById(R.id.tv_reward_detail).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.next();

					}
				});
				final SimpleDialog simpleDialog = new SimpleDialog(mContext);
				simpleDialog.setSize(279,467)
						 .setBtnGone()
						 .addView(view)
						 .show();
				view.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						simpleDialog.dismiss();

					}
				});
				break;
		}
	}

	/**
	 * Callback used by types 1, 2 and 3; type 0 does not call it.
	 */
	public interface DialogListener {
		void next();
	}
}
