/*
 * Base screen that every activity extends: onCreate inflates the layout from getLayoutId,
 * registers with the default EventBus, binds ButterKnife views, styles the status bar, adds itself
 * to the shared static mActivities list and only then calls initView, while onDestroy undoes the
 * binding, registration and list entry. callHttp runs an OkHttp call in the background, parses the
 * body as ResultEntity and hands the result to the overridable onHttpSuccess or onHttpFailure on
 * the UI thread. A login-expired result logs the user out once, guarded by the shared
 * Constants.IS_IN_LOGIN_ACTIVITY flag, and the static activity field tracks whichever instance
 * last resumed.
 */
package com.dalmevik.app.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.prilaren.library.utils.SoftKeyInputUtil;
import com.prilaren.library.utils.StatusBarUtil;
import com.prilaren.library.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Set in onResume and cleared in onPause, so it is null between one activity pausing and the
   * next resuming.
   */
  public static BaseActivity activity = null;
  /**
   * Shared by all subclasses; onCreate adds, onDestroy removes and killAll copies it, each under a
   * lock on the list itself.
   */
  public static final List<Activity> mActivities = new LinkedList<>();
  private Unbinder bind;
  protected int page = Constants.PAGE_START;// 分页
  /**
   * Read in onBackPressed; a subclass sets it to false to close without the slide-out animation.
   */
  protected boolean needAnimation = true;// 是否使用滑动关闭动画

  /**
   * Resource passed to setContentView before ButterKnife.bind, so the bound fields must exist in
   * this layout.
   */
  protected abstract int getLayoutId();

  /**
   * Called last in onCreate, after views are bound and the activity is registered, so subclasses
   * can use bound fields here.
   */
  protected void initView() {

  }

  /**
   * Color resource applied to the status_bar_virtual placeholder by virtualStatusBarV19; override
   * to change its background.
   */
  protected int getStatusBarColor() {
    return R.color.tool_bar_color;
  }

  /**
   * 设置状态栏字体颜色模式
   */
  protected void setStatusBarModule(boolean isDarkText) {
    StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), isDarkText);// 调用小米的方法
    StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), isDarkText);// 调用魅族的方法
  }

  /**
   * Android 4.4增加的虚拟状态栏 一般虚拟状态栏与状态栏同背景色
   */
  protected void virtualStatusBarV19() {
    // Layouts without a status_bar_virtual view are left untouched.
    View virtualView = findViewById(R.id.status_bar_virtual);
    if (virtualView != null) {
      StatusBarUtil.virtualStatusBarV19(virtualView, virtualView.getLayoutParams(), getStatusBarColor());
    }
  }

  @Override
  @SuppressWarnings("InlinedApi")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setContentView must come before ButterKnife.bind, which looks up views in the content just
    // set.
    setContentView(getLayoutId());
    EventBus.getDefault().register(this);
    bind = ButterKnife.bind(this);
    SoftKeyInputUtil.assistActivity(this);

    // On API 23 and later, dark status bar icons are requested and content is laid out beneath the
    // status bar; older versions get a translucent bar instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    } else {// 设置透明状态栏(灰色状态栏)
      StatusBarUtil.translucentStatusBar(this);
    }
    virtualStatusBarV19();
    // Always asks the vendor helpers for dark status bar text, matching the light-status-bar flag
    // set above.
    setStatusBarModule(true);

    synchronized (mActivities) {
      mActivities.add(this);
    }

    initView();
  }

  protected void setTitleBar(int resId) {
    setTitleBar(getResources().getString(resId));
  }

  protected void setTitleBar(String title) {
    // Title bar, title text and back button are each optional; a missing view is skipped.
    View v = findViewById(R.id.titlebar);
    if (v != null) {
      TextView tvTitle = v.findViewById(R.id.tv_title);
      if (tvTitle != null) {
        tvTitle.setText(title);
      }

      View backView = v.findViewById(R.id.parent_back);
      if (backView != null) {
        // The back button goes through onBackPressed so the slide-out animation rule applies.
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            onBackPressed();
          }
        });
      }
    }
  }

  protected void setTitleBarRight(int resId, View.OnClickListener listener) {
    View v = findViewById(R.id.titlebar);
    if (v != null) {
      TextView tvRight = v.findViewById(R.id.tv_right);
      if (tvRight != null) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(resId);
        // parent_right is not null-checked, so any title bar that contains tv_right must also
        // contain parent_right.
        v.findViewById(R.id.parent_right).setOnClickListener(listener);
      }
    }
  }

  protected void setTitleBarRightIcon(int resImgId, View.OnClickListener listener) {
    View v = findViewById(R.id.titlebar);
    if (v != null) {
      ImageView ivRight = v.findViewById(R.id.iv_right);
      if (ivRight != null) {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setBackgroundResource(resImgId);
        v.findViewById(R.id.parent_right).setOnClickListener(listener);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    bind.unbind();
    EventBus.getDefault().unregister(this);

    synchronized (mActivities) {
      mActivities.remove(this);
    }
  }

  /**
   * Finishes every tracked activity except those whose class is exactly cls; null finishes all of
   * them. Iterating a copy keeps the lock short and leaves the list free for onDestroy. Example:
   * list [A, B, C] with cls = B's class finishes A and C.
   */
  public void killAll(Class cls) {
    List<Activity> copy;
    synchronized (mActivities) {
      copy = new LinkedList<Activity>(mActivities);
    }

    for (Activity activity : copy) {
      if (cls == null || activity.getClass() != cls) {
        activity.finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (needAnimation) {
      // No enter animation (0); the closing screen slides out to the right.
      overridePendingTransition(0, R.anim.base_slide_right_out);
    }
  }

  /*********************************************** Http action **************************************************/
  protected void onHttpSuccess(int flag, String response) {

  }

  /**
   * Picks the toast text in order: a text looked up from assets by code, then the given message,
   * then request_failure. Example: callHttp while offline passes code "" and the
   * network_disconnect text, so the lookup is skipped and that text is shown.
   */
  protected void onHttpFailure(int flag, String code, String message) {
    String errorMsg = null;
    if (!StringUtil.isEmpty(code)) {
      errorMsg = AssetsUtil.getString(this, code);
    }
    if (errorMsg == null && message != null) {
      errorMsg = message;
    }
    if (StringUtil.isEmpty(errorMsg)) {
      errorMsg = getString(R.string.request_failure);
    }

    ToastUtils.showShortToastSafe(errorMsg);
  }

  protected void showSuccessToast(String message) {
    ToastUtils.showShortToastSafe(message);
  }

  protected void callHttp(Call call, final int flag, final boolean showDialog) {
    // Offline is reported at once on the caller's thread and the call is never enqueued.
    if (!NetworkUtils.isConnected()) {
      onHttpFailure(flag, "", getString(R.string.network_disconnect));
      return;
    }

    if (showDialog) {
      DialogUtil.showProgressDialog(this);
    }
    // OkHttp runs these callbacks on a background thread, so every subclass hook is posted through
    // runOnUiThread.
    call.enqueue(new Callback() {

      @Override
      public void onFailure(Call call, final IOException e) {
        // Results for a finishing activity are not reported.
        if (!isFinishing()) {
          DialogUtil.cancelProgressDialog();
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              onHttpFailure(flag, "", getString(R.string.request_failure));
              e.printStackTrace();
            }
          });
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (!isFinishing()) {
          DialogUtil.cancelProgressDialog();
          if (response.isSuccessful()) {
            // The body can be read once; the raw string goes to onHttpSuccess so subclasses parse
            // their own types from it.
            final String data = response.body().string();
            final ResultEntity baseData;

            try {
              baseData = JSON.parseObject(data, ResultEntity.class);
            } catch (Exception e) {
              e.printStackTrace();
              runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  onHttpFailure(flag, "", getString(R.string.parse_data_failure));
                }
              });
              return;
            }

            if (baseData != null) {
              if (baseData.isOk()) {
                runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    onHttpSuccess(flag, data);
                  }
                });
              } else {
                runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    // The numeric status becomes the code that onHttpFailure uses for its asset
                    // text lookup.
                    onHttpFailure(flag, String.valueOf(baseData.getStatus()), baseData.getInfo());
                  }
                });

                if (baseData.isLoginExpires()) {
                  // Runs on the callback thread right after the failure is posted, not inside the
                  // UI runnable.
                  loginExpiresAction();// 跳转登录页
                }
              }
            } else {
              runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  onHttpFailure(flag, "", getString(R.string.parse_data_failure));
                }
              });
            }
          } else {
            // Non-2xx responses are closed without reading the body.
            response.close();
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                onHttpFailure(flag, "", getString(R.string.request_failure));
              }
            });
          }
        } else {
          // Closed even when nothing is reported, to release the connection.
          response.close();
        }
      }
    });
  }

  /**
   * 登录已失效
   */
  private synchronized void loginExpiresAction() {
    // Only the first expired response while the flag is false posts MSG_LOGOUT, logs out and opens
    // LoginActivity; later ones find the flag set and do nothing.
    if (!Constants.IS_IN_LOGIN_ACTIVITY) {
      Constants.IS_IN_LOGIN_ACTIVITY = true;

      sendEvent(Constants.MSG_LOGOUT);

      UserManage.logout();

      GotoUtil.gotoActivity(this, LoginActivity.class);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    activity = this;
    // Analytics session tracking is paired between onResume and onPause.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    activity = null;
    MobclickAgent.onPause(this);
  }

  /*********************************************** Event action **************************************************/
  protected void sendEvent(int commonEventFlag) {
    // Every registered BaseActivity receives this in onBaseEvent, including the sender.
    EventBus.getDefault().post(new CommonEvent<Object>(commonEventFlag));
  }

  protected String getCaptcha(String response) {
    // Returns retMsg only when Constants.DEBUG is true; otherwise, or if parsing fails, the result
    // stays the empty string.
    String captcha = "";
    if (Constants.DEBUG) {
      try {
        captcha = JSON.parseObject(response).getString("retMsg");
      } catch (Exception e) {
      }
    }
    return captcha;
  }

  /**
   * EventBus的订阅函数
   */
  @Subscribe
  public void onBaseEvent(CommonEvent event) {
    // An event with MSG_CHANGE_LANGUAGE recreates every registered activity.
    if (event.getFlag() == Constants.MSG_CHANGE_LANGUAGE) {
      recreate();
    }
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
  }

}
