/*
 * Shows a thumbnail for a Uri by loading the drawable on an AsyncTask and swapping it into the
 * ImageSwitcher when the task finishes. setImageURI starts a DrawableLoaderTask only when the Uri
 * differs from mUri, cancelling any earlier one. Attach, temporary-detach and thumbnail-id tag
 * changes update flags that onPostExecute reads to choose between a flip animation, a direct swap
 * or discarding the result. An android.resource Uri arms mAnimate, so the next non-resource image
 * flips in once. Decoding shares one 16 KB temp buffer under mLockStorage and reuses the displayed
 * bitmap when the new image has the same size.
 */
package com.obtazo.android.common.ui.widget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.obtazo.android.common.ui.Flip3dAnimation;
import com.obtazo.android.common.ui.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThumbnailSwitcher extends ImageSwitcher {

  private static final String LOG_TAG = ThumbnailSwitcher.class.getSimpleName();

  /**
   * The Uri of the last requested image. It is cleared when a load is cancelled or fails, so a
   * later request for the same Uri loads again.
   */
  Uri mUri;
  DrawableLoaderTask mTaskDrawable;
  private Lock mLockStorage = new ReentrantLock();
  private byte[] mDecodeTempStorage = null;

  /**
   * Set when a resource Uri is requested, and cleared after a non-resource image is shown or the
   * thumbnail id changes. While it is set, the next loaded image is flipped in.
   */
  boolean mAnimate = false;
  boolean mIsAttached = false;
  boolean mIsTemporaryDetach = false;



  private class DrawableLoaderTask extends AsyncTask<Uri, Void, Drawable> {

    private boolean mIsResource = false;
    /**
     * Set by cancelTask alongside AsyncTask's own cancel; onPostExecute sends results to the
     * recycle branch once it is true.
     */
    private boolean mIsCancelled;

    public void cancelTask() {
      super.cancel(true);
      mIsCancelled = true;
    }

    protected Drawable doInBackground(Uri... params) {
      Drawable result = null;
      Uri uri = params[0];
      if (uri != null) {
        // The buffer is created lazily under the lock because several tasks may run on the pool at
        // once; the same lock then serializes every decode that uses it.
        mLockStorage.lock();
        try {
          if (mDecodeTempStorage == null) {
            mDecodeTempStorage = new byte[16 * 1024];
          }
        } finally {
          mLockStorage.unlock();
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
          // ContentUris.parseId reads the resource id from the Uri's last path segment.
          int idRes = (int) ContentUris.parseId(uri);
          result = getResources().getDrawable(idRes);
          mIsResource = true;
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
            || ContentResolver.SCHEME_FILE.equals(scheme)) {
          ParcelFileDescriptor pfd = null;
          try {
            pfd = getContext().getContentResolver().openFileDescriptor(uri, "r");
          } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "Unable to open content: " + uri, e);
          }
          if (pfd != null) {
            try {
              BitmapFactory.Options opts = new BitmapFactory.Options();
              // RGB_565 uses 2 bytes per pixel. inMutable lets the decoded bitmap serve as a later
              // inBitmap.
              opts.inPreferredConfig = Bitmap.Config.RGB_565;
              opts.inTempStorage = mDecodeTempStorage;
              opts.inSampleSize = 1;
              opts.inMutable = true;
              opts.inPurgeable = true;
              opts.inInputShareable = false;
              Bitmap bitmapCurrent = getCurrentBitmap();
              // The displayed bitmap is reused only if its dimensions equal the file's bounds,
              // which hasEqualSize decodes without pixels.
              if (hasEqualSize(bitmapCurrent, pfd, opts)) {
                opts.inBitmap = bitmapCurrent;
              }
              Bitmap bitmap = null;
              if (!isCancelled()) {
                try {
                  bitmap = decodeFileDescriptor(pfd.getFileDescriptor(), opts);
                } catch (IllegalArgumentException e) {
                  if (isCancelled()) {
                    return null;
                  }
                  opts.inBitmap = null;
                  bitmap = decodeFileDescriptor(pfd.getFileDescriptor(), opts);
                }
                if (bitmap != null) {
                  result = new BitmapDrawable(ThumbnailSwitcher.this.getResources(), bitmap);
                }
                if (isCancelled()) {
                  // A cancelled result is recycled unless it is the reused bitmap, which is still
                  // the one on screen.
                  if (bitmap != null && bitmap != opts.inBitmap) {
                    bitmap.recycle();
                  }
                  return null;
                }
              } else {
                return null;
              }
            } finally {
              // The descriptor is closed on every exit from this block, including the early
              // returns on cancellation.
              if (pfd != null) {
                try {
                  pfd.close();
                } catch (IOException e) {
                  Log.w(LOG_TAG, "Could not close input stream");
                }
              }
            }
          }
        } else { // Treat the URI as a plain file path.
          // Any other scheme falls back to loading the whole Uri string as a file path.
          result = Drawable.createFromPath(uri.toString());
        }
      }
      ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
      // When the shared pool's queue is full, purge removes cancelled tasks still waiting in it,
      // so new loads are less likely to be rejected.
      if (executor.getQueue().remainingCapacity() == 0) {
        executor.purge();
      }
      return result;
    }

    private Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options opts) {
      // Every BitmapFactory call holds the lock because all tasks share mDecodeTempStorage as
      // inTempStorage.
      mLockStorage.lock();
      try {
        return BitmapFactory.decodeFileDescriptor(fd, null, opts);
      } finally {
        mLockStorage.unlock();
      }
    }

    private Bitmap getCurrentBitmap() {
      Bitmap result = null;
      ImageView viewImgCurrent = null;
      // While a flip is pending the new image goes to the switcher's other child, so no bitmap is
      // offered for reuse. Otherwise the current view's bitmap is the candidate.
      if (!mAnimate) {
        viewImgCurrent = (ImageView) ThumbnailSwitcher.this.getCurrentView();
      }
      if (viewImgCurrent != null) {
        Drawable drawable = viewImgCurrent.getDrawable();
        if (drawable != null
            && (drawable instanceof BitmapDrawable)) {
          result = ((BitmapDrawable) drawable).getBitmap();
        }
      }
      return result;
    }

    private boolean hasEqualSize(Bitmap bitmap, ParcelFileDescriptor pfd,
        BitmapFactory.Options opts) {
      boolean result = false;
      if (bitmap != null) {
        int high = bitmap.getHeight();
        int width = bitmap.getWidth();
        // inJustDecodeBounds fills only outWidth and outHeight. It is reset at once so that the
        // real decode returns pixels.
        opts.inJustDecodeBounds = true;
        decodeFileDescriptor(pfd.getFileDescriptor(), opts);
        opts.inJustDecodeBounds = false;
        result = high == opts.outHeight && width == opts.outWidth;
      }
      return result;
    }


    @Override
    protected void onPostExecute(Drawable result) {
      // A result is used only if the view is still attached and the task was not cancelled;
      // otherwise a loaded bitmap is recycled.
      if (mIsAttached && !mIsCancelled) {
        if (result != null) {
          // The flip plays only for a non-resource image and not during a temporary detach.
          // Otherwise animations are cleared and the drawable goes straight into the current view.
          if (mAnimate && !mIsResource && !mIsTemporaryDetach) {
            initAnimations();
            ThumbnailSwitcher.this.setImageDrawable(result);
          } else {
            clearAnimations();
            ImageView viewImg = (ImageView) ThumbnailSwitcher.this.getCurrentView();
            viewImg.setImageDrawable(result);
          }
          // The flip is played at most once per placeholder; showing the placeholder keeps it.
          if (!mIsResource) {
            mAnimate = false;
          }
        } else {
          // On a failed load mUri is reset so that requesting the same Uri retries, and the
          // type_unknown image is shown.
          mUri = null;
          ImageView viewImg = (ImageView) ThumbnailSwitcher.this.getCurrentView();
          viewImg.setImageResource(R.drawable.type_unknown);
        }
      } else {
        if (result != null && !mIsResource) {
          BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
          Bitmap bitmap = bitmapDrawable.getBitmap();
          if (bitmap != null) {
            bitmap.recycle();
          }
        }
      }
    }

  }

  public ThumbnailSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ThumbnailSwitcher(Context context) {
    super(context);
  }

  /**
   * @see android.widget.ImageSwitcher#setImageURI(android.net.Uri)
   */
  @Override
  public void setImageURI(Uri uri) {
    if (uri == null) {
      mUri = null;
      super.setImageURI(uri);
    } else {
      // A resource Uri arms the flip for the image that replaces it.
      boolean isResouce = ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme());
      if (isResouce) {
        mAnimate = true;
      }
      // The identity check runs first, then equals; a null mUri counts as different.
      if (mUri != uri && !uri.equals(mUri)) {
        mUri = uri;
        cancelTask();
        mTaskDrawable = new DrawableLoaderTask();
        try {
          mTaskDrawable.execute(uri);
        } catch (RejectedExecutionException e) {
          Log.w(LOG_TAG, "Task for loading drawable was rejected: " + e.getMessage());
          // If the pool rejects the task, a resource is loaded synchronously into the current
          // view, while any other Uri is forgotten so that a later call retries.
          if (isResouce) {
            ImageView viewImg = (ImageView) getCurrentView();
            viewImg.setImageURI(uri);
          } else {
            mTaskDrawable = null;
            mUri = null;
          }
        }
      }
    }
  }

  /**
   * @see android.widget.ImageSwitcher#onAttachedToWindow()
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mIsAttached = true;
  }

  /**
   * @see android.widget.ImageSwitcher#onDetachedFromWindow()
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mIsAttached = false;
    mIsTemporaryDetach = false;
    // mUri is cleared only when an unfinished load was cancelled, so that Uri loads again after
    // reattachment, while a completed one is kept.
    if (cancelTask()) {
      mUri = null;
    }
  }

  /**
   * @see android.view.View#onStartTemporaryDetach()
   */
  @Override
  public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    // onPostExecute skips the flip while this flag is set.
    mIsTemporaryDetach = true;
  }

  /**
   * @see android.view.View#onFinishTemporaryDetach()
   */
  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    mIsTemporaryDetach = false;
  }

  long mIdThumbnail = 0;

  /**
   * @see android.view.View#setTag(int, java.lang.Object)
   */
  @Override
  public void setTag(int key, Object tag) {
    super.setTag(key, tag);
    if (key == R.id.view_tag_thumbnail_id) {
      if (tag != null) {
        // The tag under this key must be a Long. A new id drops any pending flip and cancels an
        // unfinished load, clearing mUri so its Uri loads again.
        long idNew = (Long) tag;
        if (mIdThumbnail != idNew) {
          mIdThumbnail = idNew;
          mAnimate = false;
          if (cancelTask()) {
            mUri = null;
          }
        }
      }
    }
  }

  private boolean cancelTask() {
    boolean result = false;
    // Returns true only when a task existed and had not finished; a finished task is left in
    // place.
    if (mTaskDrawable != null && mTaskDrawable.getStatus() != AsyncTask.Status.FINISHED) {
      mTaskDrawable.cancelTask();
      mTaskDrawable = null;
      result = true;
    }
    return result;
  }

  private void initAnimations() {
    // Each half lasts half the short animation time and the incoming half starts when the outgoing
    // one ends, so the whole flip takes one short animation time. fillAfter keeps the incoming
    // view at its end state.
    int duration = getResources().getInteger(android.R.integer.config_shortAnimTime) / 2;
    Animation animOut = new Flip3dAnimation(0, 90);
    animOut.setDuration(duration);
    animOut.setInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
    setOutAnimation(animOut);
    Animation animIn = new Flip3dAnimation(-90, 0);
    animIn.setDuration(duration);
    animIn.setStartOffset(duration);
    animIn.setInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
    animIn.setFillAfter(true);
    setInAnimation(animIn);
  }

  private void clearAnimations() {
    // With null animations the next switch is immediate.
    setOutAnimation(null);
    setInAnimation(null);
  }

}
