/*
 * Shows a swipeable pager of wallpapers passed in through the fragment arguments and lets the user
 * set the current one as the system wallpaper or share it. Selecting a page updates the score
 * label, records a click count for non-free lists and enables or disables the arrow buttons, while
 * tapping an image toggles the function bar. Set and share first require the full image to exist
 * as a local file, then keep the chosen DTO and path in selectedDTO and selectedPath for
 * setWallpaper and shareWallpaper. setWallpaper runs on a ThreadPool thread and reports back
 * through the handler, which dismisses the waiting dialog and shows a toast.
 */
package com.prisanex.ccas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.action.MyPaperAction;
import com.prisanex.ccas.model.dao.CountDAO;
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.service.WallpaperService;
import com.prisanex.ccas.ui.dialog.ConfirmDialog;
import com.prisanex.ccas.ui.dialog.LoadingDialog;
import com.prisanex.ccas.ui.widget.PopupDialog;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.BitmapUtils;
import com.prisanex.ccas.util.FileUtils;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.NetworkUtils;
import com.prisanex.ccas.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;

public class WallpaperBrowserFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	public static final String TAG = "WallpaperBrowserFragment";

	// Constant
	private final int WHAT_CHECK_SCORE_DONE = 10000;
	private final int WHAT_CHECK_SCORE_FAILED = 10001;
	private final int WHAT_CHECK_DECREASE_DONE = 10002;
	private final int WHAT_CHECK_DECREASE_FAILED = 10003;
	private final int WHAT_SET_WALLPAPER_DONE = 10004;
	private final int WHAT_SET_WALLPAPER_FAILED = 10005;
	private final int WHAT_SHARE_DONE = 10006;
	private final int WHAT_SHARE_FAILED = 10007;

	// Variable
	private int width;
	/**
	 * Screen size in pixels from the display metrics; each full image is requested at full screen
	 * width and half the screen height.
	 */
	private int height;
	private String categoryId;
	/**
	 * When true, the score label is hidden and no click, set or share counts are recorded.
	 */
	private boolean isFree;
	/**
	 * Local file of the image chosen by the last set or share tap; setWallpaper decodes it and the
	 * local share option attaches it.
	 */
	private String selectedPath;
	private WallpaperDTO selectedDTO;
	/**
	 * Wallpapers from the arguments; every pager position indexes into this list.
	 */
	private ArrayList<WallpaperDTO> data;

	// System
	private WallpaperManager wm;

	// UI
	private LoadingDialog waitingDialog;
	private View btnLeft;
	private View btnRight;
	private TextView scoreView;
	private ViewPager viewPager;
	private View functionLayout;
	private PopupDialog shareDialog;

	// Dialog
	private ConfirmDialog confirmDialog;
	private ConfirmDialog notEnoughDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CHECK_SCORE_DONE:
				// arg1 carries the user's current score
				dismissWaitingDialog();
				// An equal score is enough: with 30 points and a 30-point wallpaper the confirm
				// dialog is shown.
				if (msg.arg1 >= selectedDTO.getScore()) {
					showConfirmDialog();
				} else {
					showNotEnoughDialog();
				}
				break;
			case WHAT_CHECK_SCORE_FAILED:
				dismissWaitingDialog();
				// With a working network the failure is reported as a score-check problem; without
				// one, the generic network toast is shown instead.
				if (NetworkUtils.isNetworkValid()) {
					Toast.makeText(getActivity(), R.string.wallpaper_check_score_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_CHECK_DECREASE_DONE:
				// Continues straight into setWallpaper without dismissing the waiting dialog;
				// setWallpaper shows the same dialog again with its own message.
				setWallpaper();
				break;
			case WHAT_CHECK_DECREASE_FAILED:
				dismissWaitingDialog();
				if (NetworkUtils.isNetworkValid()) {
					Toast.makeText(getActivity(), R.string.wallpaper_decrease_score_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_SET_WALLPAPER_DONE:
				dismissWaitingDialog();
				Toast.makeText(getActivity(), R.string.toast_set_wallpaper_done, Toast.LENGTH_SHORT).show();
				break;
			case WHAT_SET_WALLPAPER_FAILED:
				dismissWaitingDialog();
				Toast.makeText(getActivity(), R.string.toast_set_wallpaper_failed, Toast.LENGTH_SHORT).show();
				break;
			case WHAT_SHARE_DONE:
				Toast.makeText(getActivity(), R.string.str_share_done, Toast.LENGTH_SHORT).show();
				break;
			case WHAT_SHARE_FAILED:
				Toast.makeText(getActivity(), R.string.str_share_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Packs the list, start index, free flag and category into the arguments Bundle, which Android
	 * keeps when it re-creates the fragment; onActivityCreated reads them back with the same keys.
	 */
	public static WallpaperBrowserFragment getInstance(ArrayList<WallpaperDTO> data, int index, boolean isFree,
			String categoryId) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("WallpaperDTO", data);
		bundle.putInt("index", index);
		bundle.putBoolean("is_free", isFree);
		bundle.putString("category_id", categoryId);
		WallpaperBrowserFragment fragment = new WallpaperBrowserFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected String getFragmentName() {
		return TAG;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_wallpaper_browser;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Init Variable
		data = getArguments().getParcelableArrayList("WallpaperDTO");
		isFree = getArguments().getBoolean("is_free", false);
		categoryId = getArguments().getString("category_id");
		// A missing index falls back to the first page.
		int index = getArguments().getInt("index", 0);
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		wm = WallpaperManager.getInstance(getActivity());

		// Init UI
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.browser_btn_share).setOnClickListener(this);
		findViewById(R.id.browser_btn_set).setOnClickListener(this);
		functionLayout = findViewById(R.id.browser_function_layout);
		// The function bar starts hidden and is toggled by tapping the full image.
		functionLayout.setVisibility(View.INVISIBLE);

		btnLeft = findViewById(R.id.browser_btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = findViewById(R.id.browser_btn_right);
		btnRight.setOnClickListener(this);

		scoreView = (TextView) findViewById(R.id.browser_score);
		if (isFree) {
			scoreView.setVisibility(View.INVISIBLE);
		}

		viewPager = (ViewPager) findViewById(R.id.browser_view_pager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new WallpaperAdapter());

		// For a later index, setCurrentItem reaches onPageSelected through the listener; for index
		// 0 the pager already starts there, so onPageSelected is called directly to set the first
		// page's label, click count and arrow states.
		if (index > 0) {
			viewPager.setCurrentItem(index);
		} else {
			onPageSelected(index);
		}

		// Full images load over HTTP, so a missing network is reported as soon as the screen
		// opens.
		if (!NetworkUtils.isNetworkValid()) {
			Toast.makeText(getActivity(), R.string.toast_network_invalid, Toast.LENGTH_SHORT).show();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ViewPager method

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// For paid lists, a score of 0 shows the free label and any other score shows as a
		// deduction, for example 50 becomes "-50"; each selection, including a return to an
		// earlier page, adds a click count.
		if (!isFree) {
			int score = data.get(position).getScore();
			if (score == 0) {
				scoreView.setText(R.string.free);
			} else {
				scoreView.setText("-" + score);
			}
			WallpaperDTO wallpaperDTO = data.get(position);
			CountDAO.getInstance().addClickCount(wallpaperDTO.getId(), categoryId);
		}

		// Arrows are disabled at the ends: with 5 items, position 0 disables left and position 4
		// disables right, and a single-item list disables both.
		if (position == 0) {
			btnLeft.setEnabled(false);
		} else {
			btnLeft.setEnabled(true);
		}

		if (position == data.size() - 1) {
			btnRight.setEnabled(false);
		} else {
			btnRight.setEnabled(true);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// Adapter

	class WallpaperAdapter extends PagerAdapter {
		/**
		 * Pool of page views released by destroyItem; instantiateItem takes from it before
		 * inflating, so pages reuse views as the pager scrolls.
		 */
		private ArrayList<View> viewArrayList = new ArrayList<View>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page is keyed by its own root view, which is why instantiateItem returns the
			// view itself.
			return view == obj;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			if (viewArrayList.size() > 0) {
				view = viewArrayList.remove(0);
			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_browser, null);
				view.findViewById(R.id.item_browser_image).setOnClickListener(onClickListener);
				// Both image views are cached as tags under their own ids, so a recycled view
				// skips the lookups.
				view.setTag(R.id.item_browser_image, view.findViewById(R.id.item_browser_image));
				view.setTag(R.id.item_browser_thumb, view.findViewById(R.id.item_browser_thumb));
			}

			WallpaperDTO wallpaperDTO = data.get(position);

			ImageView imageView = (ImageView) view.getTag(R.id.item_browser_image);
			ImageView thumb = (ImageView) view.getTag(R.id.item_browser_thumb);

			// The thumbnail is read from the local file derived from the thumb URL at 200x200; if
			// that throws, it is only logged and the full image still loads below.
			try {
				// Load Thumb
				loadBitmap(thumb, new BitmapLoader.Params(BitmapLoader.Type.FILE, FileUtils.createBitmapFile(
						wallpaperDTO.getThumbUrl()).getPath(), 200, 200, 0, 0));
			} catch (Exception e) {
				LOG.error(TAG, "Load Wallpaper Thumb Failed!", e);
			}

			// Load Image
			loadBitmap(imageView, new BitmapLoader.Params(BitmapLoader.Type.HTTP, wallpaperDTO.getPhotoUrl(), width,
					height / 2, 0, R.drawable.img_empty_background));

			// PagerAdapter requires the adapter to attach the page to the container itself before
			// returning it.
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			View view = (View) obj;
			container.removeView(view);
			((ImageView) view.getTag(R.id.item_browser_image)).setImageBitmap(null);
			// The full image is cleared before pooling so a reused page doesn't briefly show the
			// previous wallpaper while the new one loads.
			viewArrayList.add(view);
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown also checks ancestor visibility; the bar flips between visible and
				// invisible, never gone.
				if (functionLayout.isShown()) {
					functionLayout.setVisibility(View.INVISIBLE);
				} else {
					functionLayout.setVisibility(View.VISIBLE);
				}
			}
		};

	}

	// /////////////////////////////////////////////////////////////////////////////////
	// On Click Event

	@Override
	public void onClick(View v) {
		// This handler also receives clicks from the share dialog's buttons, which are registered
		// in showShareDialog.
		switch (v.getId()) {
		case R.id.title_btn_left:
			// If any back-stack entry exists the top one is popped; otherwise the hosting activity
			// finishes.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
			break;
		case R.id.share_btn_wechat:
			shareWallpaper(ShareSDK.getPlatform(getActivity(), Wechat.NAME));
			break;
		case R.id.share_btn_wechat_circle:
			shareWallpaper(ShareSDK.getPlatform(getActivity(), WechatMoments.NAME));
			break;
		case R.id.share_btn_weibo:
			shareWallpaper(ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME));
			break;
		case R.id.share_btn_cancel:
			shareDialog.dismiss();
			break;
		case R.id.share_btn_local:
			// A null platform makes shareWallpaper use the system share chooser with the local
			// file.
			shareWallpaper(null);
			break;
		case R.id.browser_btn_share:
			// Share Wallpaper
			try {
				WallpaperDTO wallpaperDTO = data.get(viewPager.getCurrentItem());
				File imageFile = FileUtils.createBitmapFile(wallpaperDTO.getPhotoUrl());
				// The full image must already be on disk at the path derived from its URL; if it
				// isn't, the loading toast asks the user to wait.
				if (imageFile.exists() && imageFile.isFile()) {
					// Stored in fields because the share dialog's buttons act on them after this
					// click returns.
					selectedDTO = wallpaperDTO;
					selectedPath = imageFile.getPath();
					showShareDialog();
				} else {
					Toast.makeText(getActivity(), R.string.toast_set_wallpaper_loading, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.str_share_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.browser_btn_set:
			// Set Wallpaper
			try {
				WallpaperDTO wallpaperDTO = data.get(viewPager.getCurrentItem());
				File imageFile = FileUtils.createBitmapFile(wallpaperDTO.getPhotoUrl());
				if (imageFile.exists() && imageFile.isFile()) {
					selectedDTO = wallpaperDTO;
					selectedPath = imageFile.getPath();
					// The same existence check as sharing: setWallpaper decodes from selectedPath,
					// so it must point to a real file.
					setWallpaper();
				} else {
					Toast.makeText(getActivity(), R.string.toast_set_wallpaper_loading, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LOG.error(TAG, "Set Wallpaper Failed!", e);
				Toast.makeText(getActivity(), R.string.toast_set_wallpaper_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.browser_btn_left:
			int leftPosition = viewPager.getCurrentItem();
			// onPageSelected disables the left arrow on page 0 and the right arrow on the last
			// page, so these moves stay within the list.
			viewPager.setCurrentItem(leftPosition - 1, true);
			break;
		case R.id.browser_btn_right:
			int rightPosition = viewPager.getCurrentItem();
			viewPager.setCurrentItem(rightPosition + 1, true);
			break;
		default:
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// Private Method

	private void setWallpaper() {
		// Shows the non-cancelable waiting dialog before the worker starts; the handler dismisses
		// it on both the success and the failure message.
		showWaitingDialog(getString(R.string.wallpaper_set_wallpaper));

		ThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// A manual set stores a timer config of 0 and sends WallpaperService the same
				// change action that MoreTimerFragment sends when the interval changes.
				try {
					// Timer Config
					SystemDAO.getInstance().setTimerConfig(0L);

					Intent intent = new Intent(getActivity(), WallpaperService.class);
					intent.setAction("INTENT_TIMER_CONFIG_CHANGE");
					getActivity().startService(intent);

					// My Paper History
					selectedDTO.setTimestamp(System.currentTimeMillis());
					// Stamped with the current time and action 1, then added to the current user's
					// my-paper records before MyPaperAction is started.
					selectedDTO.setAction(1);
					WallpaperDAO.getInstance().addMyPaper(getUser().getUuid(), selectedDTO);
					MyPaperAction.getInstance().start();
					
					// Set Count
					if (!isFree) {
						// Paid lists also record a set count under the current category.
						CountDAO.getInstance().addSetCount(selectedDTO.getId(), categoryId);
					}

					// Set Wallpaper
					Bitmap bitmap = BitmapUtils.decodeWallpaper(selectedPath, wm.getDesiredMinimumWidth(),
							wm.getDesiredMinimumHeight());
					// The bitmap is decoded from the chosen local file at the wallpaper manager's
					// desired minimum width and height before being applied.
					wm.setBitmap(bitmap);
					bitmap.recycle();
					handler.obtainMessage(WHAT_SET_WALLPAPER_DONE, bitmap).sendToTarget();
				} catch (Throwable e) {
					LOG.error(TAG, "Set Wallpaper Failed!", e);
					handler.sendEmptyMessage(WHAT_SET_WALLPAPER_FAILED);
				}
			}
		});
	}

	/**
	 * Closes the share dialog, then shares through the given ShareSDK platform using the
	 * wallpaper's name and photo URL, or, when platform is null, through a system chooser with the
	 * local file as EXTRA_STREAM. Paid lists record a share count after either path.
	 */
	private void shareWallpaper(Platform platform) {
		// Dismiss Dialog
		shareDialog.dismiss();

		// Share Image
		if (platform != null) {
			SystemDAO.getInstance().shareImage(platform, selectedDTO.getName(), selectedDTO.getPhotoUrl());
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedPath)));
			startActivity(Intent.createChooser(intent, getString(R.string.share_name_more_title)));
		}

		if (!isFree) {
			CountDAO.getInstance().addShareCount(selectedDTO.getId(), categoryId);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// Dialog

	@SuppressLint("InflateParams")
	private void showShareDialog() {
		// Share Bottom Dialog
		if (shareDialog == null) {
			// Built once and reused; its buttons call back into this fragment's onClick.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_local, null);
			view.findViewById(R.id.share_btn_weibo).setOnClickListener(this);
			view.findViewById(R.id.share_btn_wechat).setOnClickListener(this);
			view.findViewById(R.id.share_btn_wechat_circle).setOnClickListener(this);
			view.findViewById(R.id.share_btn_local).setOnClickListener(this);
			view.findViewById(R.id.share_btn_cancel).setOnClickListener(this);

			shareDialog = new PopupDialog(getActivity(), view);
			// Bottom gravity makes it appear as a bottom sheet over the browser.
			shareDialog.setGravity(Gravity.BOTTOM);
		}
		shareDialog.show();
	}

	/**
	 * One LoadingDialog is reused across operations; only its message changes.
	 */
	private void showWaitingDialog(String msg) {
		if (waitingDialog == null) {
			waitingDialog = new LoadingDialog(getActivity());
			// Not cancelable, so only the handler's dismiss closes it while the worker runs.
			waitingDialog.setCancelable(false);
		}
		waitingDialog.setMessage(msg);
		waitingDialog.show();
	}

	private void dismissWaitingDialog() {
		// The null check covers a dismiss that arrives before any waiting dialog was created.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
	}

	private void showConfirmDialog() {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setLeftButton(getString(R.string.str_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setRightButton(getString(R.string.wallpaper_pay_confirm_btn), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
		}

		// The text is set again on every show, not only when the dialog is first created, because
		// it includes the current wallpaper's score; for example, a score of 30 is formatted into
		// the confirm message.
		confirmDialog.setText(getString(R.string.wallpaper_pay_title),
				getString(R.string.wallpaper_pay_confirm_msg, selectedDTO.getScore()));

		confirmDialog.show();
	}

	private void showNotEnoughDialog() {
		notEnoughDialog.show();
	}
}
