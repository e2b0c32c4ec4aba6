package n9;

import android.view.View;

import d1.b0_2;
import d1.s_2;

import m9.q_2;

public final class f implements q_2.b_2 {
   @Override
   public final b0_2 a(View view, b0_2 insets, q_2.c_2 padding) {
      padding.d += insets.a();
      // 1 is the right-to-left layout direction
      boolean rtl;
      if(s_2.e_2.d(view) == 1) {
         rtl = true;
      } else {
         rtl = false;
      }

      int left = insets.b();
      int right = insets.c();
      int start = padding.a;
      int inset;
      if(rtl) {
         inset = right;
      } else {
         inset = left;
      }

      // For example, with start 16, left 8 and right 0, LTR gives start 24, while RTL adds the
      // right inset and leaves start at 16.
      start += inset;
      padding.a = start;
      int end = padding.c;
      if(rtl) {
         inset = left;
      } else {
         inset = right;
      }

      end += inset;
      padding.c = end;
      // Padding is applied in the order start, b, end, d.
      s_2.e_2.k(view, start, padding.b, end, padding.d);
      return insets;
   }
}
