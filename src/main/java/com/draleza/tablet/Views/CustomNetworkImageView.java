/*
 * A Volley NetworkImageView that sizes itself from a configured aspect ratio or from the loaded
 * Image's own dimensions. It switches scale type and background between an empty state and a
 * loaded state. Constructor attributes set the defaults, and the aspect ratio can come from an
 * image type looked up in FnConfig's config. setImage resets the view to its default look and
 * starts a load, and setImageBitmap swaps in the loaded look once the bitmap arrives.
 * FnConfig.init must have run before these views inflate outside edit mode.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataStructures.ConfigListing;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.ColourUtil;
import com.draleza.tablet.Support.FnConfig;

public class CustomNetworkImageView extends NetworkImageView {
    /**
     * Which measured side stays fixed when the aspect ratio sets the other; Default turns ratio
     * sizing off.
     */
    enum AspectAnchor {
        Default,
        Keep_width,
        Keep_height
    }
	/**
	 * Background colour resolved through FnConfig, or 0, restored by every setImage call.
	 */
	private int mDefBgColour;
    /**
     * Width divided by height; -1 or any value not above 0 disables ratio sizing.
     */
    private float mAspectRatio;
    /**
     * Supplies the URL and the intrinsic size that onMeasure uses when ratio sizing is off.
     */
    private Image mImage;

    private boolean mHasLoadedBackground;
    private int mLoadedBackground;
    private ImageView.ScaleType mLoadedScaleType;
    private ImageView.ScaleType mDefScaleType;

    private AspectAnchor mSizingStyle;

    public CustomNetworkImageView(Context context) {
        // Without attributes every setting takes its default, as in a layout that gives none.
        super(context);
        setCustomAttributes(context, null);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttributes(context, attrs);
    }

    private void setCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNetworkImageView);

        // ColourUtil applies the background here; mDefBgColour below keeps the same colour so
        // setImage can restore it.
        ColourUtil.setBackgroundColour(R.styleable.CustomNetworkImageView_cniv0DefaultBackground, typedArray, this);

        // -1 means no background attribute; the colour is then 0, with no lookup.
        int bgResId = typedArray.getResourceId(R.styleable.CustomNetworkImageView_cniv0DefaultBackground, -1);
        mDefBgColour = bgResId != -1 ? FnConfig.getColour(bgResId, this) : 0;
        // The scale type from XML, already applied by the super constructor, becomes the default
        // restored before each load.
        mDefScaleType = getScaleType();
        int defaultImageId = typedArray.getResourceId(R.styleable.CustomNetworkImageView_cniv3DefaultImage, 0);

        mAspectRatio = typedArray.getFloat(R.styleable.CustomNetworkImageView_cniv5AspectRatio, -1);

        // Runs after the explicit ratio is read, so a recognised image type overrides
        // cniv5AspectRatio. Type -1 matches no case and keeps it.
        setImageType(typedArray);

        int loadedBgResId = typedArray.getResourceId(R.styleable.CustomNetworkImageView_cniv6LoadedBackground, -1);
        mHasLoadedBackground = loadedBgResId != -1;
        mLoadedBackground = mHasLoadedBackground ? FnConfig.getColour(loadedBgResId, this) : 0;
        // Values 1 to 4 select the listed scale types; 0, the default, or any other value gives
        // FIT_CENTER.
        int loadScaleType = typedArray.getInt(R.styleable.CustomNetworkImageView_cniv2LoadedScaleType, 0);
        switch (loadScaleType) {
            case 1:
                mLoadedScaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case 2:
                mLoadedScaleType = ImageView.ScaleType.FIT_START;
                break;
            case 3:
                mLoadedScaleType = ImageView.ScaleType.FIT_END;
                break;
            case 4:
                mLoadedScaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
            default:
                mLoadedScaleType = ImageView.ScaleType.FIT_CENTER;
                break;
        }

        if (defaultImageId != 0) {
            setDefaultImageResId(defaultImageId);
        }

        // Values 1 and 2 fix width or height; anything else turns ratio sizing off.
        switch (typedArray.getInt(R.styleable.CustomNetworkImageView_cniv4SizingStyle, 0)) {
            case 1:
                mSizingStyle = AspectAnchor.Keep_width;
                break;
            case 2:
                mSizingStyle = AspectAnchor.Keep_height;
                break;
            default:
                mSizingStyle = AspectAnchor.Default;
                break;
        }

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The measure spec modes are ignored here. Example: ratio 1.5 with Keep_width and 300
        // available gives 300x200; with Keep_height and 200 available it gives 300x200.
        if (mAspectRatio > 0 && mSizingStyle != AspectAnchor.Default) {
            int width = maxWidth;
            int height = maxHeight;
            if (mSizingStyle == AspectAnchor.Keep_width) {
                height = (int) (maxWidth / mAspectRatio);
            } else {
                width = (int) (maxHeight * mAspectRatio);
            }

            setMeasuredDimension(width, height);
        } else if (hasValidImage()) {

            // Without a ratio, the image's own pixel size is used, except on a side the parent
            // fixes EXACTLY.
            int width = mImage.getWidth();
            int height = mImage.getHeight();
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = maxWidth;
                    break;
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = maxHeight;
                    break;
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The loaded scale type and background apply only when a non-empty URL is set.
        if (hasValidImage()) {
            setScaleType(mLoadedScaleType);
            if (mHasLoadedBackground) {
                setBackgroundColor(mLoadedBackground);
            }
        }

        super.setImageBitmap(bm);
    }

    public void setImage(Image image, ImageLoader loader) {
        mImage = image;
        // The measured size depends on mImage, so a new layout pass is needed.
        requestLayout();

        // The defaults are restored first so the previous image's loaded look does not carry over
        // until the new bitmap arrives.
        setScaleType(mDefScaleType);
        setBackgroundColor(mDefBgColour);
        if (hasValidImage()) {
            setImageUrl(image.getUrl(), loader);
        } else {
            // An empty URL is passed instead when the image has no usable URL.
            setImageUrl("", loader);
        }
    }

    public void setImage(String url, ImageLoader loader) {
        // Sets sizing to Default for this view, and it stays Default for later setImage(Image,
        // ...) calls too.
        mSizingStyle = AspectAnchor.Default;
        Image image = new Image();
        image.setUrl(url);

        setImage(image, loader);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        super.setImageUrl(url, imageLoader);

        // A URL set directly replaces mImage with a URL-only Image; the Image that setImage(Image,
        // ...) gave for this URL is kept, so onMeasure still has its width and height.
        if (mImage == null || !TextUtils.equals(url, mImage.getUrl())) {
            mImage = new Image();
            mImage.setUrl(url);
        }
    }

    /**
     * True only for a non-null image with a non-empty URL.
     */
    private boolean hasValidImage() {
        return mImage != null && mImage.getUrl() != null && !mImage.getUrl().isEmpty();
    }

    private void setImageType(TypedArray typedArray) {
        // Skipped in edit mode, so the layout preview never reads FnConfig's config.
        if (!isInEditMode()) {
            int imageType = typedArray.getInt(R.styleable.CustomNetworkImageView_cniv1ImageType, -1);
            ConfigListing.ImageAspectRatios ratios = FnConfig.get().getImageAspectRatios();
            // Each of the values 0 to 11 picks one ratio from the config; any other value leaves
            // mAspectRatio unchanged.
            switch (imageType) {
                case 0:
                    mAspectRatio = ratios.getRelatedArticles();
                    break;
                case 1:
                    mAspectRatio = ratios.getHomeOverlay();
                    break;
                case 2:
                    mAspectRatio = ratios.getStreamsFeaturedCell();
                    break;
                case 3:
                    mAspectRatio = ratios.getStreamsNormalCell();
                    break;
                case 4:
                    mAspectRatio = ratios.getFightsFeaturedCell();
                    break;
                case 5:
                    mAspectRatio = ratios.getFightsNormalCell();
                    break;
                case 6:
                    mAspectRatio = ratios.getFightsListingFeaturedCell();
                    break;
                case 7:
                    mAspectRatio = ratios.getFightsListingNormalCell();
                    break;
                case 8:
                    mAspectRatio = ratios.getPodcastLAWFeaturedCell();
                    break;
                case 9:
                    mAspectRatio = ratios.getPodcastLAWNormalCell();
                    break;
                case 10:
                    mAspectRatio = ratios.getPodcastLAWPlaybackOverlay();
                    break;
                case 11:
                    mAspectRatio = ratios.getTVShowDetail();
                    break;
            }
        }
    }
}
