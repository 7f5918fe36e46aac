/*
 * Takes a tapped coordinate from the launching intent and waits for the user to type text. On
 * confirm with non-empty text, it stores a PointEntity made of those coordinates and the text in
 * the static PointList, returns result code 101 and closes. The intent must carry extras with
 * "pointx" and "pointy".
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

public class AddThemeActivity extends BaseActivity {

	private Button btn;
	private EditText et_word;
	private int width;
	private float pointx,pointy;
	private String cutStyle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addtheme);
		setTitle("添加");
		width = AddThemeActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		pointx = getIntent().getExtras().getFloat("pointx");
		pointy = getIntent().getExtras().getFloat("pointy");
		UtilsLog.e("cj", pointx+"  "+pointy);
		et_word = (EditText)findViewById(R.id.et_word);
		btn = (Button)findViewById(R.id.btn);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text does nothing, so the screen stays open and no result is set.
				if(!StringUtils.isNullOrEmpty(et_word.getText().toString())){
					addPoint();
					setResult(101);
					finish();
				}
			}
		});
		
	}

	
	 private void addPoint(){
		 // The fourth constructor argument is always passed as an empty string here.
		 PointEntity pointEntity = new PointEntity(pointx, pointy, et_word.getText().toString(), "");
		 PointList.addPoint(pointEntity);
		 // Reading index 0 cannot fail, because a point was added just before.
		 UtilsLog.e("cj", PointList.pointList.size()+"111......"+PointList.pointList.get(0).toString());
	 }





}
