/*
 * Mutable holder for one text item's content, size, color, speed, TextView, vertical lane
 * coordinate and measured text width.
 */
package com.zentafen.girlcloud.layout.danmu;

import android.widget.TextView;

public class BarrageItem {
    public int moveSpeed;
    public int textSize;
    public String text;
    public int textColor;
    public TextView textView;
    public int verticalPos;// 弹道垂直座标
    public int textMeasuredWidth;// 文字测量宽度
}
