/*
 * Form for adding a person under a company. initView fills the company label from the "company"
 * extra, or else from the stored user. When the mobile field loses focus with text in it, request
 * flag 1 looks that mobile up for the shown company, and a returned record prefills name and post.
 * Save validates the input, then sends the add request as flag 0. On success it returns RESULT_OK
 * and finishes, which the caller can use to reload its list.
 */
package com.dalmevik.app.ui.tab.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.PersonEntity;
import com.dalmevik.app.entity.UserInfoEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.utils.StringUtil;

/**
 * 添加人员
 *
 */
public class AddPersonActivity extends BaseActivity {

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_post)
    EditText etPost;
    @BindView(R.id.tv_company)
    TextView tvCompany;

    /**
     * Holds only the "company" extra, set in initView; the listener and onClick declare their own
     * locals with the same name and read the label instead.
     */
    private String company;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_person;
    }

    @Override
    protected void initView() {
        setTitleBar("添加人员");
        company = getIntent().getStringExtra("company");
        // The extra wins even when it is an empty string; only a missing extra (null) falls back
        // to the stored user's company.
        if (company != null) {
            tvCompany.setText(company);
        } else {
            UserInfoEntity info = UserManage.getUser();
            if (info != null && info.getCompany() != null) {
                tvCompany.setText(info.getCompany());
            }
        }

        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String mobile = etMobile.getText().toString();
                // Uses the label text, so the lookup is scoped to whichever company is shown,
                // whether it came from the extra or from the stored user.
                String company = tvCompany.getText().toString();
                // Only leaving the field triggers the lookup, and never with an empty mobile, so
                // typing alone sends nothing.
                if (!hasFocus && !StringUtil.isEmpty(mobile)) {
                    callHttp(HttpUtils.getPerformerRealname(mobile, company), 1, false);
                }
            }
        });
    }

    @OnClick({R.id.btn_save})
    public void onClick(View view) {
        final String mobile = etMobile.getText().toString();
        String name = etName.getText().toString();
        String post = etPost.getText().toString();
        String company = tvCompany.getText().toString();
        // Checks run in order and the first failure shows its toast and stops, so a bad phone
        // hides a missing name or post.
        if (!StringUtil.checkPhone(mobile)) {
            ToastUtils.showShortToast("手机号码格式不正确");
        } else if (StringUtil.isEmpty(name)) {
            ToastUtils.showShortToast("姓名不能为空");
        } else if (StringUtil.isEmpty(post)) {
            ToastUtils.showShortToast("岗位不能为空");
        } else {
            callHttp(HttpUtils.addPerson(mobile, name, post, company), 0, true);
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        switch (flag) {
            case 0:
                ToastUtils.showShortToast("添加人员成功");
                // RESULT_OK tells the activity that started this one for a result that a person
                // was added.
                setResult(RESULT_OK);
                finish();
                break;

            case 1:
                BaseEntity<PersonEntity> result = JSON.parseObject(response, new TypeReference<BaseEntity<PersonEntity>>() {
                });
                PersonEntity personEntity = result.getData();
                // With no returned record the name and post fields keep whatever the user already
                // typed.
                if (personEntity != null) {
                    etName.setText(personEntity.getRealname());
                    etPost.setText(personEntity.getPost());
                }
                break;
        }
    }

}
