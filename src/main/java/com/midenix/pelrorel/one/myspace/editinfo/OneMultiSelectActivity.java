/*
 * Lets the user set one of five profile fields from a picker and uploads the choice as a user-info
 * update; the KEY_MULTI_EDIT_TYPE extra picks the field (1 occupation, 2 education, 3 relationship
 * status, 4 height, 5 weight). onCreate turns the stored value from the intent into a picker
 * position and fills values from string-array resources or from a numeric range. Picker changes
 * update selectedIndex, selectedValue and the label through refreshValueText. The save button in
 * onClick builds the request and calls saveChanges, which on success writes the new value into the
 * application's cached UserView and closes. Leaving with an unsaved change opens a two-button
 * dialog.
 */
package com.midenix.pelrorel.one.myspace.editinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.DefaultCallBack;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.data.UserInterestProvider;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.request.UpdateUserInfoRequest;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.myspace.OneSpaceTwoBtnDialog;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.PickerView2;

public class OneMultiSelectActivity extends OneBaseActivity implements View.OnClickListener,
		OneSpaceTwoBtnDialog.OneSpaceTwoBtnListener {
	/**
	 * Set when the intent held no stored value, so saving the preselected default still sends a
	 * request.
	 */
	private boolean usesDefault = false;

	private Intent intent;// 获取传过来的内容

	private ImageView backButton;// 返回按钮

	private String initialValue;// 初始的值
	private PickerView2 picker;// 选择的控件

	private UpdateUserInfoRequest updateRequest = null;// 更新的请求
	private TextView occupationText;// 选择后得到的具体内容

	private TextView saveText;// 保存的控件

	private TextView navTitleText;// 标题栏的标题

	private TextView titleText;// 主要内容

	String[] values;// 显示具体的数据

	String selectedValue;
	int selectedIndex;

	/**
	 * Selects the choices, the labels and the request setter used; read from the intent in
	 * onCreate.
	 */
	private int editType = 1;// 编辑类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_activity_multi_select);
		intent = getIntent();
		occupationText = (TextView) this.findViewById(R.id.tv_occupation);

		picker = (PickerView2) this.findViewById(R.id.user_picker_occupation);
		navTitleText = (TextView) this.findViewById(R.id.edit_info_nav_title);

		titleText = (TextView) this.findViewById(R.id.edit_info_title);
		backButton = (ImageView) this.findViewById(R.id.edit_occupation_nav_back);
		backButton.setOnClickListener(this);

		saveText = (TextView) this.findViewById(R.id.save_info);
		saveText.setOnClickListener(this);

		// 此处的值为真实的值,需要界面显示时需要减去一
		selectedIndex = intent.getIntExtra("KEY_MULTI_EDIT_ID", 1);
		editType = intent.getIntExtra("KEY_MULTI_EDIT_TYPE", 1);

		// Ids for types 1-3 become 0-based picker positions, so occupation id 3 opens at position
		// 2; an id of 0 keeps position 0 and marks the default.
		if (editType < 4) {
			if (selectedIndex > 0) {
				selectedIndex = selectedIndex - 1;
			} else {
				usesDefault = true;
			}
		}

		// 根据选择项执行语句 1、职业，2，学历，3情感，4、身高，5、体重
		switch (editType) {
		case 1:
			/** 职业 */
			values = this.getResources().getStringArray(R.array.occupaiton);
			titleText.setText("职业");
			navTitleText.setText("职业");
			break;
		case 2:
			/** 学历 */
			values = this.getResources().getStringArray(R.array.education);
			titleText.setText("学历");
			navTitleText.setText("学历");

			break;
		case 3:
			/** 情感 */
			values = this.getResources().getStringArray(R.array.emotion);
			titleText.setText("情感状况");
			navTitleText.setText("情感状况");
			break;
		case 4:
			/** 身高 */
			titleText.setText("身高");
			navTitleText.setText("身高");
			// Sex 0 uses 160-190 cm with default 175; any other value uses 150-175 cm with default
			// 160.
			int sex = MyApplication.getInstance().getCurrentUser().getSex();
			if (selectedIndex > 0) {
				if (sex == 0) {
					values = this.getValues(160, 190, selectedIndex);
				} else {
					values = this.getValues(150, 175, selectedIndex);
				}
			} else {
				if (sex == 0) {
					values = this.getValues(160, 190, 175);
				} else {
					values = this.getValues(150, 175, 160);
				}
				usesDefault = true;
			}
			break;
		case 5:
			/** 体重 */
			titleText.setText("体重");
			navTitleText.setText("体重");
			int sex1 = MyApplication.getInstance().getCurrentUser().getSex();
			if (selectedIndex > 0) {
				if (sex1 == 0) {
					values = this.getValues(60, 90, selectedIndex);
				} else {
					values = this.getValues(40, 70, selectedIndex);
				}
			} else {
				if (sex1 == 0) {
					values = this.getValues(60, 90, 70);
				} else {
					values = this.getValues(40, 70, 45);
				}
				usesDefault = true;
			}

			break;
		default:
			break;
		}

		// The starting value is kept so that save and back can tell whether the user changed it.
		initialValue = values[selectedIndex];
		selectedValue = initialValue;
		this.refreshValueText();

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
					refreshValueText();
				}
			}
		});
	}

	/** 更新值 */
	final void refreshValueText() {
		// Only height and weight get a unit suffix; text choices are shown as they are.
		if (editType == 4) {
			occupationText.setText(selectedValue + "cm");
		} else if (editType == 5) {
			occupationText.setText(selectedValue + "kg");
		} else {
			occupationText.setText(selectedValue);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExitOrSave();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_info:
			// A changed value, or a default shown because nothing was stored, is sent; otherwise
			// the screen simply closes.
			if (usesDefault == true || !initialValue.equals(selectedValue)) {
				if (updateRequest == null) {
					updateRequest = new UpdateUserInfoRequest();
				}

				int fromPage = intent.getIntExtra("KEY_FROM_PAGE", 0);
				if (fromPage != 0) {
					updateRequest.setFromPage(fromPage);
				}

				/** 职业，2，学历，3情感，4、身高，5、体重 */
				switch (editType) {
				// Adding one turns the position back into the 1-based id that onCreate shifted
				// down. Relationship status is sent as its text, and height and weight as numbers
				// parsed from the label.
				case 1:
					updateRequest.setOccupationId(selectedIndex + 1);
					break;
				case 2:
					updateRequest.setEductionId(selectedIndex + 1);
					break;
				case 3:
					updateRequest.setAffective(selectedValue);
					break;
				case 4:
					updateRequest.setHeight(Integer.valueOf(selectedValue));
					break;
				case 5:
					updateRequest.setWeight(Integer.valueOf(selectedValue));
					break;
				default:
					break;
				}
				DialogFragment fragment = DialogUtils.showProgressFragment(null, getSupportFragmentManager());
				saveChanges(fragment);
			} else {
				finish();
			}
			break;

		case R.id.edit_occupation_nav_back:
			confirmExitOrSave();
			break;

		default:
			break;
		}

	}

	/** 执行返回的操作 */
	private void confirmExitOrSave() {
		// Compares only the value, so an untouched default closes without asking.
		if (!initialValue.equals(selectedValue)) {

			// This activity implements OneSpaceTwoBtnListener, and its positive and negative
			// callbacks below either save or finish.
			OneSpaceTwoBtnDialog dialog = OneSpaceTwoBtnDialog.getInstance("未保存，是否先要保存后再返回？", "", "");
			dialog.show(getSupportFragmentManager(), "twobtn");
		} else {
			finish();
		}
	}

	/**
	 * 保存修改的信息
	 */
	private void saveChanges(final DialogFragment fragment) {
		// Nothing is sent when no request has been built.
		if (updateRequest != null) {
			UserInterestProvider.updateUser(updateRequest, CommonResponse.class, new DefaultCallBack() {
				@Override
				public boolean onSuccess(String url, Object response) {
					updateRequest = null;
					if (fragment != null) {
						fragment.dismiss();
					}

					UIUtils.showToast("修改成功");

					// After the server accepts the change, the cached profile is updated locally,
					// with ids stored 1-based as in the request; no result intent is set, so the
					// change is reported only through UserView.
					UserView userView = MyApplication.getInstance().getUserView();
					switch (editType) {
					case 1:
						userView.setOccupation(selectedValue);
						userView.setOccupationId(selectedIndex + 1);
						break;
					case 2:
						userView.setEducation(selectedValue);
						userView.setEducationId(selectedIndex + 1);
						break;
					case 3:
						userView.setAffective(selectedValue);
						break;
					case 4:
						userView.setHeight(Integer.valueOf(selectedValue));
						break;
					case 5:
						userView.setWeight(Integer.valueOf(selectedValue));
						break;
					default:
						break;
					}

					finish();

					return super.onSuccess(url, response);
				}

				@Override
				public boolean onFailure(String url, HttpException error) {

					// On failure the request is kept and the screen stays open for another try.
					if (fragment != null) {
						fragment.dismiss();
					}
					UIUtils.showToast("修改失败");

					return super.onFailure(url, error);
				}
			});
		}
	}

	/** 返回数据 */
	public String[] getValues(int min, int max, int selelcedValue) {
		// Builds min..max as strings and moves selectedIndex to the matching position; weight
		// 60-90 with 70 gives 31 entries and position 10.
		String[] values = new String[max - min + 1];
		for (int index = 0; index < values.length; index++) {
			int value = min + index;
			values[index] = String.valueOf(value);
			if (selelcedValue == value) {
				selectedIndex = index;
			}
		}
		// With no match, selectedIndex still holds the raw value and is reset to position 0.
		if (selectedIndex == selelcedValue) {
			selectedIndex = 0;
		}

		return values;
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Saves as the save button does: builds the request, shows progress and sends it.
		onClick(saveText);// 保存信息
	}

	/**
	 * Choosing not to save drops the change and closes.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		finish();
	}
}
