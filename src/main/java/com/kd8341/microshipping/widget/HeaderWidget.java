/*
 * Builds a title bar from a layout, filling its title and its left and right text or icons from
 * XML attributes of the Header styleable. The constructor inflates the layout, finds every child
 * view and then runs init, which picks the view on each side that receives clicks. Click handlers
 * named in the leftClick and rightClick attributes are resolved by reflection on the hosting
 * context, as android:onClick does. Public setters later change the title, the right icon or text,
 * the background colour and the rounded image.
 */
package com.kd8341.microshipping.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import newx.util.Utils;

public class HeaderWidget extends RelativeLayout {
    private TextView title;//显示标题的textview
    private Context context;
    private ImageView iconLeft, iconRight;
    private TextView textRight, textLeft;
    private TextView tv_message;
    private RelativeLayout relay_background;//标题背景
    /**
     * Public so callers can reach the rounded image directly; it is loaded either from a resource
     * or, through ImageLoaderUtils, from a string.
     */
    public RoundedImageView roundView;

    public HeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches the layout's children to the widget, so the
        // findViewById calls below search that tree.
        LayoutInflater.from(context).inflate(R.layout.widget_header, this);
        relay_background = (RelativeLayout) this.findViewById(R.id.relay_background);
        title = (TextView) this.findViewById(R.id.title);
        textLeft = (TextView) this.findViewById(R.id.textLeft);
        iconLeft = (ImageView) this.findViewById(R.id.iconLeft);
        textRight = (TextView) this.findViewById(R.id.textRight);
        iconRight = (ImageView) this.findViewById(R.id.iconRight);

        tv_message = (TextView) this.findViewById(R.id.tv_message);
        roundView = (RoundedImageView) this.findViewById(R.id.roundView);
        init(attrs);
    }

    public void setTitleBackgroundColor(int color) {
        relay_background.setBackgroundColor(color);
    }

    public void setRoundedImageView(int resourceId) {
        roundView.setImageResource(resourceId);
    }

    public void setRoundedImageView(String str) {
        ImageLoaderUtils.displayImage(str, roundView);
    }

    /**
     * False uses INVISIBLE, not GONE, so the image keeps its space in the layout.
     */
    public void setRoundedImageViewVisibility(boolean isShow) {
        if (isShow) {
            roundView.setVisibility(View.VISIBLE);
        } else {
            roundView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void setTitle(int resid) {
        title.setText(resid);
    }

    public void setIconRight(int resId, OnClickListener listener) {
        iconRight.setImageResource(resId);
        iconRight.setOnClickListener(listener);
        iconRight.setVisibility(View.VISIBLE);
    }

    public void setIconRightVisibility(int visibility) {
        if (iconRight != null) {
            iconRight.setVisibility(visibility);
        }
    }

    public void setTextRightVisibility(int visibility) {
        if (textRight != null) {
            textRight.setVisibility(visibility);
        }
    }

    public void setTextRight(String txt) {
        textRight.setText(txt);
    }

    /**
     * Reads the Header attributes once, at construction; clickView tracks which left or right view
     * a named click handler should attach to.
     */
    private void init(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Header);

        // 标题设置
        View clickView = iconLeft;
        String text = ta.getString(R.styleable.Header_headerTitle);
        title.setText(text);

        // 左text + 左image
        text = ta.getString(R.styleable.Header_leftText);
        Drawable drawable = ta.getDrawable(R.styleable.Header_leftIcon);
        // Left side precedence: leftText wins and hides the icon, placing any leftIcon beside the
        // text; otherwise leftIcon alone; otherwise, with showBack true by default, the icon
        // finishes the hosting Activity; otherwise the icon is hidden and no click target remains.
        if (!Utils.isEmpty(text)) {
            iconLeft.setVisibility(View.GONE);
            textLeft.setVisibility(View.VISIBLE);
            textLeft.setText(text);
            if (drawable != null) {
                textLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            clickView = textLeft;
        } else if (drawable != null) {
            iconLeft.setImageDrawable(drawable);
        } else if (ta.getBoolean(R.styleable.Header_showBack, true)) {
            // Casts the context to Activity, so the widget must be inflated with an Activity
            // context for this back action.
            iconLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        } else {
            iconLeft.setVisibility(View.INVISIBLE);
            clickView = null;
        }

        // 左侧点击事件
        text = ta.getString(R.styleable.Header_leftClick);
        // A named leftClick handler replaces the back listener, because setOnClickListener keeps
        // only the last listener.
        if (!Utils.isEmpty(text)) {
            performClick(clickView, text);
        }

        // 右text + 右image
        text = ta.getString(R.styleable.Header_rightText);
        drawable = ta.getDrawable(R.styleable.Header_rightIcon);
        // Reset because the right side has no default target: with neither rightText nor
        // rightIcon, a rightClick attribute is ignored.
        clickView = null;
        if (!Utils.isEmpty(text)) {
            textRight.setVisibility(View.VISIBLE);
            textRight.setText(text);
            clickView = textRight;
            if (drawable != null) {
                textRight.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else if (drawable != null) {
            iconRight.setVisibility(View.VISIBLE);
            iconRight.setImageDrawable(drawable);
            clickView = iconRight;
        }

        // 右侧点击事件
        text = ta.getString(R.styleable.Header_rightClick);
        if (!Utils.isEmpty(text)) {
            performClick(clickView, text);
        }

        // Recycling returns the TypedArray to the framework's pool, so it must come after the last
        // attribute read.
        ta.recycle();
    }

    /**
     * @param handlerName: 宿主中接收一个View参数的方法名
     */
    private void performClick(View clickView, final String handlerName) {
        // A missing target or an empty handler name wires nothing; a restricted context refuses
        // reflection-based handlers, as the platform's onClick attribute does.
        if (clickView == null || Utils.isEmpty(handlerName)) return;
        if (context.isRestricted()) {
            throw new IllegalStateException("The android:onClick attribute cannot " + "be used within a restricted context");
        }

        clickView.setOnClickListener(new OnClickListener() {
            // Cached after the first click so the reflective lookup runs once per view.
            private Method mHandler;

            @Override
            public void onClick(View v) {
                if (mHandler == null) {
                    try {
                        // getMethod finds only public methods, inherited ones included, that take
                        // exactly one View; for example, leftClick="back" needs public void
                        // back(View v) in the host.
                        mHandler = context.getClass().getMethod(handlerName, View.class);
                    } catch (NoSuchMethodException e) {
                        int id = getId();
                        String idText = "";
                        if (id != NO_ID) {
                            idText = " with id '" + getContext().getResources().getResourceEntryName(id) + "'";
                        }
                        throw new IllegalStateException("Could not find a method " + handlerName + "(View) in the activity " + getContext().getClass() + " for onClick handler" + " on view " + context.getClass() + idText, e);
                    }
                }
                try {
                    // The header widget itself, not the clicked child view, is passed as the
                    // handler's argument.
                    mHandler.invoke(context, HeaderWidget.this);
                } catch (IllegalAccessException e) {
                    // Both reflective failures are rethrown unchecked, so a bad handler fails at
                    // click time rather than at inflation.
                    throw new IllegalStateException("Could not execute non " + "public method of the activity", e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Could not execute " + "method of the activity", e);
                }
            }
        });
    }

    public void showMsg() {
        tv_message.setVisibility(View.VISIBLE);
    }
}
