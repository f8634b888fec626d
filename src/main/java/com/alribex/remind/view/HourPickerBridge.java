/*
 * Attached to an HourPicker's tens wheel, it calls that picker's notifyHourChanged on every
 * selection and ignores scroll and scroll-stop events.
 */
package com.alribex.remind.view;

class HourPickerBridge implements PickerEventListener {
			final TimePicker.HourPicker picker;

			HourPickerBridge(TimePicker.HourPicker picker) {
				this.picker = picker;
			}

			@Override
			public void onScroll(int direction) {

			}

			@Override
			public void onSelected(int currentIndex, String text) {
				picker.notifyHourChanged();
			}

			@Override
			public void onScrollStopped() {

			}

		}
