/*
 * Binds the activity_qr_code_scan layout: a LinearLayout root holding two ImageViews and a
 * DecoratedBarcodeView. Callers either inflate through inflate, which passes the new root to bind,
 * or call bind on an existing view. bind returns only after all three ids resolve, and otherwise
 * throws naming the first one absent.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ActivityQrCodeScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final DecoratedBarcodeView dbvQrcodescan;

  @NonNull
  public final ImageView imgBiankuang;

  private ActivityQrCodeScanBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnFlash,
      @NonNull DecoratedBarcodeView dbvQrcodescan, @NonNull ImageView imgBiankuang) {
    this.rootView = rootView;
    this.btnFlash = btnFlash;
    this.dbvQrcodescan = dbvQrcodescan;
    this.imgBiankuang = imgBiankuang;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrCodeScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrCodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is left false so the returned view is this layout's root. The parent only lends
    // layout params and is added to afterwards, which needs it non-null.
    View root = inflater.inflate(R.layout.activity_qr_code_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress, so a break carries the failing id. Lookups run btn_flash,
    // then dbv_qrcodescan, then img_biankuang, and the first null is the one reported.
    missingId: {
      id = R.id.btn_flash;
      ImageView btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.dbv_qrcodescan;
      DecoratedBarcodeView dbvQrcodescan = ViewBindings.findChildViewById(rootView, id);
      if (dbvQrcodescan == null) {
        break missingId;
      }

      id = R.id.img_biankuang;
      ImageView imgBiankuang = ViewBindings.findChildViewById(rootView, id);
      if (imgBiankuang == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here, not
      // the missing-view error.
      return new ActivityQrCodeScanBinding((LinearLayout) rootView, btnFlash, dbvQrcodescan,
          imgBiankuang);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
