package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Image view that loads its bitmap through an ImageLoader once it has a URL and a known size.
 * mImageContainer tracks the one request bound to the view at a time.
 */
public class NetworkImageView extends ImageView {

	/** The URL of the network image to load */
	private String mUrl;

	/**
	 * Resource ID of the image shown while no network image is set, 0 for none.
	 */
	int mDefaultImageId;

	int mErrorImageId;

	/** Local copy of the ImageLoader. */
	private ImageLoader mImageLoader;

	/** Current ImageContainer. (either in-flight or finished) */
	private ImageLoader.ImageContainer mImageContainer;

	public NetworkImageView(Context context) {
		this(context, null);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets URL of the image that should be loaded into this view and starts
	 * loading it if necessary.
	 *
	 * @param url     The URL that should be loaded into this ImageView.
	 * @param imageLoader ImageLoader that will be used to make the request.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mUrl = url;
		mImageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadImageIfNecessary(false);
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
	 */
	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		ScaleType scaleType = getScaleType();

		boolean isFullyWrapContent = false;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
            isFullyWrapContent = params.width == ViewGroup.LayoutParams.WRAP_CONTENT &&
                    params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
		// view, hold off on loading the image.
		boolean isEmpty = (width == 0 && height == 0 && !isFullyWrapContent);
		// The view has no size yet and is not wrap_content on both axes. onLayout calls this again
		// with isInLayoutPass true once bounds exist, so returning here only delays the load.
		if (isEmpty) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(mUrl)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		// if there was an old request in this view, check if it needs to be canceled.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			// A container for the same URL is in flight or finished, so no new request is made.
			// This keeps repeated layout passes from fetching the image again.
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's fetching a different URL.
				mImageContainer.cancelRequest();
				// Shows the placeholder while the new URL loads, so the old bitmap is not left
				// showing for the new URL.
				setDefaultImageOrNull();
			}
		}

		ImageLoader.ImageListener listener = new x(this, isInLayoutPass);

		// Calculate the max image width / height to use while ignoring WRAP_CONTENT dimens.
		int maxWidth = isFullyWrapContent ? 0 : width;
		int maxHeight = isFullyWrapContent ? 0 : height;

		// The pre-existing content of this view didn't match the current URL. Load the new image
		// from the network.
		ImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl, listener, maxWidth, maxHeight, scaleType);

		// update the ImageContainer to be the new bitmap container.
		mImageContainer = newContainer;
	}

	private void setDefaultImageOrNull() {
		// An id of 0 means no placeholder, so the bitmap is cleared instead.
		if(mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		}
		else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the container matters: the next layout pass after reattaching requests the
		// image again, because the same-URL check only returns early while a container exists.
		if (mImageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if necessary.
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}
}
