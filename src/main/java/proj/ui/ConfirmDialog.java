/*
 * Builds an AlertDialog from the title, message, button labels and cancelable flag set beforehand.
 * When the dialog is shown, it replaces each button's click handling so that the dialog closes
 * only if the subclass callback returns true. create reads the fields at the time it is called, so
 * later setters affect only later dialogs, and show builds a new dialog each time.
 */
package proj.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框: 按钮的返回值决定对话框是否关闭
 */
public abstract class ConfirmDialog
{
	private final Context context;
	private String title;
	private String message;
	private String positive;
	private String negative;
	/**
	 * When true, the back key can close the dialog without calling either callback.
	 */
	private boolean cancelable = true;

	public ConfirmDialog(Context context)
	{
		this.context = context;
	}

	/**
	 * @return true 关闭对话框
	 */
	public abstract boolean onClickPositive();

	/**
	 * @return true 关闭对话框
	 */
	public abstract boolean onClickNegative();

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setPositiveString(String positive)
	{
		this.positive = positive;
	}

	public void setNegativeString(String negative)
	{
		this.negative = negative;
	}

	public void setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
	}

	public AlertDialog create()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setCancelable(cancelable);
		// A null label leaves that button out.
		if (positive != null)
		{
			// A null listener would still close the dialog on click, so the show listener below
			// replaces it.
			builder.setPositiveButton(positive, null);
		}
		if (negative != null)
		{
			builder.setNegativeButton(negative, null);
		}
		final AlertDialog dialog = builder.create();
		// 按钮在显示后才存在, 替换默认的点击即关闭
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface d)
			{
				bind(dialog, AlertDialog.BUTTON_POSITIVE, true);
				bind(dialog, AlertDialog.BUTTON_NEGATIVE, false);
			}
		});
		return dialog;
	}

	private void bind(final AlertDialog dialog, int which, final boolean isPositive)
	{
		View button = dialog.getButton(which);
		if (button == null)
		{
			return;
		}
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returning false keeps the dialog open, for example after input the callback
				// rejects.
				if (isPositive ? onClickPositive() : onClickNegative())
				{
					dialog.dismiss();
				}
			}
		});
	}

	public void show()
	{
		create().show();
	}
}
