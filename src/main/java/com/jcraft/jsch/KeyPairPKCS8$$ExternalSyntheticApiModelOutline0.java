/*
 * Gathers static one-line helpers that each either build an Android framework object or forward a
 * single call to a widget passed in as the first argument, returning whatever that call returns.
 * The receiver is always passed explicitly, so the methods share no state and need no call order,
 * and overloads are told apart only by their parameter lists, which lets most of them share the
 * name m.
 */
package com.jcraft.jsch;

import android.app.NotificationChannel;
import android.content.res.loader.ResourcesLoader;
import android.graphics.drawable.Drawable;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.DelegateLastClassLoader;

public final class KeyPairPKCS8$$ExternalSyntheticApiModelOutline0 {
   public static NotificationChannel m(String id, CharSequence name, int importance) {
      return new NotificationChannel(id, name, importance);
   }

   public static ResourcesLoader m() {
      return new ResourcesLoader();
   }

   public static Drawable m(AppBarLayout appBarLayout) {
      return appBarLayout.getForeground();
   }

   public static WindowInsets m(BaseTransientBottomBar.SnackbarBaseLayout snackbarBaseLayout) {
      return snackbarBaseLayout.getRootWindowInsets();
   }

   public static AutofillId m(TextInputLayout textInputLayout) {
      return textInputLayout.getAutofillId();
   }

   /**
    * Wraps the platform class loader that searches dexPath before asking the parent loader,
    * reversing the usual parent-first lookup.
    */
   public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
      return new DelegateLastClassLoader(dexPath, parent);
   }

   public static void m_3() {
   }

   public static void m(AppBarLayout appBarLayout, boolean cluster) {
      appBarLayout.setKeyboardNavigationCluster(cluster);
   }

   public static void m(BottomAppBar bottomAppBar, int color) {
      bottomAppBar.setOutlineAmbientShadowColor(color);
   }

   public static void m(NavigationBarItemView navItem, boolean defaultFocusHighlightEnabled) {
      navItem.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled);
   }

   public static void m(TextInputLayout textInputLayout, ViewStructure structure, int flags) {
      textInputLayout.onProvideAutofillStructure(structure, flags);
   }

   public static void m$1() {
   }

   /**
    * Pairs with the overload above: that one sets the ambient shadow color, this one sets the spot
    * shadow color on the same bar.
    */
   public static void m$1(BottomAppBar bottomAppBar, int color) {
      bottomAppBar.setOutlineSpotShadowColor(color);
   }

   /**
    * Virtual-structure counterpart of the autofill overload above; both only forward the structure
    * and flags to the layout.
    */
   public static void m$1(TextInputLayout textInputLayout, ViewStructure structure, int flags) {
      textInputLayout.onProvideAutofillVirtualStructure(structure, flags);
   }
}
