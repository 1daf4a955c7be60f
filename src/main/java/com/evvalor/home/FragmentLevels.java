package com.evvalor.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.API.ApiServer;
import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.Utils;
import com.evvalor.views.OSlider;

import java.util.Arrays;

public class FragmentLevels extends BaseFragment {

	private LinearLayout base;
	private OSlider.OSliderOnChangeListener slidersListener;
	private float blockLimit = 6;
	private float blockStateLimit = 2;
	
	private boolean inChange = false;
	private int values [];

	public static BaseFragment newInstance(long id) {
		return BaseFragment.newInstance(id, HomePagerAdapter.FRAGMENT_LEVELS);
	}

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup container,
			Bundle savedInstanceState) {

		layout = R.layout.item_levels;
		super.onCreateView(infl, container, savedInstanceState);

		base = (LinearLayout) page.findViewById(R.id.sliders_base);

		slidersListener = new OSlider.OSliderOnChangeListener() {
			@Override
			public void OnChange(OSlider v, int val) {
				
				if(inChange)
					return;
				inChange = true;

				int idx = ((Integer)v.getTag()).intValue();
				String cmd = getCommand(idx);
				if (cmd != null) {
					// parse command and combine correct value for patches
					values[idx] = val;
					pageData.setValues(values);
					PageModel.store(pageData);// persist
					String mask = getParameter(cmd, "mask");
					if (mask == null) {
						Log.e("+++", "ERROR finding bit mask in command");
						Toast.makeText(getActivity(),
								"ERROR finding bit mask in command",
								Toast.LENGTH_LONG).show();
						inChange = false;
					} else {
						int imask = Integer.parseInt(mask, 16);
						int bitValue = mixValue(val, imask);
						// strip the label prefix before ':'
						int pos = cmd.indexOf(':');
						if(pos!=-1){
							cmd = cmd.substring(pos+1);
						}
						//cmd contains value parameter
						cmd = cmd.replace("%", Integer.toHexString(bitValue));
						if (API.get(api).asControl() == null) {
							Log.e("+++", "invalid API cast");
							inChange = false;
							return;
						}

						if (ApiServer.checkIP(getActivity())) // request only
																// if IP is OK
						{
							API.get(api).asControl()
									.doWebCommand(cmd, new ResultCallback<Integer>() {
										@Override
										public void onResult(int code,
												Integer result) {
											
											if(getActivity() == null){
												Log.e("+++", "getActivity is null. probably Fragment is not attached");
											}else{
												((HomeActivity) getActivity()).reportApiStatus(
													pageData.api, code, "controlAPI err:"
															+ result);
											}
										}
									});
						}
						inChange = false;
					}
				}
			}
		};

		showPage(true);
		// Touch Listener
		View.OnTouchListener holdingTouch = new View.OnTouchListener() {
			private float prev_positionY;
			private float prev_positionX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pageData == null) {
					Log.i("+++", "onTouch:: pageData not found");
				} else {
					// pressed or released
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						prev_positionY = event.getY();
						prev_positionX = event.getX();
						// stop scrolling if the finger touches down
						((HomeActivity) getActivity()).blockPager(true);
						// leave edit mode
						enableEdit(false);
					}

					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// start scrolling if the finger is up or canceled
						((HomeActivity) getActivity()).blockPager(false);

					}

					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// movement
						float deltaY = prev_positionY - event.getY();
						float deltaX = prev_positionX - event.getX();
						prev_positionY = event.getY();
						prev_positionX = event.getX();

						// block if vertical movement
						if (Math.abs(deltaY) > blockLimit) {
							// stop scrolling if vertical movement detected
							((HomeActivity) getActivity()).blockPager(true);
						}
						// Block or unblock the sliders depending on horizontal movement
						blockSliders(deltaX > blockStateLimit);
					}
				}
				return true; // consume motion event
			}
		};
		// register touch listener
		page.setOnTouchListener(holdingTouch);
		return page;
	}

	// Spreads the low bits of val over the bits set in the mask
	private int mixValue(int val, int imask) {
		int ret = 0x00;
		int sourceMask = 0x01;
		int valMask = 0x01;
		for (int z = 0; z < 8; z++) {
			if ((imask & sourceMask) != 0) {
				ret |= ((val & valMask) != 0 ? 0xFF : 0x00) & sourceMask;
				sourceMask <<= 1;
				valMask <<= 1;
			} else {
				sourceMask <<= 1;
			}
		}
		return ret;
	}

	private int countBits(int imask) {
		int bitCount = 0;
		for (int z = 0; z < 8; z++) {
			bitCount += ((imask >> z) & 0x01);
		}
		return bitCount;
	}

	private String getParameter(String cmd, String paramName) {
		String[] params = cmd.split("&");
		for (String s : params) {
			String nameAndVal[] = s.split("=");
			if (nameAndVal.length == 2 && nameAndVal[0].equals(paramName))
				return nameAndVal[1];
		}
		return null;
	}

	private String getCommand(int idx) {
		if(pageData.command!=null){
			String[] arr = pageData.command.split("\\|", -1);
			if (idx < arr.length && idx >= 0)
				return arr[idx];
		}
		return null;
	}

	// HomeActivity shows the page anew after its settings
	@Override
	protected void showPage() {
		showPage(true);
	}

	public void showPage(boolean b) {
		super.showPage();// includes update of name etc.
		showSliders();
	}

	private void showSliders() {
		if (base == null) {
			Log.e("+++", "ShowSliders returned: no base view");
		} else {
			base.removeAllViews();

			if (pageData.command != null) {
				String[] arr = pageData.command.split("\\|", -1);

				// one value a slider: rows added after the values were stored start at 0
				values = Arrays.copyOf(pageData.getValues(new int[arr.length]), arr.length);

				// inflate the sliders based on the command list
				for (int i = 0; i < arr.length; i++) {
					String[] pair = arr[i].split("\\:", 2);

					View stripe = inflater.inflate(R.layout.item_level,
							base, false);
					OSlider sl = (OSlider) stripe
							.findViewById(R.id.level_switch);
					sl.setChangeIfClicked(false); // Cancels automatic change to
													// clicked value on tap over
													// slider
					TextView tl = (TextView) stripe
							.findViewById(R.id.level_debug);
					tl.setText(pair[0]);
					base.addView(stripe);

					sl.setTag(new Integer(i)); // tag pair with the correct
												// index
					sl.setOnchangeListener(slidersListener);
					// need to find mask and max to the correct values
					String cmd = getCommand(i);
					if (cmd != null) {
						String mask = getParameter(cmd, "mask");
						if (mask == null) {
							Log.e("+++", "ERROR finding bit mask in command");
						} else {
							int imask = Integer.parseInt(mask, 16);
							int bitCount = countBits(imask);
							sl.setMax(((1 << bitCount) - 1));
							sl.setValue(values[i]);
						}
					}
				}
			}
		}

	}

	/*
	 * Blocks or unblocks every slider in the base layout
	 */
	private void blockSliders(boolean b) {
		int cnt = base.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View v = base.getChildAt(i);
			if (v instanceof OSlider) {
				OSlider s = (OSlider) v;
				s.setBlocked(b);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		blockLimit = Utils.dp2px(getActivity(), 1);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}
