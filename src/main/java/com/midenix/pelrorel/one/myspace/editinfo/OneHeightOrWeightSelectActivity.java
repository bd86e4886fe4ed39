/*
 * Lets the user pick a height in centimetres or a weight in kilograms from a picker wheel, then
 * sends the choice to the server as a user-info update. onCreate reads from the launching intent
 * which field to edit and its current value. It builds the list of choices from a range that
 * depends on the current user's sex, and it wires up the picker, save and back controls. The save
 * button and the confirm answer of the back dialog both build the request and call saveUserInfo;
 * on success the new value goes back to the caller with result code 4420 and the screen closes.
 * The handlers share and update selectedIndex, selectedValue and updateRequest.
 */
package com.midenix.pelrorel.one.myspace.editinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.DefaultCallBack;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.data.UserInterestProvider;
import com.midenix.pelrorel.model.request.UpdateUserInfoRequest;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.PickerView2;

/**
 * 编辑体重、身高页
 */

public class OneHeightOrWeightSelectActivity extends OneBaseActivity {
	/**
	 * True when the caller passed no usable value and a default was preselected, so that save
	 * still sends a request even if the user never moved the picker.
	 */
	boolean usesDefault = false;
	Intent intent;// 获取传过来的内容

	private ImageView backButton;// 返回按钮

	String initialValue;// 初始的值
	private PickerView2 picker;// 选择的控件

	UpdateUserInfoRequest updateRequest = null;// 更新的请求
	TextView contentText;// 选择后得到的具体内容
	private TextView titleText;// 标题栏文字
	/** 显示的所有的数据 */
	String[] values;

	String selectName;
	/**
	 * Holds the raw value from the intent until getValues replaces it with that value's position
	 * in values; after that the change listener keeps it as the picker position.
	 */
	int selectedIndex;

	String selectedValue;
	/**
	 * Parsed from selectedValue just before saving and returned to the caller in the result
	 * intent.
	 */
	int selectedNumber;// 真实的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_activity_height_weight_select);
		intent = getIntent();
		selectName = intent.getStringExtra("KEY_SELECT_NAME");

		// The extra carries the stored height or weight itself, for example 175, not a list
		// position; 0 means nothing is stored.
		selectedIndex = intent.getIntExtra("KEY_SELECT_VALUE",
				0);

		// Sex 0 uses the ranges 160-190 cm and 60-90 kg; any other value uses 150-175 cm and 40-70
		// kg.
		int sex = MyApplication.getInstance().getCurrentUser().getSex();

		// 根据选择项执行语句
		if ("KEY_SELECT_HEIGHT".equals(selectName)) {
			if (selectedIndex > 0) {
				if (sex == 0) {
					values = this.getValues(160, 190, selectedIndex);
				}else {
					values  = this.getValues(150, 175, selectedIndex);
				}
				
			} else {
				// With nothing stored, a middle value is preselected: 175 or 160 cm here, 70 or 45
				// kg in the weight branch.
				if (sex == 0) {
					values = this.getValues(160, 190, 175);
				}else {
					values  = this.getValues(150, 175, 160);
				}
				
				usesDefault = true;
			}
		} else if ("KEY_SELECT_WEIGHT".equals(selectName)) {
			if (selectedIndex > 0) {
				if (sex == 0) {
					values = this.getValues(60, 90, selectedIndex);
				}else {
					values  = this.getValues(40, 70, selectedIndex);
				}
			} else {
				if (sex == 0) {
					values = this.getValues(60, 90, 70);
				}else {
					values  = this.getValues(40, 70, 45);
				}
				
				usesDefault = true;
			}
		}

		// selectedIndex is now an index into values, and the starting text is kept so later code
		// can tell whether the user changed it.
		this.initialValue = values[selectedIndex];
		this.selectedValue = this.initialValue;

		contentText = (TextView) this.findViewById(R.id.edit_info_content);

