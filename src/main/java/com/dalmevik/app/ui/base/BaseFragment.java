/*
 * Base fragment: onCreateView inflates getLayoutId into contentView, binds ButterKnife views and
 * then calls initView and loadData, and onDetach unbinds. setUserVisibleHint drives the onVisible
 * and onInvisible hooks and the isVisible flag. The callHttp overloads run the same
 * OkHttp-and-ResultEntity pipeline as the activity base class, posting onHttpSuccess or
 * onHttpFailure to the host activity's UI thread and sharing the Constants.IS_IN_LOGIN_ACTIVITY
 * guard for login expiry. This class posts EventBus events but does not register for them.
 */
package com.dalmevik.app.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.ResultEntity;
import com.dalmevik.app.event.CommonEvent;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.utils.AssetsUtil;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.StatusBarUtil;
import com.prilaren.library.utils.StringUtil;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseFragment extends Fragment {

  protected int page = Constants.PAGE_START;// 分页
  /**
   * Assigned in onCreateView; the title bar helpers dereference it, so they work only after the
   * view has been created.
   */
  protected View contentView;
  private Unbinder bind;

  /**
   * Mirrors the latest user-visible hint; it is updated after the hook runs, so onVisible still
   * sees the previous value.
   */
  protected boolean isVisible;

  protected abstract int getLayoutId();

  /**
   * Called after binding and before loadData on every view creation.
   */
  protected abstract void initView();

  /**
   * Runs each time the view is created, for example again when the fragment returns from the back
   * stack.
   */
  protected abstract void loadData();

  protected void onVisible() {
  }

  protected void onInvisible() {
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reads back the hint that super just stored, which equals isVisibleToUser.
    if (getUserVisibleHint()) {
      onVisible();
      isVisible = true;
    } else {
      onInvisible();
      isVisible = false;
    }
  }

  protected int getStatusBarColor() {
    return R.color.tool_bar_color;
  }

  /**
   * Android 4.4增加的虚拟状态栏 一般虚拟状态栏与状态栏同背景色
   */
  protected void virtualStatusBarV19() {
    // contentView is null before onCreateView, so calls made earlier do nothing.
    if (contentView != null) {
      View virtualView = contentView.findViewById(R.id.status_bar_virtual);
      if (virtualView != null) {
        StatusBarUtil.virtualStatusBarV19(virtualView, virtualView.getLayoutParams(), getStatusBarColor());
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    contentView = inflater.inflate(getLayoutId(), container, false);
    bind = ButterKnife.bind(this, contentView);
    initView();
    loadData();


    return contentView;
  }

  /**
   * Replaces the arguments with a new Bundle: Integer goes to putInt, Boolean to putBoolean and
   * anything else is cast to String, so values must be Integer, Boolean, String or null. Example:
   * {"id": 5, "tag": "x"} stores an int and a String. Arguments can only be set before the
   * fragment is added.
   */
  public void addParams(Map<String, Object> param) {
    Bundle bundle = new Bundle();
    Set<Map.Entry<String, Object>> entries = param.entrySet();
    for (Map.Entry<String, Object> entry : entries) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
        continue;
      }
      if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
        continue;
      }
      bundle.putString(key, (String) value);
    }
    setArguments(bundle);
  }

  protected void setTitleBar(int resId) {
    setTitleBar(getResources().getString(resId));
  }

  protected void setTitleBar(String title) {
    // Unlike the activity version, this sets only the title and does not show a back button.
    View v = contentView.findViewById(R.id.titlebar);
    if (v != null) {
      TextView tvTitle = v.findViewById(R.id.tv_title);
      if (tvTitle != null) {
        tvTitle.setText(title);
      }
    }
  }

  protected void setTitleBarRight(String rightText, View.OnClickListener listener) {
    View v = contentView.findViewById(R.id.titlebar);
    if (v != null) {
      TextView tvRight = v.findViewById(R.id.tv_right);
      if (tvRight != null) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(rightText);
        v.findViewById(R.id.parent_right).setOnClickListener(listener);
      }
    }
  }

  protected void hideTitleBarRight() {
    View v = contentView.findViewById(R.id.titlebar);
    if (v != null) {
      View tvRight = v.findViewById(R.id.tv_right);
      // tv_right is not null-checked, so a layout whose title bar lacks it cannot use this method.
      tvRight.setVisibility(View.GONE);
    }
  }

  protected void setTitleBarRightIcon(int resImgId, View.OnClickListener listener) {
    View v = contentView.findViewById(R.id.titlebar);
    if (v != null) {
      ImageView ivRight = v.findViewById(R.id.iv_right);
      if (ivRight != null) {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setBackgroundResource(resImgId);
        v.findViewById(R.id.parent_right).setOnClickListener(listener);
      }
    }
  }

  /*********************************************** Http action **************************************************/
  protected void onHttpSuccess(int flag, String response) {

  }

  /**
   * Same message priority as the activity version, and it also dismisses the progress dialog.
   */
  protected void onHttpFailure(int flag, String code, String message) {
    String errorMsg = null;
    if (!StringUtil.isEmpty(code)) {
      errorMsg = AssetsUtil.getString(getActivity(), code);
    }
    if (errorMsg == null && message != null) {
      errorMsg = message;
    }
    if (StringUtil.isEmpty(errorMsg)) {
      errorMsg = getString(R.string.request_failure);
    }

    ToastUtils.showShortToastSafe(errorMsg);
    DialogUtil.cancelProgressDialog();
  }

  /**
   * Defaults: no progress dialog, and the dialog is dismissed automatically when a response
   * arrives.
   */
  protected void callHttp(Call call, final int flag) {
    callHttp(call, flag, false, true);
  }

  protected void callHttp(Call call, final int flag, final boolean showDialog) {
    callHttp(call, flag, showDialog, true);
  }

  protected void callHttp(Call call, final int flag, final boolean showDialog, final boolean autoCancelDialog) {
    if (!NetworkUtils.isConnected()) {
      // Offline shows a toast directly; onHttpFailure is not called, so subclasses get no failure
      // hook.
      ToastUtils.showShortToast(getString(R.string.network_disconnect));
      return;
    }

    if (showDialog) {
      DialogUtil.showProgressDialog(getActivity());
    }
    call.enqueue(new Callback() {

      @Override
      public void onFailure(Call call, final IOException e) {
        // Failures are dropped once the fragment is no longer attached to an activity.
        if (isAdded()) {
          Logger.e(e.getMessage());
          DialogUtil.cancelProgressDialog();
          getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              onHttpFailure(flag, "", getString(R.string.request_failure));
            }
          });
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Runs before the attachment check; with autoCancelDialog false the caller dismisses the
        // dialog, for example after a chained request.
        if (autoCancelDialog) {
          DialogUtil.cancelProgressDialog();
        }
        // A detached fragment has no activity to post to, so the response is closed and ignored.
        if (isAdded() == false || getActivity() == null) {
          response.close();
          return;
        }

        if (response.isSuccessful()) {
          final String data = response.body().string();
          final ResultEntity baseData;

          try {
            baseData = JSON.parseObject(data, ResultEntity.class);
          } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {

              @Override
              public void run() {
                onHttpFailure(flag, "", getString(R.string.parse_data_failure));
              }
            });
            return;
          }

          if (baseData != null) {
            if (baseData.isOk()) {
              getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  onHttpSuccess(flag, data);
                }
              });
              return;
            } else {
              final ResultEntity decodeData = baseData;
              getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  onHttpFailure(flag, String.valueOf(decodeData.getStatus()), decodeData.getInfo());
                }
              });

              if (baseData.isLoginExpires()) {
                // Uses the same shared flag as the activity base class, so only one redirect
                // happens per expiry across screens.
                loginExpiresAction();// 跳转登录页
              }
            }
          } else {
            getActivity().runOnUiThread(new Runnable() {

              @Override
              public void run() {
                onHttpFailure(flag, "", getString(R.string.parse_data_failure));
              }
            });
          }
        } else {
          response.close();
          getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              onHttpFailure(flag, "", getString(R.string.request_failure));
            }
          });
        }
      }
    });
  }

  /**
   * 登录已失效
   */
  private synchronized void loginExpiresAction() {
    if (!Constants.IS_IN_LOGIN_ACTIVITY) {
      Constants.IS_IN_LOGIN_ACTIVITY = true;
      sendEvent(Constants.MSG_LOGOUT);
      UserManage.logout();
      // Starts LoginActivity from the host activity.
      GotoUtil.gotoActivity(getActivity(), LoginActivity.class);
    }
  }

  /*********************************************** Event action **************************************************/
  protected void sendEvent(int commonEventFlag) {
    EventBus.getDefault().post(new CommonEvent<Object>(commonEventFlag));
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // bind stays null if onCreateView never ran, hence the check.
    if (bind != null) {
      bind.unbind();
    }
  }

}
