/*
 * Shows a dimmed, untitled alert with a title, a message and up to two buttons, built from
 * whichever constructor arguments are given. Constructors only store texts, listeners and gravity;
 * onCreate, which runs on first show, inflates the layout, looks up the views and then applies the
 * stored values in a fixed order. Because the buttons are wired only in onCreate,
 * setClickEventListener must be called before the dialog is first shown to take effect. Which
 * buttons appear depends on both listeners and on whether negative text was given, as decided in
 * setClickListener.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.R;

public class CustomAlertDialog extends Dialog {

    private TextView txtCustomTitle = null;
    private TextView txtCustomMessage = null;

    private Button btnCustomPositive = null;
    private Button btnCustomNegative = null;

    private Context context = null;
    private Listener listener = null;

    private String mTitle = null;
    private String mContent = null;
    private String mPositive = null;
    private String mNegative = null;
    private String mFinish = null;

    /**
     * Zero matches none of the alignments handled in setContent, so the message keeps the layout's
     * own gravity unless a constructor passes LEFT, RIGHT or CENTER.
     */
    private int gravity = 0;

    /**
     * The left listener drives the positive button and the right listener drives the negative one.
     */
    private View.OnClickListener mLeftClickListener = null;
    private View.OnClickListener mRightClickListener = null;

    // 기본생성자
    public CustomAlertDialog(Context context) {
        // Title, content and listeners stay null, so onCreate hides the title and both buttons.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    // 텍스트, 왼쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mLeftClickListener = singleListener;
    }

    // 텍스트 생성자
    public CustomAlertDialog(Context context, String title, String content) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
    }

    // 텍스트, 왼쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, String content, View.OnClickListener leftListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;;
    }

    // 텍스트, 양쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, String content, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    // 텍스트, 버튼텍스트 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mPositive = postive;
    }

    // 텍스트, 왼쪽버튼 텍스트, 왼쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive, View.OnClickListener leftListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mPositive = postive;
    }

    // 텍스트, 왼쪽버튼 텍스트, 왼쪽버튼 이벤트, 정렬 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive, View.OnClickListener leftListener, int gravity) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mPositive = postive;
        this.gravity = gravity;
    }

    // 텍스트, 왼쪽버튼 텍스트, 양쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
        this.mPositive = postive;
    }

    // 텍스트, 왼쪽버튼 텍스트, 왼쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive, View.OnClickListener leftListener, String finish) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mFinish = finish;
        this.mLeftClickListener = leftListener;
        this.mPositive = postive;
    }

    // 텍스트, 양쪽버튼 텍스트 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive, String negative) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mPositive = postive;
        this.mNegative = negative;
    }

    // 텍스트, 양쪽버튼 텍스트, 양쪽버튼 이벤트 생성자
    public CustomAlertDialog(Context context, String title, String content, String postive, String negative, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
        this.mPositive = postive;
        this.mNegative = negative;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The area behind the dialog is dimmed by a factor of 0.8.
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.custom_alert_dialog);
        // setLayout must run right after setContentView and before the setters below, because they
        // all use the view fields it fills.
        setLayout();
        setTitle(mTitle);
        setContent(mContent);
        setPositive(mPositive);
        setNegative(mNegative);
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    // 제목, 내용, 버튼 텍스트 저장 메소드
    private void setTitle(String title) {
        // A null title hides the title view entirely instead of leaving an empty line.
        if (title != null)
            txtCustomTitle.setText(title);
        else
            txtCustomTitle.setVisibility(View.GONE);
    }

    private void setContent(String content) {
        // Unlike the title, a null message is set as empty text and the view stays visible.
        txtCustomMessage.setText(content);

        // Gravity values other than these three, including combined flags, are ignored.
        switch (gravity) {
            case Gravity.LEFT:
                txtCustomMessage.setGravity(Gravity.LEFT);
                break;
            case Gravity.RIGHT:
                txtCustomMessage.setGravity(Gravity.RIGHT);
                break;
            case Gravity.CENTER:
                txtCustomMessage.setGravity(Gravity.CENTER);
                break;
        }

    }

    private void setPositive(String positive) {
        btnCustomPositive.setText(positive);
    }

    private void setNegative(String negative){
        btnCustomNegative.setText(negative);
    }

    // 버튼 이벤트 설정 메소드
    public void setClickEventListener(View.OnClickListener leftListener, View.OnClickListener rightListenert){
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListenert;
    }

    public void setClickEventListener(View.OnClickListener leftListener){
        this.mLeftClickListener = leftListener;
    }

    /**
     * Uses the button fields, so it works only after onCreate has run setLayout; before that the
     * buttons are still null.
     */
    public void setClickListener(View.OnClickListener left, View.OnClickListener right) {
        btnCustomPositive.setVisibility(View.VISIBLE);
        btnCustomNegative.setVisibility(View.VISIBLE);

        // Both buttons show only when both listeners and negative text exist; for example, two
        // listeners with no negative text show just the positive button, and a right listener
        // without a left one shows no buttons at all.
        if (left != null && right != null) {
            if (mNegative != null) {
                // The positive button switches to the left-side background only in the two-button
                // case; in single-button cases it keeps the layout's background.
                btnCustomPositive.setBackgroundResource(R.drawable.popup_bottom_bg_left);
                btnCustomPositive.setOnClickListener(left);
                btnCustomNegative.setOnClickListener(right);
            } else {
                btnCustomPositive.setOnClickListener(left);
                btnCustomNegative.setVisibility(View.GONE);
            }
        } else if (left != null && right == null){
            btnCustomPositive.setOnClickListener(left);
            btnCustomNegative.setVisibility(View.GONE);
        } else {
            btnCustomPositive.setVisibility(View.GONE);
            btnCustomNegative.setVisibility(View.GONE);
        }
    }

    // 레이아웃 설정
    private void setLayout() {
        txtCustomTitle = (TextView) findViewById(R.id.txtCustomTitle);
        txtCustomMessage = (TextView) findViewById(R.id.txtCustomMessage);

        btnCustomPositive = (Button) findViewById(R.id.btnCustomPositive);
        btnCustomNegative = (Button) findViewById(R.id.btnCustomNegative);

        // Listener is built from the stored context, which the one-argument constructor leaves
        // null.
        listener = new Listener(context);
    }

}