		picker = (PickerView2) this.findViewById(R.id.edit_info_select1);
		titleText = (TextView) this.findViewById(R.id.edit_info_nav_title);
		backButton = (ImageView) this.findViewById(R.id.edit_info_nav_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});

		if ("KEY_SELECT_HEIGHT".equals(selectName)) {
			((TextView) this.findViewById(R.id.edit_info_title)).setText("身高");
			titleText.setText("身高");
			contentText.setText(initialValue + "cm");
		} else if ("KEY_SELECT_WEIGHT".equals(selectName)) {
			((TextView) this.findViewById(R.id.edit_info_title)).setText("体重");
			titleText.setText("体重");
			contentText.setText(initialValue + "kg");
		}

		((TextView) this.findViewById(R.id.edit_info_nav_save))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Sends a request when the value changed or when a default was shown, so
						// that accepting the default still stores it; otherwise the screen just
						// closes.
						if (usesDefault == true
								|| !initialValue.equals(selectedValue)) {

							if (StringUtils.isEmpty(selectedValue)) {
								return;
							}

							updateRequest = getUpdateRequest();

							if ("KEY_SELECT_HEIGHT"
									.equals(selectName)) {
								selectedNumber = Integer
										.parseInt(selectedValue);
								updateRequest.setHeight(selectedNumber);
							} else if ("KEY_SELECT_WEIGHT"
									.equals(selectName)) {

								selectedNumber = Integer
										.parseInt(selectedValue);
								updateRequest.setWeight(selectedNumber);
							}

							// The progress dialog is passed on so that both network callbacks can
							// dismiss it.
							DialogFragment fragment = DialogUtils
									.showProgressFragment(null,
											getSupportFragmentManager());
							saveUserInfo(fragment);
						} else {
							finish();
						}
					}
				});

		// Picker positions 0..length-1 map one-to-one onto values, so the position the listener
		// reports indexes the array directly.
		picker.setMaxValue(values.length - 1);
		picker.setMinValue(0);
		picker.setDisplayedValues(values);
		picker.setFocusable(true);
		picker.setFocusableInTouchMode(true);
		picker.setEditTextInput(false);
		picker.setValue(selectedIndex);
		picker.setTextStyle(20, R.color.color_181818);
		picker.setUnSelectTextStyle(18, UIUtils.getColor(R.color.C4));
		picker.setOnValueChangedListener(new PickerView2.OnValueChangeListener() {
			@Override
			public void onValueChange(PickerView2 picker, int oldVal, int newVal) {
				selectedIndex = newVal;
				if (values != null) {
					selectedValue = values[selectedIndex];
					if ("KEY_SELECT_HEIGHT".equals(selectName)) {
						contentText.setText(selectedValue + "cm");
					} else if ("KEY_SELECT_WEIGHT"
							.equals(selectName)) {
						contentText.setText(selectedValue + "kg");
					}
				}
			}
		});
	}

	final void confirmExit() {
		// Only a changed value prompts; a preselected default the user left alone closes without
		// saving, unlike the save button.
		if (!initialValue.equals(selectedValue)) {
			DialogUtils.showDialogFragment("是否保存", "否", "是",
					new MyDialogListener() {

						@Override
						public void onConfirm(DialogFragment dialog) {
							dialog.dismiss();

							updateRequest = getUpdateRequest();
							selectedNumber = Integer.parseInt(selectedValue);

							if ("KEY_SELECT_HEIGHT"
									.equals(selectName)) {
								updateRequest.setHeight(Integer
										.parseInt(selectedValue));
							} else if ("KEY_SELECT_WEIGHT"
									.equals(selectName)) {
								updateRequest.setWeight(Integer
										.parseInt(selectedValue));
							}

							DialogFragment fragment = DialogUtils
									.showProgressFragment(null,
											getSupportFragmentManager());
							saveUserInfo(fragment);
						}

						@Override
						public void onCancel() {
							// Declining discards the change and closes.
							finish();
						}
					}, getSupportFragmentManager());
		} else {
			finish();
		}
	}

	/**
	 * Nothing is sent when no request has been built.
	 */
	private void saveUserInfo(final DialogFragment fragment) {
		if (updateRequest != null) {
			UserInterestProvider.updateUser(updateRequest,
					CommonResponse.class, new DefaultCallBack() {
						@Override
						public boolean onSuccess(String url,
								Object response) {
							// Clearing the request makes the next getUpdateRequest start from a
							// new object.
							updateRequest = null;
							if (fragment != null) {
								fragment.dismiss();
							}

							UIUtils.showToast("修改成功");

							/** 更新界面 */
							Intent intent = new Intent();
							intent.putExtra("KEY_SELECT_NAME",
									selectName);
							intent.putExtra("KEY_SELECT_VALUE",
									selectedNumber);
							// The caller receives the field name and the saved number under the
							// same keys this screen was started with.
							setResult(4420, intent);
							finish();

							return super.onSuccess(url, response);
						}

						@Override
						public boolean onFailure(String url,
								HttpException error) {

							// On failure the request object is kept and the screen stays open, so
							// another save reuses and refills it.
							if (fragment != null) {
								fragment.dismiss();
							}
							UIUtils.showToast("修改失败");

							return super.onFailure(url, error);
						}
					});
		}
	}

	/**
	 * Reuses any pending request and copies the caller's KEY_FROM_PAGE extra into it only when
	 * that extra is non-zero.
	 */
	private UpdateUserInfoRequest getUpdateRequest() {
		if (updateRequest == null) {
			updateRequest = new UpdateUserInfoRequest();
		}

		int fromPage = intent.getIntExtra(
				"KEY_FROM_PAGE", 0);
		if(fromPage != 0) {
			updateRequest.setFromPage(fromPage);
		}
		
		return updateRequest;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to confirmExit and consumed by returning true, so the default back handling
		// does not close the screen first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/** 返回数据 */
	public String[] getValues(int min, int max, int selelcedValue) {
		// Builds a string for each whole number from min to max inclusive, so 160..190 gives 31
		// entries. As a side effect it moves selectedIndex to the position of selelcedValue; 175
		// gives position 15.
		String[] values = new String[max - min + 1];
		for (int index = 0; index < values.length; index++) {
			int value = min + index;
			values[index] = String.valueOf(value);
			if (selelcedValue == value) {
				selectedIndex = index;
			}
		}
		// If no entry matched, selectedIndex still equals the raw value passed in, so it falls
		// back to position 0; a stored 200 with the range 160-190 opens at 160.
		if (selectedIndex == selelcedValue) {
			selectedIndex = 0;
		}

		return values;
	}
}
