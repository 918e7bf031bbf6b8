package com.welvatix.xpresso.share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
  private int videoWidth, videoHeight;

  public CustomVideoView(Context context) {
    super(context);
  }
  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Caps each requested dimension at the video size, and only where the offered size exceeds it.
   * Before setVideoSize both sizes are 0, so any positive offer becomes AT_MOST 0.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    Log.i("@@@", "onMeasure");
    Log.i("@@@", "before setting size: " + videoWidth + "x" + videoHeight);
    Log.i("@@@", " MeasureSpec.getSize(heightMeasureSpec) "+MeasureSpec.getSize(heightMeasureSpec)+" MeasureSpec.getSize(widthMeasureSpec) "+MeasureSpec.getSize(widthMeasureSpec));
    if(MeasureSpec.getSize(heightMeasureSpec)>videoHeight){
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.AT_MOST);
    }
    if(MeasureSpec.getSize(widthMeasureSpec)>videoWidth){
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.AT_MOST);
    }
    Log.i("@@@", "setting size: " + MeasureSpec.getSize(widthMeasureSpec) + "x" + MeasureSpec.getSize(heightMeasureSpec));
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  /**
   * Takes effect on the next measure pass; this method does not request one.
   */
  public void setVideoSize(int width, int height) {
    videoWidth = width;
    videoHeight = height;
  }
}
