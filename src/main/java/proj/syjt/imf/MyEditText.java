/*
 * A plain EditText built from a context; MyEditorActionListener watches its text.
 */
package proj.syjt.imf;

import android.content.Context;
import android.widget.EditText;

/**
 * 游戏输入栏
 */
public class MyEditText extends EditText {
	public MyEditText(Context context) {
		super(context);
	}
}
