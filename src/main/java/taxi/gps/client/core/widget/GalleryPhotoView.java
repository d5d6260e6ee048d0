package taxi.gps.client.core.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.L;

/**
 * Displays gallery of photos with navigation buttons and numbers showing photo
 * position
 * 
 */
public class GalleryPhotoView extends LinearLayout {
	private ImageView mNextArrow;
	private ImageView mPrevArrow;
	/**
	 * Index into mImages, the pager and the indicator. It is 0 after init and is never left at -1.
	 */
	private int mCurrentPosition;

	private final List<Image> mImages = new ArrayList<Image>();
	private NonSwipeableViewPager mPager;
	private NumberIndicatorView mNumberIndicator;

	private final PhotoAdapter mAdapter = new PhotoAdapter();

	// Max size of listed images
	private static final int MAX_SIZE = 5;

	// Navigation states of the pager
	private enum Navigation {
		START, END, MIDDLE, NONE;
	}

	public GalleryPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryPhotoView(Context context) {
		this(context, null);
	}

	public GalleryPhotoView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * Adds image to Image list
	 * 
	 */
	public final void addImage(Image image) {
		// A null image is ignored. A position past MAX_SIZE - 1 (index 4) adds nothing but still
		// refreshes the gallery. Inserting needs mCurrentPosition <= mImages.size().
		if (image != null) {

			// Adds image to Image list if it has place
			if ((mCurrentPosition + 1) <= MAX_SIZE) {
				// Or replaces existing image at current position
				if (mCurrentPosition < mImages.size()
						&& mImages.get(mCurrentPosition) != null) {
					mImages.set(mCurrentPosition, image);
				} else {
					mImages.add(mCurrentPosition, image);
				}
			}
			L.verbose("GalleryNavigation. addImage : [%s]", mCurrentPosition);
			updateGallery();
		}
	}

	/**
	 * Removes image from Image list
	 * 
	 */
	public final void removeImage() {
		// Removing at index 0 appends a fresh placeholder at the end and keeps position 0, e.g.
		// [A, B, C] becomes [B, C, empty]. This keeps the list from ever becoming empty.
		if (mCurrentPosition > -1) {
			mImages.remove(mCurrentPosition);
			if (mCurrentPosition == 0) {
				initCurrentPositionAndImage();
			} else if (mCurrentPosition > 0) {
				mCurrentPosition--;
				displayNumberIndicator();
			}
			updateGallery();
			mPager.setCurrentItem(mCurrentPosition);
		}
	}

	/**
	 * Sets position to right, next pager statement increases position
	 * 
	 */
	private final void nextImage() {
		// Moving stops at index MAX_SIZE - 1 = 4. The placeholder is appended at the end of the
		// list, and setCurrentItem runs even when neither branch moved.
		if ((mCurrentPosition + 1) < MAX_SIZE) {
			if (canAddEmptyImage()) {
				mCurrentPosition++;
				mImages.add(new Image());
				displayNumberIndicator();
				updateGallery();
			} else if (mCurrentPosition + 1 <= mImages.size()) {
				mCurrentPosition++;
				displayNumberIndicator();
				analyzeNavigation();
			}
			mPager.setCurrentItem(mCurrentPosition);
		}
		L.verbose("GalleryNavigation. nextImage : [%s]", mCurrentPosition);
	}

	/**
	 * Sets position to left, previous pager statements decreases position
	 * 
	 */
	private final void previousImage() {
		// Unlike nextImage, going back rebuilds all pages through updateGallery.
		if ((mCurrentPosition - 1) >= 0) {
			mCurrentPosition--;
			displayNumberIndicator();
			mPager.setCurrentItem(mCurrentPosition);
			updateGallery();
		}
	}

	public final List<Image> getImages() {
		return mImages;
	}

	/**
	 * Elements are copied into the view's own list; the caller's list is not kept. Empty input
	 * leaves a single placeholder at position 0.
	 */
	public final void setImages(List<Image> images) {
		mImages.clear();
		if (!CollectionUtil.isEmpty(images)) {
			mImages.addAll(images);
			mNumberIndicator.setNumberOfRealIndicators(images.size());
		}

		if (CollectionUtil.isEmpty(images)) {
			initCurrentPositionAndImage();
		} else {
			mCurrentPosition = 0;
			displayNumberIndicator();
		}

		updateGallery();
		mPager.setCurrentItem(mCurrentPosition);
	}

