/*
 * Paints black over everything outside a rounded-rectangle outline, so the view masks the corners
 * of whatever lies beneath it. The constructor reads the top and bottom corner sizes from styled
 * attributes. onSizeChanged rebuilds the shared clipPath from the current width and height, and
 * onDraw cuts that path out and fills the rest. Drawing depends on onSizeChanged having run first:
 * before that the path is empty, so nothing is cut out and the whole view turns black.
 */
package net.fenvaro.eq.bassbooster.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.View
import music.bassbooster.equalizer.R
import unnamed.DimensionUtils

class FilletMaskView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet
) : View(
    context, attrs
) {
    private var topRadius:Float = 0f
    /**
     * Holds the side of the square that bounds each bottom corner arc, so the visible radius is
     * half of it. It stays at an undoubled 25 dp only when no attributes are read.
     */
    private var bottomRadius:Float
    private val clipPath: Path

    init {
        clipPath = Path()
        bottomRadius = DimensionUtils.dpToPx(getContext(), 25)
        var ta : TypedArray? = null
        if (context != null) {
            ta = context.obtainStyledAttributes(attrs, R.styleable.FilletMaskView)
        }
        ta?.let {
            // Attribute values are cut to whole dp and then doubled into square sides. For
            // example, 10 gives a 20 dp square and a 10 dp arc radius.
            topRadius = DimensionUtils.dpToPx(context, it.getFloat(R.styleable.FilletMaskView_endTopRadius, 0f).toInt()) * 2
            bottomRadius = DimensionUtils.dpToPx(context, it.getFloat(R.styleable.FilletMaskView_endBottomRadius, 25f).toInt()) * 2
        }
        ta?.recycle()
    }

    private fun setCornerRect(rect: RectF, left: Float, top: Float, width: Float) {
        var wh = width
        if (wh <= 0f) {
            wh = 0.1f//width,height必须大于0，否则arcTo不执行
        }
        rect.left = left
        rect.top = top
        rect.right = left + wh
        rect.bottom = top + wh
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas!=null) {
            canvas.save()
        }
        if (canvas!=null) {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)//切除路径区域，只在区域外绘制
        }
        if (canvas!=null) {
            canvas.drawColor(Color.BLACK)
        }
        if (canvas!=null) {
            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        /*
        arcTo()方法:有三个参数，
        第1个是RectF矩形，
        第2和第3都是角度参数。
        "第2参数"是 : 弧的起始的角度数字；
        "第3参数"是 : 弧旋转的角度数字。
        */
        val topLeftRect = RectF()
        val topRightRect = RectF()
        val bottomRightRect = RectF()
        val bottomLeftRect = RectF()

        setCornerRect(topLeftRect, 0f, 0f, topRadius)
        // Right-hand squares end flush with the right edge. For example, width 300 and topRadius
        // 40 put the top-right square at 260 to 300.
        setCornerRect(topRightRect, width - topRadius, 0f, topRadius)
        setCornerRect(bottomRightRect, width - bottomRadius, height - bottomRadius, bottomRadius)
        setCornerRect(bottomLeftRect, 0f, height - bottomRadius, bottomRadius)

        clipPath.reset()
        // addArc starts a new contour, and each arcTo joins the previous arc with a straight edge,
        // tracing the four sides clockwise into the outline that gets cut out.
        clipPath.addArc(topLeftRect, -180.0f, 90.0f)//从左边向上，与上边的交点 顺时针旋转
        clipPath.arcTo(topRightRect, -90.0f, 90.0f)//从上边向右 ，与右边的交点 顺时针旋转
        clipPath.arcTo(bottomRightRect, 0.0f, 90.0f)//从右边向下，与下边的交点 顺时针旋转
        clipPath.arcTo(bottomLeftRect, 90.0f, 90.0f)//从下边向左，与左边的交点  顺时针旋转
    }
}
