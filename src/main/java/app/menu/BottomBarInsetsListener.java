/*
 * Adds system window insets to a view's relative padding, so a bar's content stays clear of system
 * bars in either layout direction.
 */
package app.menu;

import android.view.View;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class BottomBarInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding padding) {
      // The bottom inset is added to the existing bottom padding rather than replacing it.
      padding.bottom += insets.getSystemWindowInsetBottom();
      boolean rtl;
      if(ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) {
         rtl = true;
      } else {
         rtl = false;
      }

      int left = insets.getSystemWindowInsetLeft();
      int right = insets.getSystemWindowInsetRight();
      int start = padding.start;
      int inset;
      // In right-to-left layouts start takes the right inset and end takes the left; otherwise the
      // reverse. In RTL with left 0 and right 48, start grows by 48 and end by 0.
      if(rtl) {
         inset = right;
      } else {
         inset = left;
      }

      start += inset;
      padding.start = start;
      int end = padding.end;
      if(rtl) {
         inset = left;
      } else {
         inset = right;
      }

      end += inset;
      padding.end = end;
      // Padding is applied in the order start, top, end, bottom.
      ViewCompat.setPaddingRelative(view, start, padding.top, end, padding.bottom);
      // The insets are returned unconsumed, so later listeners can still read them.
      return insets;
   }
}
