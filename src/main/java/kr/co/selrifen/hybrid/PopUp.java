/*
 * Shows popup images in a wrap-around ViewPager with page dots and a "hide for today" checkbox.
 * onCreate clears TODAY and stores the orientation in the static status that PopUpAdapter reads.
 * ViewPager() then sets COUNT from DataAsyncTask.data, attaches an adapter with 3×COUNT pages,
 * starts on the middle copy and builds the dots. COUNT must be set before the adapter is built,
 * because the adapter copies it at construction.
 */
package kr.co.selrifen.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.URL;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.NowDay;
import kr.co.selrifen.hybrid.util.Preference;

public class PopUp extends Activity {
	/**
	 * Static so that PopUpAdapter can read COUNT and status without a reference to this Activity.
	 */
	public static ImageView img, img_landscape;
	public static int COUNT = 0;
	public static String status = null;

	LayoutInflater mInflater;
	// 주소 변경
	String popupurl = null, popuptarget = null, popupurl_tab = null,
			popuptartget_tab = null, target = null;
	Context mContext = null;
	URL url = null;
	private Preference pref = null;
	private ImageView close_btn = null;
	private CheckBox popup_chk = null;
	private NowDay nowday = null;

	LinearLayout pager_img = null;

	PopUpAdapter adapter = null;
	private ViewPager mPager; // swype를 위한 pager부분.
	private LinearLayout mPageMark; // pager 하단의 페이지 수 표시부분.
	private int mPrevPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		mContext = this;
		pref = new Preference(this);
		nowday = new NowDay();
		close_btn = (ImageView) findViewById(R.id.popup_close);
		popup_chk = (CheckBox) findViewById(R.id.popup_chk);
		mPageMark = (LinearLayout) findViewById(R.id.page_mark);
		mPager = (ViewPager) findViewById(R.id.pager);

		close_btn.setOnClickListener(mClickListener);
		popup_chk.setOnClickListener(mClickListener);
		// The saved date is cleared on every open. It is stored again only if the box is checked,
		// so closing without checking lets Intro show popups on the next launch.
		pref.String_type(Preference.TODAY, null);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			status = "portrait";
		} else {
			status = "landscape";
		}
		ViewPager();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			status = "portrait";
			finish();
			startActivity(getIntent());
		} else {
			status = "``";
			finish();
			startActivity(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void ViewPager() {
		try {

			COUNT = DataAsyncTask.data.getPopup_url().size();
			mPager.setAdapter(new PopUpAdapter(mContext));
			// Starting at COUNT lands on the first item of the middle copy. For example, COUNT=3
			// gives pages 0–8 and a start at page 3.
			mPager.setCurrentItem(COUNT);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Pages outside the middle copy jump to the matching middle page without
					// animation. With COUNT=3, page 2 jumps to 5 and page 6 jumps to 3. The jump
					// fires onPageSelected again with the middle position, which is where the dots
					// get updated.
					if (position < COUNT) {
						mPager.setCurrentItem(position + COUNT, false);
					} else if (position >= COUNT * 2) {
						mPager.setCurrentItem(position - COUNT, false);

					} else {

						// In the middle copy, position minus COUNT is the image index, and that
						// index also selects the dot; for example, position 4 with COUNT=3 is dot
						// 1.
						int pagerno = position - COUNT;
						mPageMark.getChildAt(mPrevPosition).setBackgroundResource(
								R.drawable.page_not);
						mPageMark.getChildAt(pagerno).setBackgroundResource(
								R.drawable.page_select);
						mPrevPosition = pagerno;
					}

				}

				@Override
				public void onPageScrolled(int position, float positionOffest,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});
			// The dots are built with dot 0 selected, which matches the start page COUNT.
			initPageMark();

		} catch (Exception e) {
		}

	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.popup_close:
				finish();
				break;
			case R.id.popup_chk:
				// Checking stores today's date under TODAY, and unchecking clears it; Intro
				// compares that value with today.
				if (popup_chk.isChecked()) {
					// Stores today's date under TODAY, which Intro compares to decide whether to
					// open this screen.
					pref.String_type(Preference.TODAY, nowday.now_day());
				} else {
					pref.String_type(Preference.TODAY, null);
				}
				break;
			default:
				break;
			}

		}
	};

	// Pager Mark 인스턴스화.
	private void initPageMark() {
		// Clearing first keeps dots from piling up if this runs more than once.
		mPageMark.removeAllViews();
		for (int i = 0; i < COUNT; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.page_select);
			} else {
				iv.setBackgroundResource(R.drawable.page_not);
			}
			mPageMark.addView(iv);
		}
		// Reset to match dot 0 being the selected one, so the first page change un-highlights the
		// right dot.
		mPrevPosition = 0;
	}

}
