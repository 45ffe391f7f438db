/*
 * Stand-in for the barcode scanner (a camera device): a plain screen where the digits printed
 * under the barcode are typed. OK finishes with RESULT_OK and the code in the extra "result";
 * back cancels. No camera is used.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeEdit = new EditText(this);
		codeEdit.setHint("条码下方的数字");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(codeEdit);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				if (code.length() == 0)
					return;
				setResult(RESULT_OK, new Intent().putExtra("result", code));
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
