/*
 * Shows short texts that start at the right edge at random heights and slide left until they leave
 * the view. Two runnables share one main-looper Handler: loop adds the next stored text every
 * INTERVAL ms, and move shifts all live texts every FRAME ms. The items list links the two, since
 * addItem starts move when the first item appears and move stops posting once the list is empty.
 * show starts loop, the hiding branch of showOrHide cancels everything and removes all texts, and
 * initData replaces the stored texts.
 */
package com.zentafen.girlcloud.layout.danmu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Barrage texts that scroll across the view from right to left.
 */
public class BarrageView extends RelativeLayout {
    private static final int INTERVAL = 1500;// ms between two barrages
    private static final int FRAME = 16;// ms between two moves

    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Texts loop cycles through; initData replaces the list and sendBarrage appends to it.
     */
    private List<String> texts = new ArrayList<>();
    private final List<BarrageItem> items = new ArrayList<>();
    /**
     * Grows without bound; the modulo in loop turns it into an index.
     */
    private int next;
    private boolean isShow;

    // Sends the album's barrages one after another, round and round, while shown.
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the cycle, so only show() can start it again.
            if (!isShow || texts.isEmpty()) return;
            // With 3 texts, next runs 0, 1, 2, 3… and picks indexes 0, 1, 2, 0…
            addItem(texts.get(next++ % texts.size()));
            handler.postDelayed(this, INTERVAL);
        }
    };

    // Moves every text left by its speed, dropping those that have left the view.
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            for (Iterator<BarrageItem> it = items.iterator(); it.hasNext(); ) {
                BarrageItem item = it.next();
                float x = item.textView.getTranslationX() - item.moveSpeed;
                // A text is dropped once its right end passes the left edge. Example: width 1080,
                // text 200 px, speed 3 px per frame gives about 427 frames, near 6.8 s.
                if (x < -item.textMeasuredWidth) {
                    removeView(item.textView);
                    it.remove();
                } else {
                    item.textView.setTranslationX(x);
                }
            }
            if (!items.isEmpty()) handler.postDelayed(this, FRAME);
        }
    };

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(String[] barrages) {
        texts = new ArrayList<>();
        for (String text : barrages) {
            texts.add(text);
        }
        next = 0;
    }

    public void show() {
        isShow = true;
        setVisibility(VISIBLE);
        // Removing first stops repeated show() calls from running two loops; the first text comes
        // after 500 ms.
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, INTERVAL / 3);
    }

    public void showOrHide() {
        if (isShow) {
            isShow = false;
            // A null token cancels loop, move and any pending temporary texts.
            handler.removeCallbacksAndMessages(null);
            items.clear();
            removeAllViews();
            setVisibility(GONE);
        } else {
            show();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Shows the text at once and keeps it among the barrages.
     */
    public void sendBarrage(String text) {
        texts.add(text);
        addItem(text);
    }

    /**
     * Shows each text once, one after another, without keeping them.
     */
    public void sendTempBarrage(List<String> temps) {
        for (int i = 0; i < temps.size(); i++) {
            final String text = temps.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addItem(text);
                }
            }, i * INTERVAL + INTERVAL / 2);
        }
    }

    private void addItem(String text) {
        BarrageItem item = new BarrageItem();
        item.text = text;
        // setTextSize(float) is in sp, so sizes are 14 to 18 sp; hues 0 to 359 at saturation 0.4
        // and full brightness give light colours.
        item.textSize = 14 + random.nextInt(5);
        item.textColor = Color.HSVToColor(new float[]{random.nextInt(360), 0.4f, 1f});
        item.moveSpeed = 2 + random.nextInt(3);// px per frame (16 ms)
        item.textView = new TextView(getContext());
        item.textView.setText(text);
        item.textView.setTextSize(item.textSize);
        item.textView.setTextColor(item.textColor);
        item.textView.setSingleLine(true);
        item.textView.setShadowLayer(2, 1, 1, Color.BLACK);
        // Measured after the size is set so the width used by move matches the drawn text.
        item.textMeasuredWidth = (int) item.textView.getPaint().measureText(text);
        int lineHeight = item.textView.getLineHeight();
        // nextInt needs a positive bound, hence Math.max; a 300 px view with 40 px lines gives
        // tops 0 to 259, and a view shorter than a line gives 0.
        item.verticalPos = random.nextInt(Math.max(1, getHeight() - lineHeight));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = item.verticalPos;
        // Starting translated by the full width puts the text just past the right edge.
        item.textView.setTranslationX(getWidth());
        addView(item.textView, lp);
        items.add(item);
        // move stops itself when items empties, so the first new item restarts it.
        if (items.size() == 1) handler.postDelayed(move, FRAME);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending loop, move and temporary-text posts once the view leaves its window.
        handler.removeCallbacksAndMessages(null);
    }
}
