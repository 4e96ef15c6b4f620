/*
 * Ties the views of the activity_login layout to typed fields so callers can reach them without
 * doing their own lookups. A caller either inflates the layout through one of the two inflate
 * methods or hands an already inflated view to bind. Both paths end in bind, which finds fifteen
 * child views by id. It stops at the first one absent, and otherwise builds the holder with the
 * root cast to LinearLayout. All fields are final and set once in the private constructor, so a
 * binding never changes which views it points to.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is kept private and exposed only through getRoot, as the
   * ViewBinding contract requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAgreement;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextView btnLoginType;

  @NonNull
  public final TextView btnPrivacy;

  @NonNull
  public final TextView btnSmsCode;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etImageCode;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final ImageView imgAccount;

  @NonNull
  public final ImageView imgImageCode;

  @NonNull
  public final ImageView imgPassword;

  @NonNull
  public final ProgressBar loadingImgCode;

  /**
   * Found inside the root by the id ly_imageCode, so it is a different LinearLayout from rootView.
   */
  @NonNull
  public final LinearLayout lyImageCode;

  @NonNull
  public final TextView tvErrMessage;

  /**
   * Only bind calls this, and only after every lookup has returned non-null; that is what lets
   * every parameter carry NonNull.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAgreement,
      @NonNull Button btnLogin, @NonNull TextView btnLoginType, @NonNull TextView btnPrivacy,
      @NonNull TextView btnSmsCode, @NonNull CheckBox cbAgreement, @NonNull EditText etAccount,
      @NonNull EditText etImageCode, @NonNull EditText etPassword, @NonNull ImageView imgAccount,
      @NonNull ImageView imgImageCode, @NonNull ImageView imgPassword,
      @NonNull ProgressBar loadingImgCode, @NonNull LinearLayout lyImageCode,
      @NonNull TextView tvErrMessage) {
    this.rootView = rootView;
    this.btnAgreement = btnAgreement;
    this.btnLogin = btnLogin;
    this.btnLoginType = btnLoginType;
    this.btnPrivacy = btnPrivacy;
    this.btnSmsCode = btnSmsCode;
    this.cbAgreement = cbAgreement;
    this.etAccount = etAccount;
    this.etImageCode = etImageCode;
    this.etPassword = etPassword;
    this.imgAccount = imgAccount;
    this.imgImageCode = imgImageCode;
    this.imgPassword = imgPassword;
    this.loadingImgCode = loadingImgCode;
    this.lyImageCode = lyImageCode;
    this.tvErrMessage = tvErrMessage;
  }

  /**
   * Returns the same LinearLayout given to the constructor, typed as LinearLayout so callers need
   * no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false even when attaching, so the parent only
   * supplies layout params and the inflater returns the layout's own root for bind. Attaching is
   * done afterwards with addView, which is why attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in field order and returns a binding only when all fifteen ids resolve among
   * rootView's children. rootView must also be a LinearLayout, or the final cast throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the return to the error path. id is
    // reassigned before each lookup, so on a break it still holds the id that failed. For example,
    // if btn_privacy is absent, the first four lookups succeed, the fifth breaks with id set to
    // R.id.btn_privacy, and the views already found are dropped.
    missingId: {
      id = R.id.btn_agreement;
      TextView btnAgreement = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreement == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_loginType;
      TextView btnLoginType = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginType == null) {
        break missingId;
      }

      id = R.id.btn_privacy;
      TextView btnPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btn_smsCode;
      TextView btnSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsCode == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.et_account;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_imageCode;
      EditText etImageCode = ViewBindings.findChildViewById(rootView, id);
      if (etImageCode == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.img_account;
      ImageView imgAccount = ViewBindings.findChildViewById(rootView, id);
      if (imgAccount == null) {
        break missingId;
      }

      id = R.id.img_imageCode;
      ImageView imgImageCode = ViewBindings.findChildViewById(rootView, id);
      if (imgImageCode == null) {
        break missingId;
      }

      id = R.id.img_password;
      ImageView imgPassword = ViewBindings.findChildViewById(rootView, id);
      if (imgPassword == null) {
        break missingId;
      }

      id = R.id.loading_imgCode;
      ProgressBar loadingImgCode = ViewBindings.findChildViewById(rootView, id);
      if (loadingImgCode == null) {
        break missingId;
      }

      id = R.id.ly_imageCode;
      LinearLayout lyImageCode = ViewBindings.findChildViewById(rootView, id);
      if (lyImageCode == null) {
        break missingId;
      }

      id = R.id.tv_err_message;
      TextView tvErrMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrMessage == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, btnAgreement, btnLogin, btnLoginType,
          btnPrivacy, btnSmsCode, cbAgreement, etAccount, etImageCode, etPassword, imgAccount,
          imgImageCode, imgPassword, loadingImgCode, lyImageCode, tvErrMessage);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the missing view. The method throws a NullPointerException here rather than return a partial
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
