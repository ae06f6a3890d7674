/*
 * Draws a circular progress ring: a full outer circle, an arc sweeping clockwise from the top in
 * proportion to progress over maxProgress, and a centred percentage with optional caption text.
 * Styling comes from XML attributes only when the two-argument constructor runs initView;
 * otherwise the field defaults stay. setProgress and setColor change shared state and request a
 * redraw, and onDraw recomputes all geometry from the current width on every pass.
 */
package com.vallatia.supernest.cumtom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.vallatia.supernest.R

import java.math.BigDecimal
import java.math.RoundingMode

class RoundProgressBar : View {
    //画笔
    private val paint = Paint()

    //中间下方文字的画笔
    private val textPaint = Paint()

    //当前进度
    private var progress = 0f

    //进度条的颜色
    private var color = -0x100

    //内圆层的颜色
    private var innerColor = -0x1000000

    //外圆层的颜色
    private var outerColor = -0x777778

    //外圆环的宽度
    private var innerWidth = 40.0f

    //中间文字的大小
    private var textSize = 15.0f

    //最大进度
    private var maxProgress = 360.0f

    //中间下方文字
    private var text = ""

    /**
     * Skips initView, so all field defaults remain, including a ring width of 40; the
     * three-argument constructor does the same.
     */
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyles: Int) : super(
        context,
        attrs,
        defStyles
    ) {
    }

    fun initView(context: Context, attrs: AttributeSet) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
        color = typedArray.getColor(R.styleable.RoundProgressBar_circleColor, -0x100)
        innerColor =
            typedArray.getColor(R.styleable.RoundProgressBar_innerColor, -0x1000000)
        outerColor =
            typedArray.getColor(R.styleable.RoundProgressBar_circleOuterColor, -0x777778)
        // The fallback of 10 differs from the field default of 40, so an inflated view without
        // linWidth gets a thinner ring.
        innerWidth = typedArray.getDimension(R.styleable.RoundProgressBar_linWidth, 10f)
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15f)
        maxProgress = typedArray.getFloat(R.styleable.RoundProgressBar_maxValue, 360f)
        progress = typedArray.getFloat(R.styleable.RoundProgressBar_progress, 0f)
        text = typedArray.getString(R.styleable.RoundProgressBar_text) ?: ""
        // Recycled once all values are read, so the typed array is not used after this line.
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //画外圆弧环
        paint.color = outerColor
        // Width gives both centre coordinates, so the ring sits vertically centred only when
        // height equals width.
        val cx = (width / 2).toFloat()
        // With width 200 and innerWidth 10, the stroke is 10 wide around a radius of 95.
        val circle = innerWidth
        val radius = (width - innerWidth) / 2
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = circle
        paint.isAntiAlias = true
        canvas?.drawCircle(cx, cx, radius, paint)

        //画进度条
        paint.strokeWidth = circle
        paint.color = color
        val oval = RectF(cx - radius, cx - radius, cx + radius, cx + radius)
        paint.style = Paint.Style.STROKE
       // Arc starts at -90 degrees, which is the top. For example, progress 50 with maxProgress
       // 200 gives a 90-degree sweep, and values above maxProgress sweep past a full circle.
       val sweepAngle = progress/maxProgress*360

        canvas?.drawArc(oval, -90f, sweepAngle, false, paint)


        paint.color = color
        paint.style = Paint.Style.FILL
        paint.textSize = textSize
        // The percentage below is progress times 100 divided by maxProgress, truncated. For
        // example, 33.3 of 100 gives "33%". A maxProgress of 0 makes BigDecimal.divide throw
        // ArithmeticException.
        paint.typeface = Typeface.DEFAULT_BOLD
        //进度百分比
        val proper = "${(BigDecimal(progress.toString()).multiply(BigDecimal("100"))).divide(
            BigDecimal(maxProgress.toString()),
            0,
            RoundingMode.DOWN
        ).toPlainString()}%"
        val textWidth = paint.measureText(proper)
        // The caption is two-thirds of the main text size, or size 0 when there is no caption.
        textPaint.textSize = if (text == "") 0f else textSize * 2 / 3
        textPaint.typeface = Typeface.DEFAULT
        textPaint.color = color
        textPaint.style = Paint.Style.FILL
        val textWidth1 = if (text == "") 0f else paint.measureText(text)
        // The percentage baseline sits textSize/3 above centre and the caption baseline
        // textSize*5/6 below. With textSize 15, that is 5 above and 12.5 below.
        canvas?.drawText(proper, cx - textWidth / 2, cx - textSize / 3, paint)
        canvas?.drawText(text, cx - textWidth1 / 3, cx + textSize * 5 / 6, textPaint)
    }

    /**
     * postInvalidate can be called from a worker thread; the redraw happens later on the UI
     * thread. No clamping is applied to the value.
     */
    @Synchronized
    fun setProgress(progress: Float) {
        this.progress = progress
        postInvalidate();
    }

    /**
     * Changes the arc and both texts, but not the outer ring, which uses outerColor.
     */
    @Synchronized
    fun setColor(color: Int) {
        this.color = color
        postInvalidate();
    }

}
