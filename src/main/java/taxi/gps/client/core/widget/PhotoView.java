package taxi.gps.client.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Image;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;

/**
 * Image view that loads an Image from its URL. A missing, invalid or unloadable image shows the
 * no-photo drawable.
 */
public class PhotoView extends ImageView {

    private static final int TIMEOUT_MS = 15000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Image mImage;
    private int mNoPhotoRes = R.drawable.no_photo_auto;
    private boolean mShowsNoPhoto;
    private boolean mWidthAsParent;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Centre-crops the picture to the view's bounds.
     */
    public void scaleImage() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * The view takes the width the parent offers, and a height that keeps the picture's aspect
     * ratio (unless the layout fixes the height).
     */
    public void setImageWidthAsParent() {
        mWidthAsParent = true;
        requestLayout();
    }

    /**
     * Shows the no-photo drawable at once for a null or invalid image, else loads the picture in
     * the background. Only the reply for the latest image is shown.
     */
    public void setImage(final Image image) {
        mImage = image;
        if (image == null || !image.isValid()) {
            showNoPhoto();
            return;
        }
        mShowsNoPhoto = false;
        setImageDrawable(null);
        final String url = image.getUrl();
        AsyncExecutor.startTaskInCached(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != mImage) {
                            return;
                        }
                        if (bitmap == null) {
                            showNoPhoto();
                        } else {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void setNoPhotoDrawable(int res) {
        mNoPhotoRes = res;
        if (mShowsNoPhoto) {
            setImageResource(res);
        }
    }

    private void showNoPhoto() {
        mShowsNoPhoto = true;
        setImageResource(mNoPhotoRes);
    }

    /**
     * @return the decoded picture, or null when it cannot be fetched or decoded
     */
    private static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (!mWidthAsParent || width == 0 || drawable == null
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }
}
