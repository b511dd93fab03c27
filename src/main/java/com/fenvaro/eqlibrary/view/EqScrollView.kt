package com.fenvaro.eqlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** Horizontal scroller around the equalizer's band row. */
class EqScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs)
