/*
 * Check box that can tint its button with colors taken from the current theme.
 * setUseMaterialThemeColors stores the choice and applies or removes the tint. The tint list is
 * built once from three theme colors and cached. onAttachedToWindow reapplies it when the choice
 * is on but no button tint is present.
 */
package material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.color.MaterialColors;
import com.taltanor.R;

public final class MaterialCheckBox extends AppCompatCheckBox {
   /**
    * Spec order matches the colors array built below; a negative attribute means the state must be
    * absent.
    */
   public static final int[][] CHECKED_STATES;
   public ColorStateList materialTintList;
   public boolean useMaterialThemeColors;

   public MaterialCheckBox(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private final ColorStateList getMaterialThemeColorsTintList() {
      // Built on first use and reused afterwards, including after the flag is turned off and on
      // again.
      if (this.materialTintList == null) {
         int[] colors = new int[4];
         int checkedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
         int uncheckedColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
         int baseColor = MaterialColors.getColor(this, R.attr.colorSurface);
         // Each state's color is laid over the base color with its own alpha.
         colors[0] = MaterialColors.layer(baseColor, checkedColor, 1.0F);
         // Enabled unchecked uses the on-surface color at 0.54 over the surface; both disabled
         // states use 0.38, so a disabled box looks the same checked or not.
         colors[1] = MaterialColors.layer(baseColor, uncheckedColor, 0.54F);
         colors[2] = MaterialColors.layer(baseColor, uncheckedColor, 0.38F);
         colors[3] = MaterialColors.layer(baseColor, uncheckedColor, 0.38F);
         this.materialTintList = new ColorStateList(CHECKED_STATES, colors);
      }

      return this.materialTintList;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // useMaterialThemeColors starts false and the constructor never sets it, so this applies
      // only after the setter has been called with true.
      if (this.useMaterialThemeColors && getButtonTintList() == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      if (useMaterialThemeColors) {
         this.setButtonTintList(this.getMaterialThemeColorsTintList());
      } else {
         // Removes any button tint, not only one set here.
         this.setButtonTintList(null);
      }
   }


   static {
      int[] enabledChecked = new int[]{android.R.attr.state_enabled, android.R.attr.state_checked};
      int[] enabledUnchecked = new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked};
      int[] disabledChecked = new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked};
      int[] disabledUnchecked = new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked};
      CHECKED_STATES = new int[][]{enabledChecked, enabledUnchecked, disabledChecked, disabledUnchecked};
   }
}
