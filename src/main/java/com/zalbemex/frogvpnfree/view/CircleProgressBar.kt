/*
 * Draws a circular progress arc, with optional centred percentage text. The progress field holds a
 * sweep in degrees, from 0 to maxAngle, not a percent. animateProgress animates that sweep from
 * its current value to a target percent converted to degrees. On each frame it reports the percent
 * to the callback and invalidates the view, and onDraw then paints the new sweep. The setters
 * change drawing parameters and request a redraw, but duration and interpolator only take effect
 * on the next animateProgress call.
 */
package com.zalbemex.frogvpnfree.view

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.zalbemex.frogvpnfree.R
import kotlin.math.min

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Sweep in degrees, passed to drawArc unchanged.
     */
    private var progress = 0f
    private var showText = false
    /**
     * drawArc measures 0 degrees at three o'clock, clockwise, so -90 starts the arc at twelve
     * o'clock.
     */
    private var startAngle = -90f
    private var maxAngle = 360f
    private var progressWidth = 20
    private var animationDuration = 8000
    private val maxProgress = 100
    private var roundCap = true
    private var progressColor = ContextCompat.getColor(context, R.color.green)
    private var textColor = Color.BLACK
    private var interpolator: TimeInterpolator = DecelerateInterpolator()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Converts degrees to percent and truncates, e.g. 180 gives 100*180/360 = 50.
     */
    private fun toPercent(angle: Float): Int {

        return (maxProgress * angle / maxAngle).toInt()
    }

    /**
     * Converts percent to degrees, e.g. 25 gives 360/100*25 = 90.
     */
    private fun percentToAngle(percent: Int): Float {

        return maxAngle / maxProgress * percent
    }

    private fun drawProgressArc(canvas: Canvas) {
        // The smaller side is used so the circle fits, anchored at the top-left corner.
        val width = min(this.viewWidth, this.viewHeight)
        // The bounds are inset by half the stroke so the stroke's outer edge stays inside the
        // view, e.g. side 200 and stroke 20 give a rect from 10 to 190.
        val rectF = RectF(
            progressWidth / 2f,
            progressWidth / 2f,
            width - progressWidth / 2f,
            width - progressWidth / 2f
        )
        paint.color = progressColor
        paint.strokeWidth = progressWidth.toFloat()
        paint.isAntiAlias = true
        paint.strokeCap =
            if (roundCap) {
                Paint.Cap.ROUND
            } else {
                Paint.Cap.BUTT
            }
        paint.style = Paint.Style.STROKE
        canvas.drawArc(rectF, startAngle, progress, false, paint)
    }

    private fun drawPercentText(canvas: Canvas) {
        paint.textAlign = Paint.Align.CENTER
        paint.strokeWidth = 0f
        paint.color = textColor
        paint.style = Paint.Style.FILL
        val convertedText = toPercent(progress).toString() + "%"
        val x = canvas.width / 2
        // Shifting the baseline by half of ascent+descent centres the glyphs vertically on the
        // view's middle.
        val y = (canvas.height / 2 - (paint.descent() + paint.ascent()) / 2).toInt()
        canvas.drawText(convertedText, x.toFloat(), y.toFloat(), paint)
    }

    private fun updateSize() {
        viewWidth = width
        viewHeight = height
    }

    fun animateProgress(index: Int, callback: IndexCallback) {
        // The animation starts from the current sweep, so a new call continues from what is on
        // screen rather than from zero.
        val valueAnimator = ValueAnimator.ofFloat(progress, percentToAngle(index))
        valueAnimator.interpolator = interpolator
        valueAnimator.duration = animationDuration.toLong()
        valueAnimator.addUpdateListener { valueAnimator ->
            this@CircleProgressBar.progress = valueAnimator.animatedValue as Float
            // The callback receives a whole percent, e.g. a sweep of 270 gives 270/360*100 = 75.
            callback.onValueChanged((progress / maxAngle * 100).toInt())
            invalidate()
        }
        valueAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateSize()
        drawProgressArc(canvas)
        if (showText) {
            drawPercentText(canvas)
        }
    }

    /**
     * This does not affect an animation already running.
     */
    fun setAnimationDuration(duration: Int) {
        animationDuration = duration
        invalidate()
    }

    fun setInterpolator(interpolator: TimeInterpolator) {
        this.interpolator = interpolator
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressColor = color
        invalidate()
    }

    fun setProgressWidth(width: Int) {
        progressWidth = width
        invalidate()
    }

    fun setTextColor(color: Int) {
        textColor = color
        invalidate()
    }
}
