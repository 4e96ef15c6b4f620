/*
 * Binds the activity_nfc_reader layout, whose root is a DrawerLayout, to typed fields. The fields
 * cover two buttons, a LinearLayout, four ImageViews, a TextView, and drawSlide for the root
 * itself. Inflation goes through inflate, which hands the root to bind. bind resolves the views in
 * field order and throws with the name of the first missing id instead of returning a partial
 * binding.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ActivityNfcReaderBinding implements ViewBinding {
  /**
   * The root, exposed as a DrawerLayout through getRoot; drawSlide refers to the same object.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button btReadcardBtn;

  @NonNull
  public final LinearLayout centerContent;

  /**
   * The same instance as rootView, set by cast in bind rather than found by id.
   */
  @NonNull
  public final DrawerLayout drawSlide;

  @NonNull
  public final ImageView leftOpen;

  @NonNull
  public final ImageView mainBtPicShow;

  @NonNull
  public final ImageView mainNfcPicShow;

  @NonNull
  public final TextView mainTvContentShow;

  @NonNull
  public final ImageView openBluetooth;

  @NonNull
  public final Button successBtn;

  private ActivityNfcReaderBinding(@NonNull DrawerLayout rootView, @NonNull Button btReadcardBtn,
      @NonNull LinearLayout centerContent, @NonNull DrawerLayout drawSlide,
      @NonNull ImageView leftOpen, @NonNull ImageView mainBtPicShow,
      @NonNull ImageView mainNfcPicShow, @NonNull TextView mainTvContentShow,
      @NonNull ImageView openBluetooth, @NonNull Button successBtn) {
    this.rootView = rootView;
    this.btReadcardBtn = btReadcardBtn;
    this.centerContent = centerContent;
    this.drawSlide = drawSlide;
    this.leftOpen = leftOpen;
    this.mainBtPicShow = mainBtPicShow;
    this.mainNfcPicShow = mainNfcPicShow;
    this.mainTvContentShow = mainTvContentShow;
    this.openBluetooth = openBluetooth;
    this.successBtn = successBtn;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNfcReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNfcReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root instead of the parent. The parent,
    // if any, only provides layout params, and attachToParent true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.activity_nfc_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNfcReaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the id being sought, so a break leaves it naming that view.
    // For example, a missing left_open breaks with id holding R.id.left_open, after the first two
    // lookups and the cast have already run.
    missingId: {
      id = R.id.btReadcard_btn;
      Button btReadcardBtn = ViewBindings.findChildViewById(rootView, id);
      if (btReadcardBtn == null) {
        break missingId;
      }

      id = R.id.center_content;
      LinearLayout centerContent = ViewBindings.findChildViewById(rootView, id);
      if (centerContent == null) {
        break missingId;
      }

      // Taken by cast between lookups because findChildViewById searches only the root's children.
      // If the root is not a DrawerLayout, this throws ClassCastException before the remaining
      // lookups run.
      DrawerLayout drawSlide = (DrawerLayout) rootView;

      id = R.id.left_open;
      ImageView leftOpen = ViewBindings.findChildViewById(rootView, id);
      if (leftOpen == null) {
        break missingId;
      }

      id = R.id.main_btPic_show;
      ImageView mainBtPicShow = ViewBindings.findChildViewById(rootView, id);
      if (mainBtPicShow == null) {
        break missingId;
      }

      id = R.id.main_nfcPic_show;
      ImageView mainNfcPicShow = ViewBindings.findChildViewById(rootView, id);
      if (mainNfcPicShow == null) {
        break missingId;
      }

      id = R.id.main_tvContent_show;
      TextView mainTvContentShow = ViewBindings.findChildViewById(rootView, id);
      if (mainTvContentShow == null) {
        break missingId;
      }

      id = R.id.open_bluetooth;
      ImageView openBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (openBluetooth == null) {
        break missingId;
      }

      id = R.id.success_btn;
      Button successBtn = ViewBindings.findChildViewById(rootView, id);
      if (successBtn == null) {
        break missingId;
      }

      return new ActivityNfcReaderBinding((DrawerLayout) rootView, btReadcardBtn, centerContent,
          drawSlide, leftOpen, mainBtPicShow, mainNfcPicShow, mainTvContentShow, openBluetooth,
          successBtn);
    }
    // Resolves the failing id to its resource name for the exception message, so a broken layout
    // is reported by view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
