/*
 * NumberPicker subclass that styles its text field as the field is added. Every addView overload
 * ends up in the three-argument one, which calls setNumberPicker on the new child, so an EditText
 * child gets a fixed text color and size. setNumberPickerDividerColor separately replaces a given
 * picker's selection divider by reflection.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public void addView(View child) {
        // Passes null params to the two-argument overload, which calls the indexed one, where the
        // styling happens.
        addView(child, null);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setNumberPicker(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        // Index -1 appends the child at the end.
        addView(child, -1, params);
    }

    public void setNumberPicker(View child) {
        // Only EditText children are restyled; other children are left as they are.
        if (child instanceof EditText) {

            ((EditText) child).setTextColor(0xFFFF5000);
            ((EditText) child).setTextSize(18);//滚轮字体的大小
        }
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberPickerDividerColor(NumberPicker picker) {
        // Only fields declared on NumberPicker itself are searched. The loop stops at the first
        // one named mSelectionDivider, and if none matches nothing changes.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.GREEN);
                    // The divider becomes a solid green drawable. Errors are printed and the
                    // picker keeps its old divider.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;

            }

        }


    }
}
