package com.fenvaro.eqlibrary.receiver.unique

import unnamed.PlayerReceiver

/**
@Description:   BanQu Samsung 接收器
 */
class BanQuSamsungReceiver : PlayerReceiver("com.banqu.samsung.music", "Music")
