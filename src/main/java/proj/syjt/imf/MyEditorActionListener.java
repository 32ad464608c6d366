/*
 * Turns typing in a MyEditText into Handler messages, each carrying the text under the Bundle key
 * content: every edit sends MSG_CHANGE_INPUT and the IME Done action sends MSG_COMPLETE_INPUT. The
 * constructor registers only the text watcher, so onEditorAction runs only once this object is
 * also set as the box's editor action listener.
 */
package proj.syjt.imf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import proj.syjt.MyHandler;

/**
 * 输入法监听: 输入中的内容以消息11交给handler, 完成时以消息3交给handler
 */
public class MyEditorActionListener implements TextView.OnEditorActionListener, TextWatcher {
	private final Handler handler;

	public MyEditorActionListener(MyEditText editText, Handler handler) {
		this.handler = handler;
		editText.addTextChangedListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			send(MyHandler.MSG_COMPLETE_INPUT, v.getText().toString());
			// True marks Done as handled; other actions return false so their default handling
			// goes on.
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		send(MyHandler.MSG_CHANGE_INPUT, s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void send(int what, String content) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
