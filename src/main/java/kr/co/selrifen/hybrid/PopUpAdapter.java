package kr.co.selrifen.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.selrifen.hybrid.util.DataAsyncTask;
import kr.co.selrifen.hybrid.util.ImageDownloader;

/**
 * Supplies one inflated page per pager position. Popup images repeat so that paging appears
 * endless.
 */
public class PopUpAdapter extends PagerAdapter {

	/**
	 * The context is static, so it refers to the last PopUp that created an adapter.
	 */
	private static Context mContext; // 외부 컨텍스트
	static int index = 0;

	private static final ImageDownloader imageDownloader = new ImageDownloader();

	Intent intent;

	private LayoutInflater mInflater = null;

	/**
	 * Copied once at construction, so later changes to PopUp.COUNT are not seen here.
	 */
	public int count = PopUp.COUNT;

	public PopUpAdapter(Context context) {
		mContext = context; // 팝업 액티비티 컨텍스트를 받아옴.
	}

	public int getCount() {
		// Three copies of the popups, as PopUp's paging expects. For example, 2 popups give 6
		// pages, and each image appears three times.
		return (count * 3); // 카운터 얻어오기
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj; // 화면에 보이는 것인지
	}

	@Override
	public Object instantiateItem(ViewGroup pager, int position) {
		// Maps a pager position to a popup index. With count 3, position 7 maps to 2.
		index = position % count;
		// 클릭 시 이 페이지의 항목을 쓰도록 인덱스를 따로 보관
		final int itemIndex = index;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = mInflater.inflate(R.layout.popup_pager, pager, false);

		// 주소 변경
		ImageView popupImage = (ImageView) itemView.findViewById(R.id.popup_image);
		popupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 주소 변경
				final String url = DataAsyncTask.data
						.getPopup_target().get(itemIndex);
				 // An empty target or one starting with "#" leaves the popup open. Any other
				 // target loads in the main web view and closes the popup.
				 if (!url.equals("") && !url.startsWith("#")) {
				 MainActivity.urlchange(url);
				
				 ((Activity) mContext).finish();
				 }
			}
		});
		try {

			// Tablets use the landscape tab list when status is "landscape". Otherwise they use
			// getPopup_url_tab. Phones choose by portrait or landscape status. If a download
			// fails, the page is still added without an image.
			if (isTablet(mContext)) {

				if (PopUp.status.equals("landscape")) {
					imageDownloader.download(
							DataAsyncTask.data
									.getPopup_url_tab_landscape().get(index),
							popupImage);
				} else {
					imageDownloader.download(DataAsyncTask.data
							.getPopup_url_tab().get(index), popupImage);
				}

			} else {
				if (PopUp.status.equals("portrait")) {
					imageDownloader.download(DataAsyncTask.data.getPopup_url()
							.get(index), popupImage);
				} else {
					imageDownloader.download(
							DataAsyncTask.data.getPopup_url_landscape().get(
									index), popupImage);

				}

			}

		} catch (Exception e) {

		}

		pager.addView(itemView);

		return itemView;

	}

	@Override
	public void destroyItem(View pager, int position, Object view) {

		((ViewPager) pager).removeView((View) view);
	}

	/**
	 * 화면 크기가 XLARGE(태블릿)인지 확인하는 함수.
	 * 
	 * @param context
	 * @return 태블릿일경우 true 아닐경우 false
	 */
	boolean isTablet(Context context) {
		// Only xlarge screens count as tablets. Large screens do not.
		Configuration config = context.getResources().getConfiguration();
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

	}
}
