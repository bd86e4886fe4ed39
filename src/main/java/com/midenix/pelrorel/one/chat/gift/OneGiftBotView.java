package com.midenix.pelrorel.one.chat.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.flyup.common.utils.UIUtils;

/**
 * The page dots under the gift pager: count dots, the current one drawn in the selected colour and
 * moved along with the pager's scroll.
 */
public class OneGiftBotView extends View {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int position;
    private float offset;

    public OneGiftBotView(Context context) {
        this(context, null);
    }

    public OneGiftBotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.parseColor("#D8D8D8"));
        selectedPaint.setColor(Color.parseColor("#E0457B"));
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            invalidate();
        }
    }

    /** The pager's page and how far (0..1) it has scrolled to the next one. */
    public void setRatio(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float radius = UIUtils.dip2px(3);
        float gap = UIUtils.dip2px(12);
        float width = gap * (count - 1);
        float startX = (getWidth() - width) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + gap * i, y, radius, normalPaint);
        }
        canvas.drawCircle(startX + gap * (position + offset), y, radius, selectedPaint);
    }
}