	/**
	 * Initializes view with prepared layout, next step is calling setImages
	 * after getting new content
	 * 
	 */
	private void init() {
		// Weight sum is MAX_SIZE + 1 = 6, the same count the indicator gets labels for ("1" to
		// "6").
		setWeightSum(MAX_SIZE + 1);
		LayoutInflater.from(getContext()).inflate(
				R.layout.gallery_photo_view, this);
		setOrientation(LinearLayout.VERTICAL);

		// Navigation controllers
		mNextArrow = (ImageView) findViewById(R.id.gallery_photo_view__next);
		mNextArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextImage();
			}
		});

		mPrevArrow = (ImageView) findViewById(R.id.gallery_photo_view__prev);
		mPrevArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				previousImage();
			}
		});

		// Viewpager that's responsible for images display
		mPager = (NonSwipeableViewPager) findViewById(R.id.gallery_photo_view__pager);

		// Page number indicators
		mNumberIndicator = (NumberIndicatorView) findViewById(R.id.gallery_photo_view__indicator);

		// Provide max positions
		mNumberIndicator.initIndicators(MAX_SIZE + 1);

		// Initial position and add Image
		initCurrentPositionAndImage();

		// Data binding procedure
		mPager.setAdapter(mAdapter);

		// Initial page
		mPager.setCurrentItem(0);

		// Keeps 3 pages preloaded on each side
		mPager.setOffscreenPageLimit(3);

		// With only the invalid placeholder at position 0, both arrows start GONE.
		analyzeNavigation();
	}

	/**
	 * Position becomes 0, but the placeholder is appended at the end of the list, not at index 0.
	 * The adapter is not notified; callers refresh it.
	 */
	private final void initCurrentPositionAndImage() {
		mCurrentPosition = 0;
		displayNumberIndicator();
		mImages.add(new Image());
	}

	/**
	 * Empty image can be added when the list is empty, or when it is not full
	 * and all listed images are valid
	 * 
	 */
	private boolean canAddEmptyImage() {
		// An empty list allows a placeholder. A full list or any invalid image forbids it.
		boolean can = true;
		if (!CollectionUtil.isEmpty(mImages)) {
			if (mImages.size() < MAX_SIZE) {
				for (Image image : mImages) {
					if (!image.isValid()) {
						can = false;
						break;
					}
				}
			} else {
				can = false;
			}
		}
		return can;
	}

	/**
	 * Based on validity of current image and viewpager position buttons can be
	 * set in three different states: left, center, right. First and last are
	 * corresponding to start and end and second describes available middle
	 * statements
	 * 
	 */
	private void analyzeNavigation() {
		// Position 0 shows only next, or no arrows while it has no photo. Index MAX_SIZE - 1 = 4
		// always shows only previous.
		if (mCurrentPosition == 0) // Start
		{
			if (hasCurrentItemGotPhoto()) {
				displayNavigationContollers(Navigation.START);
			} else {
				displayNavigationContollers(Navigation.NONE);
			}
		} else // Center
		{
			if ((mCurrentPosition + 1) < MAX_SIZE && hasCurrentItemGotPhoto()) {
				displayNavigationContollers(Navigation.MIDDLE);
			} else // End
			{
				displayNavigationContollers(Navigation.END);
			}
		}
	}

	/**
	 * Shows the navigation buttons that fit the given navigation state
	 * 
	 */
	private void displayNavigationContollers(Navigation navigation) {
		switch (navigation) {
		case START:
			mNextArrow.setVisibility(View.VISIBLE);
			mPrevArrow.setVisibility(View.INVISIBLE);
			break;
		case END:
			mNextArrow.setVisibility(View.INVISIBLE);
			mPrevArrow.setVisibility(View.VISIBLE);
			break;
		case MIDDLE:
			mNextArrow.setVisibility(View.VISIBLE);
			mPrevArrow.setVisibility(View.VISIBLE);
			break;
		case NONE:
			mNextArrow.setVisibility(View.GONE);
			mPrevArrow.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Data binding procedure for all things gallery depends on
	 * 
	 */
	private void updateGallery() {
		analyzeNavigation();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true if current item displays photo
	 * 
	 */
	public final boolean hasCurrentItemGotPhoto() {
		// Gives false on an empty list. Otherwise mCurrentPosition must be a valid index or get
		// throws.
		return CollectionUtil.isEmpty(mImages) ? false : mImages.get(
				mCurrentPosition).isValid();
	}

	/**
	 * Communicates to NumberIndicatorView changes of position
	 * 
	 */
	private void displayNumberIndicator() {
		// Guards calls made while the indicator is not yet assigned.
		if (mNumberIndicator != null) {
			mNumberIndicator.setIndicatorPosition(mCurrentPosition);
		}
	}

	/**
	 * Displays photos as pager pages
	 * 
	 */
	private class PhotoAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View collection, int position) {
			// Inflated without a parent and added by hand; destroyItem removes the same view.
			FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(
					GalleryPhotoView.this.getContext()).inflate(
					R.layout.item_gallery_photo_view, null);

			// Retrieve PhotoView to display the image
			PhotoView photoView = (PhotoView) frameLayout
					.findViewById(R.id.item_gallery_photo_view__img);
			photoView.setImageWidthAsParent();
			photoView.scaleImage();
			photoView.setImage(mImages.get(position));
			photoView.setNoPhotoDrawable(R.drawable.no_photo_auto);

			((ViewPager) collection).addView(frameLayout);

			return frameLayout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged, so
			// replaced or removed images show.
			return POSITION_NONE;
		}
	}
}
