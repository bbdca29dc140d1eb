// Stand-in for the AVLoadingIndicatorView widget, which no registry serves: see stubs/README.md.
// A plain round indicator that fades in and out.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Always draws a white circle, ignoring the library's indicatorName and indicatorColor
    // attributes.
    paint.setColor(0xFFFFFFFF);
  }

  public void smoothToShow() {
    setAlpha(0f);
    setVisibility(VISIBLE);
    animate().alpha(1f).setDuration(300).start();
  }

  public void smoothToHide() {
    animate().alpha(0f).setDuration(300).withEndAction(() -> setVisibility(GONE)).start();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
  }
}
