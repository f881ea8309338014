/*
 * Draws a horizontally scrollable step-count history chart with one bar-wide column per entry, a
 * line and shaded area through the step points, a dot and a date label per column, a base line and
 * a dashed reference line. The view sits inside a HorizontalScrollView passed to
 * setBindScrollView. The host feeds scroll offsets to setScrollPosition, which recomputes the
 * selected index and redraws, and calls snapToNearest when the finger lifts. Each onDraw first
 * stores fresh points on the entries, and the curve, dots, touch hit test and getPedoBarY read
 * those points. The first three and last three entries never get a point, so they pad the ends and
 * let the real first and last entries scroll into the selection slot.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.entity.PedoHistoryEntity;

import java.util.ArrayList;
import java.util.List;

public class PedoHistoryView extends View {
    /**
     * Height kept free under the chart for the date labels; the base line is drawn at viewHeight -
     * bottomMargin.
     */
    private static final int bottomMargin = UiUtils.dpToPx(55);
    private Paint pedoLinePaint;
    /**
     * scroll绘制程中scroll滚动横坐标x，纵坐标y
     */
    private int scrollX;
    private int scrollY;
    /**
     * 选中项的索引
     */
    private int selectedIndex = 0;
    /**
     * 绑定的HorizontalScrollView
     */
    private HorizontalScrollView scrollView;
    private Paint circlePaint;
    private Paint dashLinePaint;
    private Paint baselinePaint;
    private TextPaint valueTextPaint;
    private TextPaint dateTextPaint;
    /**
     * Overwritten in initDimensions with screen width / 7, so seven columns fill one screen.
     */
    private int barWidth = 140;
    private int viewWidth;
    private int viewHeight;
    private int leftPadding = 0;
    private int rightPadding = 0;
    private int pointRadius = UiUtils.dpToPx(3);
    /**
     * Holds its own copy of the list given to setData; computePedoPoints writes each entry's
     * pedoPoint in place.
     */
    private List<PedoHistoryEntity> entries = new ArrayList<>();
    /**
     * 纵坐标刻度的最大步数、最小步数以及参考线步数
     */
    private int maxStep = 28000;
    private int minStep = 0;
    /**
     * Splits the y mapping in toPedoPoint into two scales, and its height is where the dashed line
     * is drawn.
     */
    private int referenceStep = 10000;
    private OnValueSelectListener valueSelectListener;

    public PedoHistoryView(Context context) {
        this(context, null);
    }

    public PedoHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PedoHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDimensions();
    }

    /**
     * Rounds the offset to the nearest whole column and adds 3, because the selection slot is the
     * fourth visible column. Example: barWidth 140 and scrollX 200 give (200 + 70) / 140 = 1, then
     * + 3 = 4. It reads the field, which setScrollPosition assigns just before the call, so the
     * value matches the argument there.
     */
    private int calcIndexForScroll(int scrollX) {
        return (this.scrollX + barWidth / 2) / barWidth + 3;
    }

    /**
     * 将步数折算成显示的y坐标
     *
     * @param left              左边界x坐标
     * @param right             右边界x坐标
     * @param stepCount         步数
     * @return                  点的坐标
     */
    private Point toPedoPoint(int left, int right, int stepCount) {
        // Drawable chart height, from the top of the view down to the base line.
        double maxPedoHeight = viewHeight - bottomMargin;
        // Counts above 20000 are clamped, so they plot at the 20000 height, and drawPedoDot labels
        // them "20000+".
        if (stepCount>20000) {
            stepCount = 20000;
        }

        double tempTop;

        // Below the reference, counts map linearly from m pixels above the base line up to the
        // reference height. This keeps a zero-step dot and its stroke clear of the base line. At
        // or above the reference, counts use the plain minStep..maxStep scale. Example: with
        // maxPedoHeight 300 and m 10, the reference y is 300 - 10000/28000*300 ≈ 192.86. A count
        // of 5000 gives 290 - (107.14 - 10) * 0.5 ≈ 241.4. Both branches give 192.86 at exactly
        // 10000, so the curve has no jump there.
        if (stepCount < referenceStep) {
            tempTop = maxPedoHeight - (referenceStep - minStep) * 1.0 / (maxStep - minStep) * maxPedoHeight;
            double m = pointRadius + UiUtils.dpToPx(2) + 2;
            tempTop = maxPedoHeight - m - (maxPedoHeight - tempTop - m) * (stepCount - minStep) * 1.0  / (referenceStep - minStep);
        } else {
            tempTop = maxPedoHeight - (stepCount - minStep) * 1.0 / (maxStep - minStep) * (maxPedoHeight - 0);
        }

        // x is the column centre; y is truncated to whole pixels.
        return new Point((left + right) / 2, (int) tempTop);
    }

    /**
     * 绘制底部基线
     * @param canvas
     */
    private void drawBaseLine(Canvas canvas) {
        // The canvas spans the whole scrolled content, so the line starts at scrollX and covers
        // only the visible screen width.
        canvas.drawLine(scrollX, viewHeight - bottomMargin, scrollX + getScreenWidth(), viewHeight - bottomMargin, baselinePaint);
    }

    private void drawPedoDot(Canvas canvas, int index) {
        // Skips columns more than five away from the selection, which covers the seven visible
        // columns and some margin.
        if(Math.abs(selectedIndex - index) > 5) {
            return;
        }
        PedoHistoryEntity entry = entries.get(index);
        // 绘制步数的点
        Point point = entry.pedoPoint;
        // Padding entries, and entries computePedoPoints skipped, have no point and draw nothing.
        if (point == null) {
            return;
        }
        // 绘制点
        circlePaint.setColor(Color.parseColor("#0cb7f5"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(UiUtils.dpToPx(4));
        canvas.drawCircle(point.x, point.y, pointRadius, circlePaint);
        circlePaint.setStrokeWidth(0);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(point.x, point.y, pointRadius, circlePaint);

        if (selectedIndex == index) {
            // 绘制选中的点内部的圆
            circlePaint.setStrokeWidth(0);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(Color.parseColor("#0cb7f5"));
            canvas.drawCircle(point.x, point.y, 2 * pointRadius / 3f, circlePaint);
        }

        if (selectedIndex == index) {
            // 绘制选中项的步数
            int barY = getPedoBarY();
            int leftBound = getScrollBarX() - barWidth / 2 / 2;

            Rect textRect = new Rect(leftBound, barY - UiUtils.dpToPx(24) ,
                    getScrollBarX() + barWidth/2/2, barY - UiUtils.dpToPx(10));
            Paint.FontMetricsInt fontMetricsInt = valueTextPaint.getFontMetricsInt();
            int baseLine = (textRect.bottom + textRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            // 字体居中
            valueTextPaint.setTextAlign(Paint.Align.CENTER);

            // Drawn centred on the slot with its baseline 10dp above the curve.
            canvas.drawText( (entry.stepCount>20000?"20000+":entry.stepCount+""), textRect.centerX(), barY - UiUtils.dpToPx(10), valueTextPaint);
        }
    }

    private void initDimensions() {
        // Seven columns per screen. The width and height set here are replaced in onMeasure once
        // the entries and parent size are known.
        barWidth = getScreenWidth() / 7;
        leftPadding = 0;
        rightPadding = 0;
        viewWidth = leftPadding + rightPadding + barWidth * 24;
        viewHeight = 500;
        initPaints();
    }

    /**
     * 绘制刻度的线
     * @param canvas
     */
    private void drawReferenceLine(Canvas canvas) {
        Path path = new Path();
        // 10k
        double y = viewHeight - bottomMargin - (referenceStep - minStep) * 1.0 / (maxStep - minStep) * (viewHeight - bottomMargin);
        path.moveTo(scrollX, (int) y);
        path.lineTo(scrollX + getScreenWidth(), (int) y);
        // 绘制虚线
        canvas.drawPath(path, dashLinePaint);

        Paint textPaint = new TextPaint();
        textPaint.setTextSize(UiUtils.spToPx(12));
        textPaint.setColor(Color.parseColor("#13adf0"));
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(100);
        // The label paint is rebuilt on every draw.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // The label is right-aligned to the end of the visible screen.
        canvas.drawText("10k", scrollX + getScreenWidth() - UiUtils.dpToPx(5), (float) y - UiUtils.dpToPx(5), textPaint);
    }

    /**
     * 绘制日期文本
     *
     * @param canvas
     * @param index
     */
    private void drawDateLabel(Canvas canvas, int index) {
        if(Math.abs(selectedIndex - index) > 5) {
            return;
        }
        // Each label box spans its column's full width across the band below the base line.
        int barLeft = leftPadding + barWidth * index;
        int barRight = barLeft + barWidth;
        Rect textRect = new Rect(barLeft, viewHeight - bottomMargin, barRight, viewHeight);
        Paint.FontMetricsInt fontMetricsInt = dateTextPaint.getFontMetricsInt();
        // 字体居中
        dateTextPaint.setTextAlign(Paint.Align.CENTER);
        // The selected column's label gets a different colour from the others.
        if (selectedIndex == index) {
            dateTextPaint.setColor(Color.parseColor("#666666"));
        } else {
            dateTextPaint.setColor(Color.parseColor("#999999"));
        }
        // "----" is shown when the week text is empty or testTime gives no day.
        String day = "----";
        String week = TextUtils.isEmpty(entries.get(index).week) ? "----" : entries.get(index).week;
        // The week line ends 2dp above the band's midline, and the day line starts 2dp below it.
        // The descent and ascent shift the baselines so the glyph edges meet that gap.
        int baselineWeek = textRect.bottom - bottomMargin / 2 - fontMetricsInt.descent - UiUtils.dpToPx(2);
        int baselineDay = textRect.bottom - bottomMargin / 2 + UiUtils.dpToPx(2) - fontMetricsInt.ascent;

        try {
            String testTime = entries.get(index).testTime;
            if (!TextUtils.isEmpty(testTime)) {
                // The day is the last two characters of testTime; a one-character string throws,
                // which the catch swallows, leaving "----".
                day = testTime.substring(testTime.length() - 2);
            }
        } catch (Exception e) {
            // do nothing
        }
        canvas.drawText(day, textRect.centerX(), baselineDay, dateTextPaint);
        canvas.drawText(week, textRect.centerX(), baselineWeek, dateTextPaint);
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        pedoLinePaint = new Paint();
        pedoLinePaint.setColor(Color.parseColor("#0cb7f5"));
        pedoLinePaint.setAntiAlias(true);
        pedoLinePaint.setStyle(Paint.Style.STROKE);
        pedoLinePaint.setStrokeWidth(UiUtils.dpToPx(2));

        dashLinePaint = new Paint();
        dashLinePaint.setColor(Color.parseColor("#dddddd"));
        // Dashes are 10px on and 10px off, with phase 1.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        dashLinePaint.setPathEffect(pathEffect);
        dashLinePaint.setStrokeWidth(1);
        dashLinePaint.setAntiAlias(true);
        dashLinePaint.setStyle(Paint.Style.STROKE);

        //value
        valueTextPaint = new TextPaint();
        valueTextPaint.setTextSize(UiUtils.spToPx(14));
        valueTextPaint.setColor(Color.parseColor("#13adf0"));
        valueTextPaint.setAntiAlias(true);

        dateTextPaint = new TextPaint();
        dateTextPaint.setTextSize(UiUtils.spToPx(12));
        dateTextPaint.setColor(Color.parseColor("#666666"));
        dateTextPaint.setAntiAlias(true);

        baselinePaint = new Paint();
        baselinePaint.setColor(Color.parseColor("#dddddd"));
        baselinePaint.setAntiAlias(true);
        baselinePaint.setStyle(Paint.Style.STROKE);
        baselinePaint.setStrokeWidth(1);
    }

    /**
     * 绘制步数的曲线
     *
     * @param canvas
     */
    private void drawPedoCurve(Canvas canvas) {
        int firstDrawIndex;
        int lastDrawIndex;
        // With fewer than seven entries no points exist. With exactly seven, first and last are
        // both 3, so the curve needs at least eight entries, giving two real points.
        if (entries.size() < 7) {
            firstDrawIndex = -1;
            lastDrawIndex = -1;
        } else {
            firstDrawIndex = 3;
            lastDrawIndex = entries.size() - 4;
        }
        // 重新计算需要绘制的段
        if (firstDrawIndex != -1 && lastDrawIndex != -1 && firstDrawIndex != lastDrawIndex) {
            Path path = new Path();
            Path tempPath = new Path();
            // Narrows the range to the selection ±5 while staying inside the real range 3..size-4.
            firstDrawIndex = selectedIndex - 5 >= firstDrawIndex ? selectedIndex - 5 : firstDrawIndex;
            lastDrawIndex = selectedIndex + 5 <= lastDrawIndex ? selectedIndex + 5 : lastDrawIndex;
            // Every index in the range lies in 3..size-4, which computePedoPoints fills just
            // before drawing, so these points are set.
            path.moveTo(entries.get(firstDrawIndex).pedoPoint.x, entries.get(firstDrawIndex).pedoPoint.y);
            tempPath.moveTo(entries.get(firstDrawIndex).pedoPoint.x, entries.get(firstDrawIndex).pedoPoint.y);
            for (int i = firstDrawIndex + 1; i <= lastDrawIndex; i++) {
                path.lineTo(entries.get(i).pedoPoint.x, entries.get(i).pedoPoint.y);
                tempPath.lineTo(entries.get(i).pedoPoint.x, entries.get(i).pedoPoint.y);
            }
            canvas.drawPath(path, pedoLinePaint);

            // Closes the second path down to the base line, turning it into the area under the
            // curve, filled with alpha 25 of 255.
            tempPath.lineTo(entries.get(lastDrawIndex).pedoPoint.x, viewHeight - bottomMargin);
            tempPath.lineTo(entries.get(firstDrawIndex).pedoPoint.x, viewHeight - bottomMargin);
            tempPath.close();
            Paint tempPaint = new Paint();
            tempPaint.setStyle(Paint.Style.FILL);
            tempPaint.setAntiAlias(true);
            tempPaint.setColor(Color.parseColor("#0cb7f5"));
            tempPaint.setAlpha(25);
            canvas.drawPath(tempPath, tempPaint);
        }
    }

    /**
     * 计算步数点在View上绘制的位置坐标
     */
    private void computePedoPoints() {
        if (entries != null && !entries.isEmpty()) {
            for (int i = 0; i < entries.size(); i++) {
                // Padding columns at both ends get no point.
                if (i < 3 || i > entries.size() - 4) {
                    continue;
                }
                // With seven entries there is one real column; if it has zero steps no point is
                // made, so no dot is drawn.
                if (entries.size() == 7 && entries.get(i).stepCount == 0) {
                    return;
                }
                int left = leftPadding + barWidth * i;
                // Because of the -1, the centre is left + (barWidth - 1) / 2. Example: barWidth
                // 140 and i = 3 give 420..559, centre 489.
                int right = left + barWidth - 1;
                Point point = toPedoPoint(left, right, entries.get(i).stepCount);
                entries.get(i).pedoPoint = point;
            }
        }
    }

    /**
     * Interpolates the curve's y at the selection slot x. It finds the adjacent pair of points
     * whose x range holds the slot. Example: (489, 200) and (629, 100) with slot x 559 give rate
     * 70/140 = 0.5 and y = 200 - 50 = 150. With no such pair it falls back to the selected entry's
     * own point.
     */
    private int getPedoBarY() {
        int index = -1;
        for (int i = 0; i < entries.size() - 1; i++) {
            if (entries.get(i).pedoPoint == null || entries.get(i + 1).pedoPoint == null) {
                continue;
            }
            if (entries.get(i).pedoPoint.x <= getScrollBarX() && getScrollBarX() <= entries.get(i + 1).pedoPoint.x) {
                index = i;
                break;
            }
        }
        int y = -1;
        if (index != -1) {
            int h = entries.get(index + 1).pedoPoint.y - entries.get(index).pedoPoint.y;
            int w = entries.get(index + 1).pedoPoint.x - entries.get(index).pedoPoint.x;
            float rate = (float) (getScrollBarX() - entries.get(index).pedoPoint.x) / w;
            y = entries.get(index).pedoPoint.y + (int) (h * rate);
        } else {
            y = entries.get(selectedIndex).pedoPoint.y;
        }
        return y;
    }

    /**
     * Uses the full device width from the system resources, not this view's width.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScrollBarX() {
        // Centre of the fourth visible column, 3.5 columns right of the scroll offset; scrollX 0
        // and barWidth 140 give 490.
        return scrollX + barWidth * 3 + barWidth / 2;
    }

    /**
     * 手指点击到View之上，检测选中项
     *
     * @param x x坐标
     * @param y y坐标
     * @return  选中项距离左边的距离
     */
    public int selectByTouch(float x, float y) {
        // x is in viewport coordinates, so scrollX is added; y is compared as given. The hit box
        // is ±3 radii on both axes, and the last matching index wins. Returns the scroll offset
        // that puts the new selection in the slot, for example index 6 with barWidth 140 gives
        // 420, or 0 for index 3 and below. Returns -1 when nothing new is hit.
        int result = -1;
        Point selectedPoint;
        int selectedIndexTemp = -1;
        for (int i = 0; i < entries.size(); i++) {
            Point point = entries.get(i).pedoPoint;
            if (point == null) {
                continue;
            } else {
                selectedPoint = point;
            }
            if (Math.abs((scrollX + x - selectedPoint.x)) <= pointRadius * 3 && Math.abs(y - selectedPoint.y) <= pointRadius * 3) {
                selectedIndexTemp = i;
            }
        }
        if (selectedIndexTemp != -1 && selectedIndexTemp != selectedIndex) {
            selectedIndex = selectedIndexTemp;
            result = barWidth * (selectedIndex > 3 ? (selectedIndex - 3) : 0);
            if (valueSelectListener != null) {
                valueSelectListener.onValueSelected(entries.get(selectedIndex));
            }
        }
        return result;
    }

    /**
     * 离开手指，自动停靠到相应的柱子上
     */
    public void snapToNearest() {
        // Scrolls to the nearest multiple of barWidth. Example with barWidth 140: offset 200
        // leaves 60 < 70 and snaps to 140, while 230 leaves 90 and snaps to 280. setBindScrollView
        // must be called first.
        int offsetInBar = scrollX % barWidth;
        if (offsetInBar < barWidth / 2) {
            // 靠左的个数
            scrollView.smoothScrollTo(scrollX - offsetInBar, 0);
        } else {
            scrollView.smoothScrollTo(scrollX + barWidth - offsetInBar, 0);
        }
        // Reports the index set by the last setScrollPosition; calcIndexForScroll rounds the same
        // way, so it matches the snap target.
        if (valueSelectListener != null) {
            valueSelectListener.onValueSelected(entries.get(selectedIndex));
        }
    }

    /**
     * x and y are the bound scroll view's offsets; postInvalidate may be called from any thread.
     */
    public void setScrollPosition(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;

        //重新计算选中项的索引
        selectedIndex = calcIndexForScroll(x);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points are recomputed on each draw because they depend on viewHeight, which onMeasure
        // sets.
        computePedoPoints();
        drawPedoCurve(canvas);

        // 绘制点和日期
        for (int i = 0; i < entries.size(); i++) {
            drawPedoDot(canvas, i);
            drawDateLabel(canvas, i);
        }
        drawBaseLine(canvas);

        // 绘制刻度
        drawReferenceLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One column per entry, or seven when there is no data; the height comes from the parent's
        // measure.
        if(entries == null || entries.isEmpty()) {
            viewWidth = leftPadding + rightPadding + barWidth * 7;
        } else {
            viewWidth = leftPadding + rightPadding + entries.size() * barWidth;
        }
        viewHeight = getMeasuredHeight();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setBindScrollView(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Null or empty data is ignored, and the previous entries stay. requestLayout makes onMeasure
     * recompute the width from the new count.
     */
    public void setData(List<PedoHistoryEntity> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        entries.clear();
        entries.addAll(data);
        requestLayout();
    }

    public void setValueSelectListener(OnValueSelectListener valueSelectListener) {
        this.valueSelectListener = valueSelectListener;
    }

    public interface OnValueSelectListener {
        void onValueSelected(PedoHistoryEntity entry);
    }
}
