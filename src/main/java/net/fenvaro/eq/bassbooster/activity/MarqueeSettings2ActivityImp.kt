package net.fenvaro.eq.bassbooster.activity

import com.fenvaro.marquee.ui.MarqueeSettings2Activity

/** The app's edge-lighting settings screen (the marquee library's screen), opened from the drawer with request 57. */
class MarqueeSettings2ActivityImp : MarqueeSettings2Activity()
