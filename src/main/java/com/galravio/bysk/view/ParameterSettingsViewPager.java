/*
 * Collects five camera-mounting measurements from text fields and passes them on when the next
 * button is pressed. The constructor inflates the layout, and init binds the fields and wires the
 * button. The listener set through setOnNextOnClickListener receives the values as trimmed strings
 * in a fixed order.
 */
package com.galravio.bysk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galravio.bysk.R;
import com.galravio.bysk.interfas.BasePager;

/*
 * Function:参数设置viewpager
 */
public class ParameterSettingsViewPager extends BasePager{

	private View mView;
	private Context mContext;
	private Button mNextBtn;
	
	private EditText et_camera_mounting_height;
	private EditText et_camera_to_the_bumper;
	private EditText et_camera_away_from_left_wheel;
	private EditText et_camera_distance_from_right_wheel;
	private EditText et_camera_distance_from_wheel;
	
	/**
	 * Optional; while it is null, pressing next does nothing.
	 */
	private OnNextOnClickListener onNextOnClickListener;

	public ParameterSettingsViewPager(Context context) {
		super();
		mContext = context;
		mView = View.inflate(context, R.layout.viewpager_parametersetting, null);
	}

	public void setOnNextOnClickListener(
			OnNextOnClickListener onNextOnClickListener) {
		this.onNextOnClickListener = onNextOnClickListener;
	}

	@Override
	public void initData() {

	}
	
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		// These lookups must run in init before any click, since the button handler reads all five
		// fields.
		et_camera_mounting_height = mView.findViewById(R.id.et_camera_mounting_height);
		et_camera_to_the_bumper = mView.findViewById(R.id.et_camera_to_the_bumper);
		et_camera_away_from_left_wheel = mView.findViewById(R.id.et_camera_away_from_left_wheel);
		et_camera_distance_from_right_wheel = mView.findViewById(R.id.et_camera_distance_from_right_wheel);
		et_camera_distance_from_wheel = mView.findViewById(R.id.et_camera_distance_from_wheel);

		//下一步按钮
		mNextBtn = mView.findViewById(R.id.btn_next);

		mNextBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(onNextOnClickListener!=null){
					// Values are passed on unparsed, so an empty field arrives as an empty string
					// and any number checks are left to the listener; an input of " 1.2 " reaches
					// it as "1.2". The argument order is height, bumper, left wheel, right wheel,
					// wheel, which matches the interface.
					onNextOnClickListener.nextOnClickListener(et_camera_mounting_height.getText().toString().trim(),
							et_camera_to_the_bumper.getText().toString().trim(),
							et_camera_away_from_left_wheel.getText().toString().trim(),
							et_camera_distance_from_right_wheel.getText().toString().trim(),
							et_camera_distance_from_wheel.getText().toString().trim());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		
	}
	
	/*
	 * 下一步按钮点击回调
	 */
	public interface OnNextOnClickListener{
		void nextOnClickListener(String camera_mounting_height,String camera_to_the_bumper,String camera_away_from_left_wheel,String camera_distance_from_right_wheel,String camera_distance_from_wheel);
	}

}
